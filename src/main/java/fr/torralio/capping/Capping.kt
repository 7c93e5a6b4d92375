package fr.torralio.capping

import android.content.Context
import fr.torralio.capping.internal.CappingConfiguration
import fr.torralio.capping.internal.CappingEvent
import fr.torralio.capping.internal.CappingLockStatusListener
import fr.torralio.capping.internal.CappingManager
import fr.torralio.capping.internal.CappingManagerImpl
import fr.torralio.capping.internal.CappingMode
import fr.torralio.capping.internal.CappingOperationFailedListener
import fr.torralio.capping.internal.network.CappingApiServiceImpl
import fr.torralio.capping.internal.network.CappingNetworkService
import fr.torralio.capping.internal.utils.DeviceInfo

class Capping private constructor() {
    companion object {
        var capping: Capping? = null

        /**
         * Builds the single instance on the first call and returns it on later calls; the context
         * of later calls is ignored.
         */
        fun getInstance(context: Context): Capping {
            if (capping == null) {
                // Keeps the application context, not the given one, so the instance does not hold
                // on to an activity or similar short-lived context.
                val deviceInfo = DeviceInfo(context.applicationContext)
                capping = Capping(deviceInfo)
            }

            // The null check above assigns capping whenever it was null, so the assertion holds
            // unless another thread resets it in between.
            return capping!!
        }
    }

    /**
     * Set only by the private constructor taking DeviceInfo, which getInstance always uses.
     */
    private lateinit var deviceInfo: DeviceInfo
    /**
     * Assigned only by initialize; every method that delegates to it throws
     * UninitializedPropertyAccessException if called before initialize.
     */
    private lateinit var cappingManager: CappingManager
    /**
     * Kept alongside the manager built from it; nothing shown reads it back.
     */
    private var configuration: CappingConfiguration? = null

    private constructor(deviceInfo: DeviceInfo) : this() {
        this.deviceInfo = deviceInfo
    }

    /**
    Add a listener to Capping to be notified when a state change occurs.

    - Parameter lockStatusListener: a CappingLockStatusListener object to listen for state changes.
     */
    fun attachListener(lockStatusListener: CappingLockStatusListener) = cappingManager.attachListener(lockStatusListener)

    /**
     Add a listener to Capping to be notified when an API operation fails.

     - Parameter operationFailedListener: a CappingOperationFailedListener object to be notified in case of failure.
     */
    fun attachOperationFailedListener(operationFailedListener: CappingOperationFailedListener) {
        // Like every delegating method here, this requires initialize to have run first.
        cappingManager.attachOperationFailedListener(operationFailedListener)
    }

    /**
     Method used to tell Capping to continue its time measurement.
     */
    fun continueReading() = cappingManager.continueReading()

    /**
     Remove a listener from Capping.

     - Parameter lockStatusListener: a CappingLockStatusListener object to remove state changes notification.
     */
    fun detachListener(lockStatusListener: CappingLockStatusListener) {
        cappingManager.detachListener(lockStatusListener)
    }

    /**
     Remove a listener from Capping.

     - Parameter operationFailedListener: a CappingOperationFailedListener object to remove failure notification.
     */
    fun detachOperationFailedListener(operationFailedListener: CappingOperationFailedListener) {
        cappingManager.detachOperationFailedListener(operationFailedListener)
    }

    /**
     Initialize the SDK with API url and key.

     - Parameter baseUrl: url of Capping's API.
     - Parameter apiKey: key of Capping's API.
     - Parameter configuration(optional): a CappingSDKConfiguration object (default implementation provided).
     */
    fun initialize(baseUrl: String, apiKey: String, configuration: CappingSDKConfiguration = CappingSDKConfiguration()) {
        // The device id is read from DeviceInfo and embedded in every request URL built by the
        // configuration.
        val deviceId = deviceInfo.getDeviceId()
        val cappingConfiguration = CappingSDKConfiguration.toCappingConfiguration(configuration, baseUrl, apiKey, deviceId)
        // Creates a fresh network service per call, so calling initialize again replaces the
        // manager and its service; listeners attached to the previous manager are not carried
        // over.
        val cappingApiService = CappingApiServiceImpl(CappingNetworkService(), cappingConfiguration)
        // The manager and the API service share one configuration object, so both build URLs from
        // the same base URL, key and device id.
        cappingManager = CappingManagerImpl(cappingConfiguration, cappingApiService)
        this.configuration = cappingConfiguration
    }

    /**
    Allow the calculation of the time the reader spent on the consumer app. When set to false, no calculation is made.

    Parameter active: a boolean indicating if temporisation
    occurs
     */
    fun setActive(active: Boolean) { cappingManager.active = active }

    /**
     * setAutoUnblock is expecting a Boolean value that is then passed to the Capping function responsible for
     * enabling auto unblock.
     *
     * @param active
     *      Boolean, Set true if you want the Capping screen to unblock automatically
     */
    fun setAutoUnblock(active: Boolean) { cappingManager.autoUnblock = active }

    /**
     * Set the mode on what to track the user
     *
     * @param mode
     *      CappingMode used for the tracking
     */
    fun setMode(mode: CappingMode) { cappingManager.mode = mode }

    /**
     * setTolerance is expecting a Long value that is then set up as 'tolerance' in Capping's api
     *
     * @param tolerance
     *      Long, the tolerance sent to Capping's api
     */
    fun setTolerance(tolerance: Long) { cappingManager.tolerance = tolerance }

    /**
    Set the user ID.

    - Parameter userId: an id to identify the current user.
     */
    fun setUserId(userId: String) { cappingManager.userId = userId }

    /**
     Method used to start the cross-section session tracking.
     */
    fun startSession() = cappingManager.startSession()

    /**
     Method used to stop the cross-section session tracking.
     */
    fun stopSession() = cappingManager.stopSession()

    /**
     Tracks a CONVERSION event.
     */
    @Deprecated(message = "This function will be removed in a future release. Use trackEvent(_: CappingEvent) instead.")
    fun trackConversionEvent() {
        // Same as trackEvent(CappingEvent.CONVERSION), kept so older callers still compile.
        cappingManager.trackEvent(CappingEvent.CONVERSION)
    }

    /**
     Tracks the given event.
     */
    fun trackEvent(cappingEvent: CappingEvent) = cappingManager.trackEvent(cappingEvent)
}
