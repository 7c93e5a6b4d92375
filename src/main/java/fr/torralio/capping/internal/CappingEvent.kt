package fr.torralio.capping.internal

/**
 * Events the app can report; content is the value sent as the event parameter.
 */
enum class CappingEvent(val content: String) {
    CONVERSION("conversion")
}
