/*
 * Function type whose invoke operator takes one P1 and returns R.
 */
package app.functions

import kotlin.Function as BaseFunction

interface Function1<in P1, out R> : BaseFunction<R> {
    operator fun invoke(p1: P1): R
}
