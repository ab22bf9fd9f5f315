package de.valtalor.sdk.button

/**
 * Blocks [blockTrigger] on the scanner; null unblocks the triggers.
 */
class BlockPgTriggersParams(blockTrigger: PredefinedPgTrigger?) {
    val block: Boolean = blockTrigger != null
    val blockTriggers: Iterable<PredefinedPgTrigger> = listOfNotNull(blockTrigger)
    val unblockByTriggers: Iterable<PredefinedPgTrigger> = emptyList()
    val durationMs: Int? = null
}
