/*
 * Koin module list for startup; it registers one AppPreferences singleton built on the Android
 * context.
 */
package di

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import settings.AppPreferences

object KoinModules {

    @JvmStatic
    fun defaultModules(): List<Module> = listOf(module {
        single { AppPreferences(androidContext()) }
    })
}
