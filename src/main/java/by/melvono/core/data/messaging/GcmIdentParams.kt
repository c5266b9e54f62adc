/*
 * Registration parameters sending the imei, registration and provider ids and project, with
 * platform and DeviceInfo defaulted.
 */
package by.melvono.core.data.messaging

import by.melvono.core.data.BaseParams

import device.DeviceInfo

class GcmIdentParams(
        val imei: String,
        val registrationId: String,
        val providerId: String,
        val project: String,
        val platform: String = "android",
        val deviceInfo: DeviceInfo = DeviceInfo()
) : BaseParams() {

    constructor(
            imei: String,
            registrationId: String,
            providerId: String,
            project: String
    ) : this(imei, registrationId, providerId, project, "android", DeviceInfo())
}
