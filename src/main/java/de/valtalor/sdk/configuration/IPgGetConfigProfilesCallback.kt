/*
 * Outcome of getConfigProfiles: an array of profiles, or a PgError.
 */
package de.valtalor.sdk.configuration

import de.valtalor.sdk.IPgErrorCallback

interface IPgGetConfigProfilesCallback : IPgErrorCallback {
    fun onConfigProfilesReceived(profiles: Array<PgConfigProfile>)
}
