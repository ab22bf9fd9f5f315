/*
 * Outcome of changeConfigProfile: the new profile, or onError with a PgError.
 */
package de.valtalor.sdk.configuration

import de.valtalor.sdk.IPgErrorCallback

interface IPgConfigProfileCallback : IPgErrorCallback {
    fun onConfigProfileChanged(profile: PgConfigProfile)
}
