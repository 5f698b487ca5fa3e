package ir.dorravo.core

/**
 * The engine a host app is built with; EngineRegistry keeps the first one registered.
 */
enum class Engine(val flavor: String) {
    /**
     * Each flavor is the lowercase form of its constant's name.
     */
    ANDROID("android"),
    UNITY("unity")
}
