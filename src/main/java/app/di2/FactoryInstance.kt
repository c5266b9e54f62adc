/*
 * Builds a fresh instance on every get, with nothing cached between calls.
 */
package app.di2

import org.koin.core.definition.BeanDefinition

class FactoryInstance<T>(beanDefinition: BeanDefinition<T>) : Definition<T>(beanDefinition) {
    override fun get(context: InstanceContext): T = create(context)
}
