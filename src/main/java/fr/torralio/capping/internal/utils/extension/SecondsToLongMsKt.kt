/*
 * Converts float seconds to whole milliseconds with rounding; 1.5f gives 1500.
 */
@file:JvmName("SecondsToLongMsKt")

package fr.torralio.capping.internal.utils.extension

import kotlin.math.roundToLong

internal fun secondsToLongMs(seconds: Float): Long = (seconds * 1000f).roundToLong()
