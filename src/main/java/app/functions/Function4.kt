package app.functions

import kotlin.Function as BaseFunction

/**
 * Typed over four parameters and a result, but declares no invoke.
 */
interface Function4<in P1, in P2, in P3, in P4, out R> : BaseFunction<R>
