package di.core

import org.koin.ext.getFullName
import qualifier.Observer
import kotlin.reflect.KClass

object KeyBuilder {
    /**
     * The key joins the type name, the qualifier value (or empty) and the scope with colons.
     */
    @JvmStatic
    fun buildKey(clazz: KClass<*>, qualifier: Observer?, scopeQualifier: Observer): String = clazz.getFullName() + ":" + qualifier?.value.orEmpty() + ":" + scopeQualifier
}
