package app.registry

import app.di2.Definition
import errors.DuplicateDefinitionException

/**
 * Never returns normally: it always throws DuplicateDefinitionException naming the definition and
 * mapping.
 */
fun throwDuplicate(factory: Definition<*>, mapping: String) {
    throw DuplicateDefinitionException("Already existing definition for ${factory.describe()} at $mapping")
}
