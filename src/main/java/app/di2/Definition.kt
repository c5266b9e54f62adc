/*
 * Subclasses choose in get when to call create. create runs the Koin definition lambda with the
 * context's scope and parameters, or with an empty holder when there are none.
 */
package app.di2

import org.koin.core.definition.BeanDefinition
import org.koin.core.parameter.emptyParametersHolder

abstract class Definition<T>(val beanDefinition: BeanDefinition<T>) {

    abstract fun get(context: InstanceContext): T

    open fun create(context: InstanceContext): T =
        beanDefinition.definition.invoke(context.scope, context.parameters ?: emptyParametersHolder())

    fun describe(): String = beanDefinition.toString()
}
