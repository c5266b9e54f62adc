package modules

import app.registry.DefinitionRegistry

/**
 * Creates a [DefinitionRegistry] and applies [moduleDeclaration] to it.
 */
public fun module(
  allowOverride: Boolean = false,
  moduleDeclaration: Function1<DefinitionRegistry, Unit>,
): DefinitionRegistry {
    val module = DefinitionRegistry(allowOverride)
    // The declaration runs at once, so the returned registry already holds whatever it added.
    moduleDeclaration(module)
    return module
}
