package de.valtalor.sdk

/**
 * Connection state of a ValtaLor device, as reported by the PgConnect app.
 */
enum class ConnectionStatus {
    CONNECTED,
    CONNECTING,
    SETTING_UP,
    SEARCHING,
    DISCONNECTED,
    ERROR,
    RECONNECTING
}
