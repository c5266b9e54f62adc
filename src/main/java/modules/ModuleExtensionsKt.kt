package modules

import app.registry.DefinitionRegistry
import app.di2.Definition
import kotlin.reflect.KClass
import di.core.KeyBuilder

/**
 * Adds [clazz] to the secondary types of this definition and registers the definition under that type.
 */
public fun Pair<DefinitionRegistry, Definition<*>>.declareFactory(clazz: KClass<*>): Pair<DefinitionRegistry, Definition<*>> {
    // The type is added before the key is built so the definition and its extra mapping both name
    // clazz.
    second.beanDefinition.secondaryTypes = second.beanDefinition.secondaryTypes + clazz
    val key = KeyBuilder.buildKey(clazz, second.beanDefinition.qualifier, second.beanDefinition.scopeQualifier)
    // Returns the same pair so further declarations can be chained on it.
    first.register(key, second, true)
    return this
}
