/*
 * Checks how ModuleLoader collects definitions from modules and what happens when one key is
 * registered twice. A module maps string keys to instance holders. declareFactory on a module and
 * holder pair adds a secondary type to the holder's definition and a key for that type. A second
 * registration of a key throws DefinitionOverrideException, within one module or across modules,
 * unless the later module allows override; then its holder replaces the first.
 */
package app.modules

import app.di2.FactoryInstance
import app.di2.SingleInstance
import modules.declareFactory
import modules.module
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.error.DefinitionOverrideException
import org.koin.core.qualifier.named

class ModuleLoaderTest {

    /**
     * Each call makes a fresh singleton holder, so the tests can tell holders apart by identity.
     */
    private fun single() = SingleInstance(BeanDefinition(named("_root_"), String::class, null, { "value" }, Kind.Singleton))

    @Test
    fun loadsTheDefinitionsOfModules() {
        val factory = single()
        val declared = module { it.register("kotlin.String::_root_", factory) }
        (declared to factory).declareFactory(CharSequence::class)

        val loader = ModuleLoader.create().loadModules(declared)

        assertTrue(factory.beanDefinition.secondaryTypes.contains(CharSequence::class))
        assertSame(factory, declared.factories["java.lang.CharSequence::_root_"])
        // The loader counts two definitions, one per key, even though both keys name the same
        // holder.
        assertEquals(2, loader.registry.definitions().count())
    }

    @Test(expected = DefinitionOverrideException::class)
    fun rejectsTheSameMappingTwiceInOneModule() {
        module { it.register("key", single()); it.register("key", FactoryInstance(single().beanDefinition)) }
    }

    @Test(expected = DefinitionOverrideException::class)
    fun rejectsTheSameMappingFromTwoModules() {
        ModuleLoader.create().loadModulesTimed(listOf(module { it.register("key", single()) }, module { it.register("key", single()) }))
    }

    @Test
    fun moduleAllowingOverrideReplacesTheMapping() {
        val replacement = single()
        val loader = ModuleLoader.create().loadModulesTimed(listOf(module { it.register("key", single()) }, module(allowOverride = true) { it.register("key", replacement) }))

        // single() also fails when more than one definition is left, so the first holder must be
        // gone rather than kept beside the replacement.
        assertSame(replacement, loader.registry.definitions().single())
    }
}
