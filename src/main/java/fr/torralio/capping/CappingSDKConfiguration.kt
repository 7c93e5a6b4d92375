package fr.torralio.capping

import fr.torralio.capping.internal.CappingConfiguration
import fr.torralio.capping.internal.CappingMode
import fr.torralio.capping.internal.utils.extension.secondsToLongMs

/**
 * Data class to configure the Capping SDK.
 *
 * You can set the default value of a parameter by specifying its value **only** during initialization.
 *
 * @param stopSessionDelay Delay in milliseconds applied to [Capping.stopSession()] request.
 * By default 1 second.
 *
 * @param blockingMinDelay Delay in milliseconds used to avoid triggering blocking mode too often.
 * By default 10 seconds.
 *
 * @param helloToPingInterval Interval in milliseconds between the **Hello** call and the ping.
 * By default 3 seconds.
 *
 * @param helloFailureInterval Delay in milliseconds used after a **Hello** failure before retrying.
 * By default 1.5 seconds.
 *
 * @param pingSuccessInterval Delay in milliseconds used to schedule the next ping if the current one succeeded.
 * By default 3 seconds.
 *
 * @param pingFailureInterval Delay in milliseconds used to schedule the next ping if the current one failed.
 * By default 3 seconds.
 *
 * @param switchToStayTunedInterval Delay in milliseconds used to schedule the switch from **Ping** to **StayTuned**.
 * By default 0ms.
 *
 * @param stayTunedSuccessInterval Delay in milliseconds used to schedule the next stayTuned if the current one succeeded.
 * By default 3 seconds.
 *
 * @param stayTunedFailureInterval Delay in milliseconds used to schedule the next stayTuned if the current one failed.
 * By default 3 seconds.
 *
 */
data class CappingSDKConfiguration(
    val stopSessionDelay: Long = secondsToLongMs(1f),
    val blockingMinDelay: Long = secondsToLongMs(10f),
    val helloToPingInterval: Long = secondsToLongMs(3f),
    val helloFailureInterval: Long = secondsToLongMs(1.5f),
    val pingSuccessInterval: Long = secondsToLongMs(3f),
    val pingFailureInterval: Long = secondsToLongMs(3f),
    val switchToStayTunedInterval: Long = 0L,
    val stayTunedSuccessInterval: Long = secondsToLongMs(3f),
    val stayTunedFailureInterval: Long = secondsToLongMs(3f),
) {
    /**
     * Converts the public, caller-facing settings into the internal configuration and adds the URL
     * builders.
     */
    companion object {
        /**
         * Transforms a [CappingSDKConfiguration] into a [CappingConfiguration] given several parameters.
         *
         * @param cappingSDKConfiguration [CappingSDKConfiguration] used as the base of the [CappingConfiguration] to transform
         * @param baseUrl API url.
         * @param brandKey API key.
         * @param deviceId device id.
         *
         * @return a [CappingConfiguration] with a proper url.
         */
        internal fun toCappingConfiguration(
            cappingSDKConfiguration: CappingSDKConfiguration,
            baseUrl: String,
            brandKey: String,
            deviceId: String
        ): CappingConfiguration = object : CappingConfiguration() {
            // Each getter reads the data class on every access; since its properties are vals, the
            // values never change after creation.
            override val stopSessionDelay: Long
                get() = cappingSDKConfiguration.stopSessionDelay

            override val blockingMinDelay: Long
                get() = cappingSDKConfiguration.blockingMinDelay

            override val helloToPingInterval: Long
                get() = cappingSDKConfiguration.helloToPingInterval

            override val helloFailureInterval: Long
                get() = cappingSDKConfiguration.helloFailureInterval

            override val pingSuccessInterval: Long
                get() = cappingSDKConfiguration.pingSuccessInterval

            override val pingFailureInterval: Long
                get() = cappingSDKConfiguration.pingFailureInterval

            // Defaults to 0, so the switch from ping to stayTuned is scheduled with no delay
            // unless configured.
            override val switchToStayTunedInterval: Long
                get() = cappingSDKConfiguration.switchToStayTunedInterval

            override val stayTunedSuccessInterval: Long
                get() = cappingSDKConfiguration.stayTunedSuccessInterval

            override val stayTunedFailureInterval: Long
                get() = cappingSDKConfiguration.stayTunedFailureInterval

            // The determined flag is sent as "1" or "0", not as true or false.
            override fun helloUrl(determined: Boolean, userId: String, tolerance: Long, mode: CappingMode): String {
                val determinedFlag = if (determined) "1" else "0"
                // Values are interpolated as-is with no URL encoding, so a user id or key holding
                // '&', '=' or spaces changes the query string. With mode name m, user u, device d,
                // tolerance 5, brand k and determined true, it gives
                // baseUrl/hello?mode=m&user=u&device=d&tolerance=5&brand=k&determined=1.
                return "${baseUrl}/hello?mode=${mode.nameMode}&user=$userId&device=${deviceId}&tolerance=$tolerance&brand=${brandKey}&determined=$determinedFlag"
            }

            // Same query as hello without the determined flag; ping, bye and stayTuned differ only
            // in their path segment.
            override fun pingUrl(userId: String, tolerance: Long, mode: CappingMode): String =
                "${baseUrl}/ping?mode=${mode.nameMode}&user=$userId&device=${deviceId}&tolerance=$tolerance&brand=${brandKey}"

            override fun byeUrl(userId: String, tolerance: Long, mode: CappingMode): String =
                "${baseUrl}/bye?mode=${mode.nameMode}&user=$userId&device=${deviceId}&tolerance=$tolerance&brand=${brandKey}"

            override fun stayTunedUrl(userId: String, tolerance: Long, mode: CappingMode): String =
                "${baseUrl}/stayTuned?mode=${mode.nameMode}&user=$userId&device=${deviceId}&tolerance=$tolerance&brand=${brandKey}"

            // Event requests send no tolerance but add the event name as its own parameter.
            override fun eventUrl(userId: String, mode: CappingMode, event: String): String =
                "${baseUrl}/event?mode=${mode.nameMode}&user=$userId&device=$deviceId&brand=$brandKey&event=$event"
        }
    }
}
