/*
 * Collects module factories into one map by mapping name; definitions reads the map and clear
 * empties it.
 */
package app.modules

import app.di2.Definition
import app.registry.DefinitionRegistry
import app.registry.throwDuplicate
import log.Logger
import log.NoopLogger

class Registry(private val logger: Logger = NoopLogger()) {
    private val mappings = HashMap<String, Definition<*>>()

    fun register(modules: List<DefinitionRegistry>, strict: Boolean) {
        for (module in modules) {
            for ((mapping, factory) in module.factories) {
                // Later modules win. A repeated key calls throwDuplicate only in strict mode and
                // only when its module disallows override. Example: modules A then B both map x,
                // not strict, gives B's factory.
                if (strict && !module.allowOverride && mappings.containsKey(mapping)) {
                    throwDuplicate(factory, mapping)
                }
                mappings[mapping] = factory
            }
        }
    }

    fun definitions(): Collection<Definition<*>> = mappings.values

    fun log(): Logger = logger

    fun clear() {
        mappings.clear()
    }
}
