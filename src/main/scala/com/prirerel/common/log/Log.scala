/*
 * Sends messages to the console and to an appended log.txt, each with its own level threshold and
 * component exclusion set. Messages at or above stackTraceLevel carry the current stack trace.
 * Timestamps count from the first logging call. abort logs a Fatal event, shows a dialog and
 * exits; assert and require abort when false, while desire only warns.
 */
package com.prirerel.common.log

import com.prirerel.common.io._
import com.prirerel.common._

object Log {
	private def close() {
		if (writer != null) writer.close()
	}
	// Closing at exit flushes the file; close does nothing if nothing was ever written.
	atexit(close _)

	/**
	 * Each check is severity at or above the threshold: by default Info and up reach the console
	 * and Debug and up reach the file.
	 */
	var logLevel: LogLevel = Info
	var fileLogLevel: LogLevel = Debug
	var stackTraceLevel: LogLevel = Warn

	private var excludedComponents = collection.mutable.Set[String]()
	private var fileExcludedComponents = collection.mutable.Set[String]()
	def excludeComponent(component: String) = excludedComponents += component
	def includeComponent(component: String) = excludedComponents -= component
	def fileExcludeComponent(component: String) =
		fileExcludedComponents += component
	def fileIncludeComponent(component: String) =
		fileExcludedComponents -= component

	private var writer: java.io.FileWriter = null
	private def writeLogfile(str: String) {
		// the logfile is opened lazily on the first write
		if (writer == null) {
			writer = new java.io.FileWriter("log.txt", true)
			writer.write("\n\n")
			// The writer is already set here, so this nested call writes straight through, and its
			// line lands before the message that opened the file.
			apply(Debug, "Starting logfile.")
		}
		try {
			writer.write(str)
		} catch {
			case e: java.io.IOException => {}
		}
	}
	private def writeMsg(event: Event, text: String) {
		// The file and console filters are independent, so an event may reach either, both or
		// neither.
		if (event.logLevel.severity >= fileLogLevel.severity
			&& !fileExcludedComponents.contains(event.component))
			writeLogfile(if (event.logLevel.severity >= stackTraceLevel.severity)
				event.getString(text + "\n" + getStackTrace()) + "\n" else
				event.getString(text) + "\n")
		if (event.logLevel.severity >= logLevel.severity
			&& !excludedComponents.contains(event.component))
			CommandLine.println(if (event.logLevel.severity >= stackTraceLevel.severity)
				event.getColoredString(text + "\n" + getStackTrace()) else
				event.getColoredString(text))

	}
	/**
	 * Every line of a message gets the prefix, including stack trace lines: "a\nb" from an unnamed
	 * component becomes two lines, each starting with the level's defaultStr in brackets and the
	 * rounded time.
	 */
	private case class Event(logLevel: LogLevel, time: Real, component: String) {
		private lazy val nonColoredPrefix: String =
			"[" + componentStr + "] " + restPrefix
		private lazy val coloredPrefix =
			"[" + logLevel.color + componentStr +
			CommandLine.ResetStyles + "] " +
			restPrefix
		private lazy val restPrefix = "t=" + round(time) + ": "
		private lazy val componentStr =
			if (component.isEmpty) logLevel.defaultStr else component

		def getString(text: String) =
			text.split("\n").map(str => nonColoredPrefix + str).mkString("\n")
		def getColoredString(text: String) =
			text.split("\n").map(str => coloredPrefix + str).mkString("\n")
	}
	/**
	 * The value -1 marks an unset start; initStartTime fills it on first use.
	 */
	var startTime: Double = -1
	private def initStartTime() {
		if (startTime == -1) {
			startTime = getTime()
		}
	}
	def apply(logLevel: LogLevel, component: String, str: String) {
		initStartTime()
		// This is Log.require, so passing Fatal aborts with "Requirement failed: <unknown>"; Fatal
		// events come only from abort.
		require(logLevel != Fatal)
		writeMsg(
			Event(logLevel, getTime() - startTime, component),
			str
		)
	}
	def apply(logLevel: LogLevel, str: String) { apply(logLevel, "", str) }
	def apply(component: String, str: String) { apply(Info, component, str) }
	def apply(str: String) { apply(Info, "", str) }

	def abort(component: String, str: String): Nothing = {
		initStartTime()
		writeMsg(
			Event(Fatal, getTime() - startTime, component),
			str
		)
		// The dialog is modal, so the process exits only after it is dismissed.
		javax.swing.JOptionPane.showMessageDialog(
			null,
			"Serious error; aborting: " + str)
		exit(1)
	}
	def abort(str: String): Nothing = abort("", str)
	def abort(): Nothing = abort("", "unspecified error")
	/**
	 * assert and require differ only in their message prefix; desire logs at Warn and returns.
	 */
	def assert(x: Boolean, component: String, str: String) {
		if (!x) {
			initStartTime()
			val str2 = "Assertion failed: " + str
			abort(component, str2)
		}
	}
	def assert(x: Boolean, str: String): Unit = assert(x, "", str)
	def assert(x: Boolean): Unit = assert(x, "", "<unknown>")
	def require(x: Boolean, component: String, str: String) {
		if (!x) {
			initStartTime()
			val str2 = "Requirement failed: " + str
			abort(component, str2)
		}
	}
	def require(x: Boolean, str: String): Unit = require(x, "", str)
	def require(x: Boolean): Unit = require(x, "", "<unknown>")
	def desire(x: Boolean, component: String, str: String) {
		if (!x) {
			initStartTime()
			val str2 = "Desire failed: " + str
			apply(Warn, component, str2)
		}
	}
	def desire(x: Boolean, str: String): Unit = desire(x, "", str)
	def desire(x: Boolean): Unit = desire(x, "", "<unknown>")
}
