package de.valtalor.sdk.configuration

/**
 * Data class that is used to notify the client of the currently active profile when the configuration profiles change.
 *
 * @param profileId string identifier of current active profile
 * @param isActive true if profile is active, false otherwise
 */
data class PgConfigProfile @JvmOverloads constructor(val profileId: String, val isActive: Boolean = false)
