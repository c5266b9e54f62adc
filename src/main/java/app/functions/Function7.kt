package app.functions

import kotlin.Function as BaseFunction

/**
 * Typed over seven parameters and a result, but declares no invoke.
 */
interface Function7<in P1, in P2, in P3, in P4, in P5, in P6, in P7, out R> : BaseFunction<R>
