package de.valtalor.sdk.button

/**
 * A trigger: a [gesture] made on a [button].
 */
data class PgTrigger(val button: PgButton, val gesture: PgGesture)
