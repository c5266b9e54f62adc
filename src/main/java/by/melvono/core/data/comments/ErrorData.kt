/*
 * Error detail carrying a single nullable url.
 */
package by.melvono.core.data.comments

class ErrorData(val url: String?)
