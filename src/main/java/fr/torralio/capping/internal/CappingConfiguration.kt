/*
 * Abstract set of timing values and URL builders that a concrete configuration must supply. Each
 * URL builder takes the user id and mode and may return null instead of a URL. All but eventUrl
 * also take the tolerance, eventUrl takes the event string, and helloUrl alone takes a determined
 * flag.
 */
package fr.torralio.capping.internal

internal abstract class CappingConfiguration {

    /**
     * The units of these Long delays and intervals are fixed by the implementing subclass, not
     * here.
     */
    abstract val switchToStayTunedInterval: Long
    abstract val stopSessionDelay: Long
    abstract val blockingMinDelay: Long

    abstract val helloToPingInterval: Long
    abstract val pingSuccessInterval: Long
    abstract val stayTunedSuccessInterval: Long
    abstract val helloFailureInterval: Long
    abstract val pingFailureInterval: Long
    abstract val stayTunedFailureInterval: Long

    abstract fun helloUrl(determined: Boolean, userId: String, tolerance: Long, mode: CappingMode): String?
    abstract fun pingUrl(userId: String, tolerance: Long, mode: CappingMode): String?
    abstract fun stayTunedUrl(userId: String, tolerance: Long, mode: CappingMode): String?
    abstract fun byeUrl(userId: String, tolerance: Long, mode: CappingMode): String?
    abstract fun eventUrl(userId: String, mode: CappingMode, event: String): String?

}
