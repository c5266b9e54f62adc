/*
 * Status strings and error codes to compare against the fields of a comment response.
 */
package by.melvono.core.data.comments

object CommentResults {

    const val STATUS_OK = "OK"
    const val STATUS_FAIL = "FAIL"

    const val ERROR_CODE_FORBIDDEN = 403
    const val ERROR_CODE_NOT_VERIFIED_PHONE = 405
}
