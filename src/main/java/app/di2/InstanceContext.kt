package app.di2

import core.Koin
import parameter.ParametersHolder
import scope.Scope

/**
 * parameters is null unless the caller passes them in.
 */
class InstanceContext(val koin: Koin, val scope: Scope, val parameters: ParametersHolder? = null)
