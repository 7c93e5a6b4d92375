/*
 * Steps of the loop that scheduleNext switches on; Idle and Ping are singletons, while Hello and
 * StayTuned carry their flags.
 */
package fr.torralio.capping.internal

internal sealed class State {
    object Idle : State()
    class Hello(val determined: Boolean) : State()
    object Ping : State()
    class StayTuned(val mute: Boolean) : State()

    fun getName(): String {
        return when (this) {
            is Idle -> "idle"
            is Hello -> "hello"
            is Ping -> "ping"
            is StayTuned -> "stayTuned (mute: $mute)"
        }
    }
}
