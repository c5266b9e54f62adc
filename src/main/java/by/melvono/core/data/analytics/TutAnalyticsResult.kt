/*
 * Response wrapper whose isSuccess is true only when success equals 1, so the default 0 reads as
 * failure.
 */
package by.melvono.core.data.analytics

class TutAnalyticsResult(
    val success: Int = 0
) {
    val isSuccess: Boolean
        get() = success == 1
}
