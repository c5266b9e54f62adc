/*
 * Bundles the container, scope and optional parameters that each definition's get receives.
 */
package app.di2

import org.koin.core.Koin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class InstanceContext(val koin: Koin, val scope: Scope, val parameters: ParametersHolder? = null)
