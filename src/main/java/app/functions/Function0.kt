/*
 * Function type with no parameters whose invoke operator returns R.
 */
package app.functions

import kotlin.Function as BaseFunction

interface Function0<R> : BaseFunction<R> {
    operator fun invoke(): R
}
