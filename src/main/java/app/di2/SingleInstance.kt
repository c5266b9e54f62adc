/*
 * Creates its instance lazily, once, under a lock on this object, then returns that cached value
 * on every later get.
 */
package app.di2

import org.koin.core.definition.BeanDefinition
import org.koin.mp.KoinPlatformTools

class SingleInstance<T>(beanDefinition: BeanDefinition<T>) : Definition<T>(beanDefinition) {
    private var instance: T? = null

    override fun get(context: InstanceContext): T {
        KoinPlatformTools.synchronized(this) { if (!isCreated(context)) { instance = create(context) } }
        return requireInstance()
    }


    /**
     * Returns the cached value when one exists, so a direct call never builds a second instance.
     */
    override fun create(context: InstanceContext): T = if (instance == null) {
        super.create(context)
    } else requireInstance()

    /**
     * Ignores the context and checks only the cached field.
     */
    fun isCreated(context: InstanceContext): Boolean = (instance != null)

    fun requireInstance(): T = instance ?: error("Single instance created couldn't return value")

}
