package de.valtalor.sdk.display

/**
 * One field of a [PgTemplate].
 *
 * @param fieldId the unique identifier of a field
 * @param header the text in the header
 * @param content the text belonging to this field
 * @param headerRight optional text in top-right corner of the header
 */
data class PgTemplateField @JvmOverloads constructor(
    val fieldId: Int,
    val header: String,
    val content: String,
    val headerRight: String = ""
) {
    /**
     * Construction fails with IllegalArgumentException for zero or negative ids, so the lowest
     * valid fieldId is 1.
     */
    init {
        require(fieldId >= 1) { "fieldIds are always positive Integers" }
    }
}
