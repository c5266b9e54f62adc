/*
 * Names three kinds of instance: singleton, factory and scoped.
 */
package di.core

enum class InstanceKind {
    Singleton, Factory, Scoped
}
