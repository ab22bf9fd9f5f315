package de.valtalor.sdk.display

/**
 * How the display is refreshed after new screen data is applied.
 */
enum class RefreshType {
    DEFAULT,
    FULL_REFRESH,
    PARTIAL_REFRESH
}
