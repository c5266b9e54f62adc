/*
 * Stores definitions keyed by mapping string and rejects a second registration for the same key
 * unless overwriting is requested.
 */
package app.registry

import app.di2.Definition
import app.di2.SingleInstance
import org.koin.core.qualifier.Qualifier

class DefinitionRegistry(val allowOverride: Boolean = false) {
    var definitions = HashSet<SingleInstance<*>>()
    val factories = HashMap<String, Definition<*>>()
    val listeners = HashSet<Qualifier>()

    fun register(mapping: String, factory: Definition<*>, overwrite: Boolean = false) {
        // A repeated mapping with overwrite false throws before the map changes, so the first
        // definition stays in place.
        if (!overwrite && factories.containsKey(mapping)) {
            throwDuplicate(factory, mapping)
        }
        factories[mapping] = factory
    }
}
