/*
 * Joins the class's full name, the qualifier value or empty, and the scope qualifier's string with
 * colons.
 */
package di.core

import org.koin.ext.getFullName
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

object KeyBuilder {
    @JvmStatic
    fun buildKey(clazz: KClass<*>, qualifier: Qualifier?, scopeQualifier: Qualifier): String = clazz.getFullName() + ":" + qualifier?.value.orEmpty() + ":" + scopeQualifier
}
