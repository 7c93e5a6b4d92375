/*
 * Holds the domain tag and the two userInfo keys that CappingError fills in.
 */
package fr.torralio.capping.internal

internal const val errorDomainIdentifier = "C"

internal const val ErrorDomainIdentifierKey = "domain_identifier_key"
internal const val LocalizedDescriptionKey = "localized_description_key"
