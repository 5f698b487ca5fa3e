/*
 * Maps a null or empty string to null, others unchanged.
 */
package ir.dorravo.internal.messaging

fun String?.emptyToNull(): String? = if (isNullOrEmpty()) null else this
