/*
 * Checks the two instance holders built over a Koin bean definition that makes StringBuilders.
 * SingleInstance must hand back one object for both get and create, and FactoryInstance a new one
 * on each get. Both read from one InstanceContext that wraps a fresh Koin and a scope named test.
 */
package app.di2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.koin.core.Koin
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class DefinitionTest {

    private val koin = Koin()
    private val scope = koin.createScope("test", named("test"))
    private val context = InstanceContext(koin, scope)

    /**
     * Each call builds a new definition. Its lambda seeds the builder from the first String
     * parameter, or leaves it blank when there is none, so the factory test can read the text
     * back.
     */
    private fun definition(kind: Kind) =
        BeanDefinition(named("test"), StringBuilder::class, null, { params -> StringBuilder(params.getOrNull<String>() ?: "") }, kind)

    @Test
    fun singleInstanceCreatesOnce() {
        val single = SingleInstance(definition(Kind.Singleton))

        val first = single.get(context)
        assertSame(first, single.get(context))
        // On a singleton, create must return the cached object rather than run the lambda again.
        assertSame(first, single.create(context))
    }

    @Test
    fun factoryInstanceCreatesEachTime() {
        val factory = FactoryInstance(definition(Kind.Factory))

        assertNotSame(factory.get(context), factory.get(context))
        assertEquals("news", factory.get(InstanceContext(koin, scope, parametersOf("news"))).toString())
    }
}
