/*
 * Base for request parameter classes; Gson writes the API version under the key "ver", defaulting
 * to CURRENT_VERSION.
 */
package by.melvono.core.data

import com.google.gson.annotations.SerializedName

open class BaseParams(apiVersion: Int = CURRENT_VERSION) {

    @SerializedName("ver")
    val apiVersion = apiVersion

    companion object {
        const val CURRENT_VERSION = 10207
    }
}
