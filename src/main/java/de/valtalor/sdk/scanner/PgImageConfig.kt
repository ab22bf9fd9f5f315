package de.valtalor.sdk.scanner

import de.valtalor.sdk.commands.IPgCommandData

/**
 * Image to take: JPEG quality (5 to 100), resolution and timeout in ms (at least 1000).
 */
data class PgImageConfig(val jpegQuality: Int, val resolution: ImageResolution, val timeoutMs: Int) :
    IPgCommandData<PgImageConfig>
