package de.valtalor.sdk.display

import de.valtalor.sdk.commands.IPgCommandData

/**
 * Contains the screen data model for an [PgExtensionDevice].
 *
 * @param templateId identifies a unique [PgTemplate]
 * @param templateFields the [PgTemplateField]s to display
 * @param refreshType contains the refresh behaviour of the display after the data has been applied
 * @param durationMs how long the content is shown, in ms
 */
data class PgScreenData @JvmOverloads constructor(
    val templateId: String,
    val templateFields: Iterable<PgTemplateField>,
    val refreshType: RefreshType = RefreshType.DEFAULT,
    val durationMs: Int = 0
) : IPgCommandData<PgScreenData> {

    /**
     * Convenience constructor for [templateFields] being an array of [PgTemplateField]
     */
    @JvmOverloads
    constructor(
        templateId: String,
        templateFields: Array<PgTemplateField>,
        refreshType: RefreshType = RefreshType.DEFAULT,
        durationMs: Int = 0
    ) : this(templateId, templateFields.toList(), refreshType, durationMs)
}
