/*
 * Image sizes for PgImageConfig, each named as width then height.
 */
package de.valtalor.sdk.scanner

enum class ImageResolution {
    RESOLUTION_1280_960,
    RESOLUTION_640_480,
    RESOLUTION_320_240
}
