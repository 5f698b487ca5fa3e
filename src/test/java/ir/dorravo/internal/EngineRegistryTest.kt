/*
 * Checks how EngineRegistry chooses its engine. The first registration that names a known engine
 * is kept, whether it is given as an Engine value or as a flavor string, and later registrations
 * are ignored. An unknown flavor throws only while nothing is registered. While the registry is
 * empty, getEngineFlavor reports android.
 */
package ir.dorravo.internal

import ir.dorravo.core.Engine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class EngineRegistryTest {
    @Test
    fun firstRegistrationWinsByEnumOrFlavor() {
        val registry = EngineRegistry()
        registry.registerEngine("unity")
        registry.registerEngine(Engine.ANDROID)
        // Once an engine is held, an unknown flavor is ignored instead of throwing, unlike the
        // empty-registry case below.
        registry.registerEngine("no-such-flavor")
        assertEquals(Engine.UNITY, registry.engine)

        val byEnum = EngineRegistry()
        byEnum.registerEngine(Engine.ANDROID)
        byEnum.registerEngine("unity")
        assertEquals("android", byEnum.getEngineFlavor())
    }

    @Test
    fun flavorFallsBackToAndroidWithoutStoringIt() {
        val registry = EngineRegistry()
        assertEquals("android", registry.getEngineFlavor())
        // The android fallback is only reported and never stored: engine stays null, so a later
        // registration still takes effect.
        assertNull(registry.engine)
        registry.registerEngine(Engine.UNITY)
        assertEquals("unity", registry.getEngineFlavor())
    }

    @Test(expected = IllegalArgumentException::class)
    fun unknownFlavorWithNothingRegisteredThrows() {
        EngineRegistry().registerEngine("no-such-flavor")
    }

    @Test
    fun environmentPrintsItsLowerCaseName() {
        // toString gives the constant's name in lower case.
        assertEquals("stable", Environment.STABLE.toString())
        assertEquals("development", Environment.DEVELOPMENT.toString())
    }
}
