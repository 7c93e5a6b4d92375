package fr.torralio.capping.internal.coroutines

import fr.torralio.capping.internal.CappingEvent
import fr.torralio.capping.internal.CappingManagerImpl

// Sends the event's name to the API
internal suspend fun CappingManagerImpl.EventCoroutine(serverCappingEvent: CappingEvent) {
    val nameEvent = serverCappingEvent.getNameEvent()
    // The API result is ignored, so a failed event is neither logged nor reported.
    apiService.event(nameEvent)
}
