/*
 * Release stages; toString gives the lowercase name, for example "beta".
 */
package ir.dorravo.internal

import java.util.Locale

internal enum class Environment {
    DEVELOPMENT,
    ALPHA,
    BETA,
    STABLE;

    override fun toString(): String {
        return name.toLowerCase(Locale.getDefault())
    }
}
