/*
 * Extension that encodes a String into a new UTF-8 byte array.
 */
package bytes

fun String.toUtf8Bytes(): ByteArray = toByteArray(Charsets.UTF_8)
