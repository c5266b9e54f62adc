/*
 * Function type whose invoke operator takes P1 and P2 and returns R.
 */
package app.functions

import kotlin.Function as BaseFunction

interface Function2<in P1, in P2, out R> : BaseFunction<R> {
    operator fun invoke(p1: P1, p2: P2): R
}
