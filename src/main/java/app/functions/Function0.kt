package app.functions

import base.BaseFunction

/**
 * Zero-argument callable whose result type R is shared through BaseFunction.
 */
interface Function0<R> : BaseFunction<R> {
    operator fun invoke(): R
}
