/*
 * Raises Koin's override error, naming the definition and the mapping it collided on.
 */
package app.registry

import app.di2.Definition
import org.koin.core.error.DefinitionOverrideException

fun throwDuplicate(factory: Definition<*>, mapping: String) {
    throw DefinitionOverrideException("Already existing definition for ${factory.describe()} at $mapping")
}
