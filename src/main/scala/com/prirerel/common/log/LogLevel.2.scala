package com.prirerel.common.log

/**
 * A message passes a threshold when its severity is at least the threshold's.
 */
sealed abstract class LogLevel(private[common] val defaultStr: String,
							   private[common] val color: String,
							   private[common] val severity: Int)
