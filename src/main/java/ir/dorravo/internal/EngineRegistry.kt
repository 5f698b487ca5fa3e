/*
 * Holds the single engine in use; the first registration wins. getEngineFlavor falls back to
 * Engine.ANDROID's flavor while none is set.
 */
package ir.dorravo.internal

import ir.dorravo.core.Engine

internal class EngineRegistry {
    var engine: Engine? = null
        private set

    internal fun getEngineFlavor(): String = (engine ?: Engine.ANDROID).flavor

    fun registerEngine(engine: Engine) {
        this.engine = this.engine ?: engine
    }

    fun registerEngine(flavor: String) {
        // An engine that is already set skips the lookup, so an unknown flavor only throws when
        // nothing was registered before.
        val engine = this.engine ?: Engine.values().find { it.flavor == flavor }?.also {
            this.engine = it
        }
        if (engine == null) throw IllegalArgumentException() // Valid engine should be registered
    }
}
