/*
 * Holds either a result or an error code and message, all null by default.
 */
package de.valtalor.sdk.utils

data class SdkResultObject<T>(
    val result: T? = null,
    val errorCode: Int? = null,
    val errorMessage: String? = null,
)
