/*
 * Error value that pairs a numeric code with a userInfo map. On construction the map gains the
 * domain identifier and a description of the code. Codes are grouped by tens for each request
 * type: hello in the 10s, ping in the 20s, stayTuned in the 30s, bye in the 40s and event in the
 * 50s. Codes from 100 up cover network and response errors that belong to no request type.
 * describeCode turns a code into fixed English text, and message computes that text again on every
 * read.
 */
package fr.torralio.capping.internal

/**
 * Error values for Capping service
 *
 */
internal class CappingError(val code: Int, userInfo: HashMap<String, Any>? = null) {

    companion object {

        /**
         * Any code without its own branch falls to the else text. That includes
         * invalidResponseFormat (104), unexpectedResponse (105) and unknown numbers, so code 105
         * gives "Invalid server response format".
         */
        private fun describeCode(code: Int): String {
            when (code) {
                helloFailed -> return "Hello request failed"
                helloFailedMissingUserId -> return "Missing user parameter in hello request"
                helloFailedMissingDeviceId -> return "Missing device parameter in hello request"
                helloFailedInvalidURL -> return "Unable to generate a valid URL for hello request"
                helloFailedRequestCancelled -> return "Hello request cancelled"
                helloFailedInvalidResponseFormat -> return "Unable to parse response of hello request"
                pingFailed -> return "Ping request failed"
                pingFailedMissingUserId -> return "Missing user parameter in ping request"
                pingFailedMissingDeviceId -> return "Missing device parameter in ping request"
                pingFailedInvalidURL -> return "Unable to generate a valid URL for ping request"
                pingFailedRequestCancelled -> return "Ping request cancelled"
                pingFailedInvalidResponseFormat -> return "Unable to parse response of ping request"
                stayTunedFailed -> return "StayTuned request failed"
                stayTunedFailedMissingUserId -> return "Missing user parameter in stayTuned request"
                stayTunedFailedMissingDeviceId -> return "Missing device parameter in stayTuned request"
                stayTunedFailedInvalidURL -> return "Unable to generate a valid URL for stayTuned request"
                stayTunedFailedRequestCancelled -> return "StayTuned request cancelled"
                stayTunedFailedInvalidResponseFormat -> return "Unable to parse response of stayTuned request"
                byeFailed -> return "Bye request failed"
                byeFailedMissingUserId -> return "Missing user parameter in bye request"
                byeFailedMissingDeviceId -> return "Missing device parameter in bye request"
                byeFailedInvalidURL -> return "Unable to generate a valid URL for bye request"
                byeFailedRequestCancelled -> return "Bye request cancelled"
                byeFailedInvalidResponseFormat -> return "Unable to parse response of bye request"
                eventFailed -> return "Event request failed"
                eventFailedMissingDeviceId -> return "Missing device parameter in event request"
                eventFailedMissingUserId -> return "Missing user parameter in event request"
                eventFailedInvalidURL -> return "Unable to generate a valid URL for event request"
                unexpectedNetworkResponse -> return "Unexpected network response"
                unexpectedHTTPStatusCode -> return "Unexpected HTTP status code"
                responseDeserializationFailed -> return "Failed to deserialize server response"
                unexpectedEmptyResponseData -> return "Unexpected empty server response"
                else -> return "Invalid server response format"
            }
        }

        /**
         * In the hello, ping, stayTuned and bye groups the last digit gives the failure kind: 0
         * generic, 1 missing user, 2 missing device, 3 invalid URL, 4 cancelled, 5 unreadable
         * response. For example, 33 means an invalid URL for stayTuned.
         */
        const val helloFailed = 10
        const val helloFailedMissingUserId = 11
        const val helloFailedMissingDeviceId = 12
        const val helloFailedInvalidURL = 13
        const val helloFailedRequestCancelled = 14
        const val helloFailedInvalidResponseFormat = 15

        const val pingFailed = 20
        const val pingFailedMissingUserId = 21
        const val pingFailedMissingDeviceId = 22
        const val pingFailedInvalidURL = 23
        const val pingFailedRequestCancelled = 24
        const val pingFailedInvalidResponseFormat = 25

        const val stayTunedFailed = 30
        const val stayTunedFailedMissingUserId = 31
        const val stayTunedFailedMissingDeviceId = 32
        const val stayTunedFailedInvalidURL = 33
        const val stayTunedFailedRequestCancelled = 34
        const val stayTunedFailedInvalidResponseFormat = 35

        const val byeFailed = 40
        const val byeFailedMissingUserId = 41
        const val byeFailedMissingDeviceId = 42
        const val byeFailedInvalidURL = 43
        const val byeFailedRequestCancelled = 44
        const val byeFailedInvalidResponseFormat = 45

        /**
         * The event group swaps the usual order, with 51 for a missing device and 52 for a missing
         * user. It has no cancelled or response-format codes.
         */
        const val eventFailed = 50
        const val eventFailedMissingDeviceId = 51
        const val eventFailedMissingUserId = 52
        const val eventFailedInvalidURL = 53

        /**
         * These codes belong to no request type.
         */
        const val unexpectedNetworkResponse = 100
        const val unexpectedHTTPStatusCode = 101
        const val responseDeserializationFailed = 102
        const val unexpectedEmptyResponseData = 103
        const val invalidResponseFormat = 104
        const val unexpectedResponse = 105
    }

    /**
     * A map passed in by the caller is used as the same object, not a copy, so the init block
     * below writes into the caller's map. Any existing entries under the two keys are overwritten.
     */
    var userInfo = userInfo ?: HashMap()
    /**
     * Property initializers and init blocks run in declaration order, so userInfo must be declared
     * above this block to be non-null here. If userInfo is later reassigned, the new map does not
     * get these two entries.
     */
    init {
        this.userInfo[ErrorDomainIdentifierKey] = errorDomainIdentifier
        this.userInfo[LocalizedDescriptionKey] = describeCode(code)
    }

    /**
     * This text matches the value stored under LocalizedDescriptionKey, unless that map entry has
     * been changed since construction.
     */
    val message : String
    get() {

        return describeCode(code)
    }
}
