/*
 * Defines a fixed set of log levels, each pairing a default name, a CommandLine color and a
 * severity from Debug at 0 to Fatal at 4.
 */
package com.prirerel.common.log

import com.prirerel.common.io.CommandLine

/**
 * Because the class is sealed, the five objects below are the only levels.
 */
sealed abstract class LogLevel(private[common] val defaultStr: String,
							   private[common] val color: String,
							   private[common] val severity: Int)

case object Fatal extends LogLevel("fatal", CommandLine.Red, 4)
case object Error extends LogLevel("error", CommandLine.Red, 3)
case object Warn extends LogLevel("warn", CommandLine.Yellow, 2)
case object Info extends LogLevel("info", CommandLine.Blue, 1)
case object Debug extends LogLevel("debug", CommandLine.DarkBlue, 0)
