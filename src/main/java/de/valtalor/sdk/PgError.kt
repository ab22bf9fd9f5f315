package de.valtalor.sdk

/**
 * Error reported by the SDK, e.g. 0 for an exception, 3 for a bad parameter, 5 for no display,
 * 7 for no scanner, 8 for no service connection and 11 for a missing activity.
 */
data class PgError(val errorCode: Int)
