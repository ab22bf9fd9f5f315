/*
 * Holds step, scan and average-scan-speed goals, defaulting to 650, 10000 and 1.5.
 */
package de.valtalor.sdk.workerperformance

import de.valtalor.sdk.commands.IPgCommandData

data class PgActivityGoals(val totalStepsGoal: Int = 650, val totalScansGoal: Int = 10000, val avgScanSpeedGoal: Double = 1.5) :
    IPgCommandData<PgActivityGoals>
