package app.functions

import kotlin.Function as BaseFunction

/**
 * Typed over five parameters and a result, but declares no invoke.
 */
interface Function5<in P1, in P2, in P3, in P4, in P5, out R> : BaseFunction<R>
