package fr.torralio.capping.internal

/**
 * What the capping service counts: reading sessions or devices; nameMode is the value sent as the
 * mode parameter of every request.
 */
enum class CappingMode(val nameMode: String) {
    READING("reading"),
    DEVICE("device")
}
