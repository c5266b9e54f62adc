/*
 * Loads definition modules into a Registry, timing and logging the load when INFO logging is
 * enabled. The strict flag is read at registration time, so it must be set before calling
 * loadModules or loadModulesTimed. Both methods return the loader so calls can be chained.
 */
package app.modules

import app.registry.DefinitionRegistry
import org.koin.core.time.measureDuration
import log.LogLevel

class ModuleLoader {
    val registry: Registry = Registry()
    var strict = true

    companion object Factory {
        fun create(): ModuleLoader = ModuleLoader()
    }

    fun clear() {
        registry.clear()
    }

    private fun registerModules(modules: List<DefinitionRegistry>) {
        registry.register(modules, strict)
    }

    fun loadModulesTimed(modules: List<DefinitionRegistry>): ModuleLoader {
        if (registry.log().isEnabled(LogLevel.INFO)) {
            val ms = measureDuration {
                registerModules(modules)
            }
            // The count is read from the registry after registration, not from the modules passed
            // in.
            val count = registry.definitions().count()
            registry.log().info("loaded $count definitions - $ms ms")

        } else {
            registerModules(modules)
        }

        return this
    }

    fun loadModules(modules: DefinitionRegistry): ModuleLoader = loadModulesTimed(listOf(modules))
}
