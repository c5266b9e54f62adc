/*
 * Severities ordered by ordinal, which Logger uses as its threshold.
 */
package log

enum class LogLevel {
    DEBUG,
    INFO,
    ERROR,
    NONE
}
