/*
 * Plain value holder for a device's identity, firmware, battery and version details.
 */
package de.valtalor.sdk.scanner

data class DeviceVisibilityInfo(
    val serialNumber: String,
    val firmwareRevision: String,
    val batteryLevel: Int,
    val modelNumber: String,
    val bceRevision: String,
    val manufacturer: String,
    val appVersion: String
)
