/*
 * Keeps a lock status in step with a remote service through a loop of delayed network steps: the
 * first session starts a hello, success moves to repeated pings, and a response with pause and
 * block enters StayTuned, publishes a Blocked lock and polls stayTuned until the block lifts. Each
 * network step ends by writing state and calling scheduleNext, which reads that state and launches
 * the matching delayed job, so state is the cursor of the loop. Lock changes and API failures are
 * pushed to weakly held listeners on the main dispatcher. stopSession defers teardown through a
 * Handler so that a quick stop and restart keeps the loop alive, and resetToIdle cancels all
 * pending work.
 */
package fr.torralio.capping.internal

import android.os.Handler
import com.google.gson.JsonObject
import fr.torralio.capping.internal.network.CappingApiService
import fr.torralio.capping.internal.utils.functional.Response
import java.lang.ref.WeakReference
import java.util.Date
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class CappingManagerImpl(
    private val configuration: CappingConfiguration,
    private val apiService: CappingApiService
) : CappingManager {

    /**
     * Keys read as booleans from response JSON; a missing key counts as false.
     */
    companion object {
        const val BLOCK = "block"
        const val PAUSE = "pause"
    }

    /**
     * Held weakly, so a collected listener yields null from get() and is skipped rather than kept
     * alive; its dead reference stays in the list.
     */
    private val lockStatusListeners = arrayListOf<WeakReference<CappingLockStatusListener>>()
    private val operationFailedListeners = arrayListOf<WeakReference<CappingOperationFailedListener>>()

    /**
     * Every assignment, even of an equal value, calls notifyListeners, so assigning lock is how
     * block and unblock are broadcast.
     */
    internal var lock: CappingLock = CappingLock.Unblocked
        set(value) {
            field = value
            notifyListeners()
        }

    /**
     * Each assigned value is mirrored into apiService so later requests carry it; userId and
     * tolerance follow the same pattern, and the initial values are not pushed.
     */
    override var mode: CappingMode = CappingMode.READING
        set(value) {
            field = value
            apiService.mode = value
        }

    override var userId: String = ""
        set(value) {
            field = value
            apiService.userId = value
        }

    override var tolerance: Long = 0L
        set(value) {
            field = value
            apiService.tolerance = value
        }

    /**
     * Checked only in startSession; when false, a session start clears the count and resets to
     * Idle instead of scheduling anything.
     */
    override var active: Boolean = true

    /** Automatically switch to the Hello state when the StayTuned period has ended */
    override var autoUnblock: Boolean = true

    /**
     * scheduleNext picks its job from this value, and hello, ping and fetchStayTuned write it
     * before rescheduling.
     */
    var state: State = State.Idle
        set(value) {
            log("Switch to state $value by skipping state $field")
            field = value
        }

    /**
     * Open sessions; the Idle, Ping and StayTuned jobs do nothing when it is 0, and only the move
     * to 1 restarts the loop.
     */
    private var sessionCount = 0

    /**
     * Runs the stop-session and muted StayTuned timers on the looper of the thread that built this
     * object.
     */
    private val handler = Handler()

    /**
     * Pending stopSessionTimeout, removed by a first startSession or by continueReading so that a
     * brief stop and restart does not tear the loop down.
     */
    private var stopSessionRunnable: Runnable? = null

    /** Delayed runnable used to perform an operation after the StayTuned period */
    private var scheduledRunnable: Runnable? = null
    /**
     * The single delayed coroutine for the next step; scheduleNext and resetToIdle cancel it.
     */
    private var scheduledJob: Job? = null
    /**
     * When the current block began, used by fetchStayTuned to enforce blockingMinDelay.
     */
    private var blockedSince: Date? = null

    override fun attachListener(lockStatusListener: CappingLockStatusListener) {
        // Attaching the same listener twice stores two references, so it is notified twice and one
        // detach removes only one of them.
        lockStatusListeners.add(WeakReference(lockStatusListener))
    }

    override fun detachListener(lockStatusListener: CappingLockStatusListener) {
        // Matches by equality against the referent and removes the first match only; nothing
        // happens if it is absent or already collected.
        val lockListener = lockStatusListeners.firstOrNull { reference ->
            reference.get() == lockStatusListener
        }

        lockListener?.run {
            lockStatusListeners.remove(this)
        }
    }

    override fun attachOperationFailedListener(operationFailedListener: CappingOperationFailedListener) {
        operationFailedListeners.add(WeakReference(operationFailedListener))
    }

    override fun detachOperationFailedListener(operationFailedListener: CappingOperationFailedListener) {
        val operationListener = operationFailedListeners.firstOrNull { reference ->
            reference.get() == operationFailedListener
        }

        operationListener?.run {
            operationFailedListeners.remove(this)
        }
    }

    /**
     * Acts only in StayTuned with a lock that is not Unblocked; the two guard branches only log.
     */
    override fun continueReading() = when {
        state !is State.StayTuned -> {
            log("continueReading should only be called when stay tuned")
        }
        lock is CappingLock.Unblocked -> {
            log("Error: continueReading called when not locked")
        }
        else -> {
            // Cancels any pending teardown, then resetToIdle clears the block and notifies
            // listeners before the loop restarts at once.
            stopSessionRunnable?.run {
                handler.removeCallbacks(this)
            }
            resetToIdle()
            // With Hello the job calls hello without checking sessionCount, unlike the Idle job.
            state = State.Hello(determined = true)
            scheduleNext()
            // Keeps every branch, and so the expression-bodied function, typed as Unit.
            Unit
        }
    }

    override fun startSession() {
        if (!active) {
            log("Session started but capping not in active mode")
            // Dropping the count makes the next active start count as the first session.
            sessionCount = 0
            resetToIdle()
        } else {
            sessionCount++
            log("Session started ${sessionCount}. State $state")
            when {
                // Nested sessions only re-broadcast the current lock; for example, when the count
                // goes from 1 to 2 nothing is scheduled.
                sessionCount != 1 -> {
                    notifyListeners()
                }
                else -> {
                    // Cancels a teardown posted by an earlier stopSession so the restarted loop is
                    // not reset when it fires.
                    stopSessionRunnable?.run {
                        handler.removeCallbacks(this)
                    }
                    // Hello or Ping means a job is still pending, so it is kept; Idle or StayTuned
                    // go through resetToIdle, which also clears any block, and a determined hello
                    // is launched at once.
                    when (state) {
                        is State.Hello, State.Ping -> {
                            // Capping state will automatically perform the missing operation
                            notifyListeners()
                            return
                        }
                        else -> {
                            resetToIdle()
                            scheduleNext()
                            notifyListeners()
                        }
                    }
                }
            }
        }
    }

    /**
     * Never decrements below 0 and always posts a fresh delayed teardown; each posted runnable
     * checks sessionCount when it fires, so teardown happens only if no session is open by then.
     */
    override fun stopSession() {
        log("stop Session $sessionCount")
        if (sessionCount > 0) {
            sessionCount--
        }

        stopSessionRunnable = Runnable {
            stopSessionTimeout()
        }

        stopSessionRunnable?.run {
            handler.postDelayed(this, configuration.stopSessionDelay)
        }
    }

    /**
     * The state is checked on the IO coroutine, not at call time. A send failure goes to listeners
     * but still reaches continueToNext: in Idle that launches a hello, while in Ping nothing new
     * is scheduled and the pending ping job keeps running.
     */
    override fun trackEvent(cappingEvent: CappingEvent) {
        CoroutineScope(Dispatchers.IO).launch {
            if (state !in listOf(State.Idle, State.Ping)) {
                log("Error: Tracking event while not in ping mode")
            } else {
                log("Tracking event: $cappingEvent")
                val response = apiService.event(cappingEvent.content)
                if (!response.isSuccess()) {
                    // A response that is not a success is cast as a Failure.
                    val failure = response as Response.Failure
                    log("Error sending event: ${failure.error}")
                    // Listeners are invoked on the main dispatcher; collected references give null
                    // and are skipped.
                    CoroutineScope(Dispatchers.Main).launch {
                        operationFailedListeners.map {
                            it.get()
                        }.forEach {
                            it?.cappingOperationFailed(failure.error.message)
                        }
                    }
                }

                continueToNext()
            }
        }
    }

    private fun continueToNext() {
        when (state) {
            is State.Hello,
            State.Idle -> scheduleNext()
            else -> {
                log("Error: continueToNext called on wrong state: ${state.getName()}")
            }
        }
    }

    /**
     * Cancels the previous job, then launches one delayed job chosen by the current state; each
     * job performs one network step that sets state and calls back here, which forms the loop.
     */
    @Synchronized
    private fun scheduleNext(delay: Long) {
        scheduledJob?.cancel()
        log("ScheduleNext (${delay}ms) current state: ${state.getName()}")
        // The local copy lets smart casts read determined and mute, and it fixes which state the
        // job was scheduled for even if the field changes during the delay.
        val state = state

        when (state) {
            is State.Idle -> {
                scheduledJob =
                    CoroutineScope(Dispatchers.IO).launch {
                        delay(delay)
                        log("State ${state.getName()} job execution")

                        // With no open session when the delay ends, the job returns and nothing is
                        // rescheduled, so the chain stops until startSession restarts it.
                        when (sessionCount) {
                            0 -> {
                                log("State ${state.getName()} job No active session: cancel")
                            }
                            else -> {
                                log("State ${state.getName()} job Execute hello")
                                hello(determined = true)
                            }
                        }
                    }
            }
            is State.Hello -> {
                scheduledJob =
                    CoroutineScope(Dispatchers.IO).launch {
                        delay(delay)

                        // The live state is compared with the snapshot by type only; a mismatch
                        // goes to logException, yet hello still runs with the snapshot's
                        // determined flag.
                        when (this@CappingManagerImpl.state) {
                            is State.Hello -> {}
                            else -> {
                                logException(IllegalStateException("Error - Current state (${this@CappingManagerImpl.state}) is different from the state of the coroutine ($state)"))
                                log("Error - Current state (${this@CappingManagerImpl.state}) is different from the state of the coroutine ($state)")
                            }
                        }

                        hello(determined = state.determined)
                    }
            }
            is State.Ping -> {
                scheduledJob =
                    CoroutineScope(Dispatchers.IO).launch {
                        delay(delay)
                        log("State ${state.getName()} job execution")

                        when (sessionCount) {
                            0 -> {
                                log("State ${state.getName()} job No active session: cancel")
                            }
                            else -> {
                                log("State ${state.getName()} job Execute ping")
                                ping()
                            }
                        }
                    }
            }
            is State.StayTuned -> {
                // A muted StayTuned launches no job; it moves on only through the Handler runnable
                // posted by fetchStayTuned or through continueReading.
                when (state.mute) {
                    true -> {
                        // Must be unblocked externally
                    }
                    else -> {
                        scheduledJob =
                            CoroutineScope(Dispatchers.IO).launch {
                                delay(delay)
                                log("State ${state.getName()} job execution")

                                when (sessionCount) {
                                    0 -> {
                                        log("State ${state.getName()} job No active session: cancel")
                                    }
                                    else -> {
                                        log("State ${state.getName()} job Execute stay tuned")
                                        fetchStayTuned()
                                    }
                                }
                            }
                    }
                }
            }
        }
    }

    /**
     * With zero delay the job still runs asynchronously on Dispatchers.IO.
     */
    private fun scheduleNext() = scheduleNext(0L)

    /**
     * The timer starts at the failure interval and becomes helloToPingInterval only after a
     * success without pause. A success without pause sets Ping and pings after
     * helloToPingInterval; a failure notifies listeners, keeps Hello with the same flag and
     * retries after helloFailureInterval.
     */
    private suspend fun hello(determined: Boolean) {
        var timer = configuration.helloFailureInterval

        val response = apiService.hello(determined = determined)
        if (response.isSuccess()) {
            val success = response as Response.Success<JsonObject>
            log("Success: Hello. data: ${success.data}")

            val pause = success.data[PAUSE]?.asBoolean ?: false

            if (pause) {
                // Pause hands control to handleBlockResponse, which schedules or resets by itself,
                // so the shared scheduleNext below is skipped.
                handleBlockResponse(success.data)
                return
            } else {
                this.state = State.Ping
                timer = configuration.helloToPingInterval
            }
        } else {
            val failure = response as Response.Failure
            log("Error sending hello: ${failure.error}")

            CoroutineScope(Dispatchers.Main).launch {
                operationFailedListeners.map {
                    it.get()
                }.forEach {
                    it?.cappingOperationFailed(failure.error.message)
                }
            }

            this.state = State.Hello(determined = determined)
        }

        scheduleNext(timer)
    }

    /**
     * Pause with block enters an unmuted StayTuned polled after switchToStayTunedInterval and
     * publishes the response as the Blocked lock; pause without block resets to Idle and leaves no
     * job scheduled.
     */
    private fun handleBlockResponse(data: JsonObject) {
        val block = data[BLOCK]?.asBoolean ?: false

        if (block) {
            blockedSince = Date()
            this.state = State.StayTuned(mute = false)
            // State must be set before this call, since scheduleNext picks its job from the
            // current state.
            scheduleNext(configuration.switchToStayTunedInterval)

            lock = CappingLock.Blocked(data)
        } else {
            resetToIdle()
        }
    }

    /**
     * Follows the same flow as hello: a success without pause keeps Ping and waits
     * pingSuccessInterval, a failure keeps Ping and retries after pingFailureInterval, and pause
     * goes to handleBlockResponse.
     */
    private suspend fun ping() {
        var timer = configuration.pingFailureInterval

        val response = apiService.ping()
        if (response.isSuccess()) {
            val success = response as Response.Success<JsonObject>
            log("Success: Ping. data: ${success.data}")

            val pause = success.data[PAUSE]?.asBoolean ?: false

            if (pause) {
                handleBlockResponse(success.data)
                return
            } else {
                this.state = State.Ping
                timer = configuration.pingSuccessInterval
            }
        } else {
            val failure = response as Response.Failure
            log("Error sending ping: ${failure.error}")

            CoroutineScope(Dispatchers.Main).launch {
                operationFailedListeners.map {
                    it.get()
                }.forEach {
                    it?.cappingOperationFailed(failure.error.message)
                }
            }

            this.state = State.Ping
        }

        scheduleNext(timer)
    }

    /**
     * While block stays true it polls every stayTunedSuccessInterval, or every
     * stayTunedFailureInterval after a failure; once block is false it mutes StayTuned and hands
     * the next step to the Handler.
     */
    internal suspend fun fetchStayTuned() {
        var timer = configuration.stayTunedFailureInterval

        val response = apiService.stayTuned()
        if (response.isSuccess()) {
            val success = response as Response.Success
            log("Success: StayTuned. data: ${success.data}")

            val block = success.data[BLOCK]?.asBoolean ?: false
            log("StayTuned status: block: $block")

            if (!block) {
                blockedSince?.let {
                    // Example: blockingMinDelay 60000 with a block that began 20000 ms ago gives
                    // minimumDelay 40000; with switchToStayTunedInterval 5000 the wait is 40000. A
                    // block older than blockingMinDelay gives a negative minimumDelay, so
                    // switchToStayTunedInterval wins.
                    val time = Date().time - it.time
                    val minimumDelay = configuration.blockingMinDelay - time

                    val maximumDelay = max(configuration.switchToStayTunedInterval, minimumDelay)
                    log("Scheduling mute StayTuned for $maximumDelay")
                    state = State.StayTuned(mute = true)
                    scheduledRunnable = Runnable {
                        onStayTunedDelayElapsed()
                    }

                    scheduledRunnable?.run {
                        handler.postDelayed(this, maximumDelay)
                    }
                    return
                }
                // With no blockedSince recorded, it returns without posting a runnable or
                // scheduling a job.
                return
            }

            timer = configuration.stayTunedSuccessInterval
            // A fresh unmuted StayTuned keeps the snapshot in scheduleNext on the polling branch.
            state = State.StayTuned(mute = false)
        } else {
            val failure = response as Response.Failure
            log("Error sending StayTuned: ${failure.error}")

            CoroutineScope(Dispatchers.Main).launch {
                operationFailedListeners.map {
                    it.get()
                }.forEach {
                    it?.cappingOperationFailed(failure.error.message)
                }
            }

            state = State.StayTuned(mute = false)
        }

        scheduleNext(timer)
    }

    /** Called when the StayTuned has been muted and its delay has ended */
    private fun onStayTunedDelayElapsed() {
        log("onStayTunedDelayElapsed. autoUnblock: $autoUnblock")

        // With autoUnblock, the undetermined Hello job is launched before the lock is released;
        // without it, the flag is restored to true so it affects only one block, and the muted
        // StayTuned waits for continueReading.
        when (autoUnblock) {
            // Hello request should be send once StayTuned is over
            true -> {
                this.state = State.Hello(determined = false)
                scheduleNext()

                lock = CappingLock.Unblocked
            }
            false -> {
                // Unblock should be performed externally
                autoUnblock = true
                state = State.StayTuned(mute = true)
            }
        }
    }

    /**
     * Runs after stopSessionDelay and acts only if no session reopened. Bye is sent only from Ping
     * or Hello on its own coroutine, and resetToIdle runs at once without waiting for its result.
     */
    private fun stopSessionTimeout() {
        if (sessionCount == 0) {
            when (state) {
                is State.Ping, is State.Hello -> {
                    CoroutineScope(Dispatchers.IO).launch {
                        val response = apiService.bye()
                        if (response.isSuccess()) {
                            log("Success: Bye")
                        } else {
                            val failure = response as Response.Failure
                            log("Error Bye Request. Error: ${failure.error}")

                            CoroutineScope(Dispatchers.Main).launch {
                                operationFailedListeners.map {
                                    it.get()
                                }.forEach {
                                    it?.cappingOperationFailed(failure.error.message)
                                }
                            }
                        }
                    }
                }
                else -> {}
            }

            resetToIdle()
        }
    }

    /** Reset to Idle state and cancel any pending operations */
    internal fun resetToIdle() {
        // Cancels both kinds of timer but leaves stopSessionRunnable alone.
        scheduledJob?.cancel()

        scheduledRunnable?.run {
            handler.removeCallbacks(this)
        }

        // Restores the default so that setting autoUnblock to false affects only the current
        // block.
        autoUnblock = true
        state = State.Idle
        // Assigned last, so listeners are notified after state is already Idle.
        lock = CappingLock.Unblocked
    }

    /**
     * lock is read inside the main-dispatcher coroutine, so listeners get the value current when
     * it runs rather than when notifyListeners was called.
     */
    internal fun notifyListeners() {
        CoroutineScope(Dispatchers.Main).launch {
            lockStatusListeners.map {
                it.get()
            }.forEach {
                it?.onLockChange(lock)
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun log(message: String) {
        // Logging is disabled: messages are discarded
    }

    private fun logException(exception: Exception) {
        // Unlike log, this prints the stack trace.
        exception.printStackTrace()
    }
}
