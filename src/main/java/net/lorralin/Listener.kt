package net.lorralin

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

/** Receives the headers, data and resets of streams. */
interface Listener {
    /** Handles request headers received on a stream. */
    fun requestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean

    /** Handles response headers received on a stream. */
    fun responseHeaders(streamId: Int, responseHeaders: List<Header>, inFinished: Boolean): Boolean

    /** Handles [length] bytes of data for a stream, read from [source]. */
    fun data(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean

    /** Handles the reset of a stream. */
    fun rstStream(streamId: Int, errorCode: ErrorCode)

    companion object {
        @JvmField
        val noop: Listener = object : Listener {
            override fun rstStream(streamId: Int, errorCode: ErrorCode) {}

            override fun data(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean {
                source.skip(length.toLong()) // Drop data on the floor.
                return true
            }

            override fun requestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean {
                return true
            }

            override fun responseHeaders(streamId: Int, responseHeaders: List<Header>, inFinished: Boolean): Boolean {
                return true
            }
        }
    }
}
