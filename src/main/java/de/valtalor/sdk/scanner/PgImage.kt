/*
 * Holds raw image bytes together with their pixel width and height.
 */
package de.valtalor.sdk.scanner

data class PgImage(val bytes: ByteArray, val width: Int, val height: Int) {
    /**
     * A data class compares a ByteArray by reference, so equals is overridden to compare the bytes
     * with contentEquals. Two images with identical bytes and size are then equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PgImage

        if (!bytes.contentEquals(other.bytes)) return false
        if (width != other.width) return false
        if (height != other.height) return false

        return true
    }

    override fun hashCode(): Int {
        var result = bytes.contentHashCode()
        result = 31 * result + width
        result = 31 * result + height
        return result
    }
}
