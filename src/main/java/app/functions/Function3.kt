package app.functions

import kotlin.Function as BaseFunction

/**
 * Typed over three parameters and a result, but declares no invoke.
 */
interface Function3<in P1, in P2, in P3, out R> : BaseFunction<R>
