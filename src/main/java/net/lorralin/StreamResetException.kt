package net.lorralin

import java.io.IOException

/**
 * Keeps the reset's error code and puts it in the message.
 */
class StreamResetException(val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")
