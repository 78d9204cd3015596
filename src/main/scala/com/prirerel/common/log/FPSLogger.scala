/*
 * Counts the frames passed to update and, each time the time since construction reaches the next
 * multiple of timeBetweenLogs, logs that interval's FPS, its ms per frame and the all-time
 * average, keeping the interval FPS in lastFPS.
 */
package com.prirerel.common.log

import com.prirerel.common._

class FPSLogger(timeBetweenLogs: Real) {
	private var startTime = getTime()
	private var prevTime = startTime
	private var nextLogTime: Real = timeBetweenLogs
	private var totalFrames = 0
	private var frames = 0
	private var _lastFPS: Real = 0
	def lastFPS = _lastFPS

	def update() {
		frames += 1
		totalFrames += 1
		val time = getTime()
		// nextLogTime moves by only one step per log, so after a long stall the following updates
		// log again until it catches up.
		if (time - startTime >= nextLogTime) {
			val fps = (frames / (time - prevTime)).floor.toInt
			_lastFPS = fps
			Log(
				"FPS: " + fps + "; ms/frame: " +
				round(((time - prevTime) * 1000) / frames) + "; average FPS: " +
				(totalFrames / (time - startTime)).floor.toInt)
			prevTime = time
			nextLogTime += timeBetweenLogs
			frames = 0
		}
	}
}
