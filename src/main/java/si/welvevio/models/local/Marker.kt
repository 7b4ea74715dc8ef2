/*
 * Places a point on a day timeline as a fraction of the day, either from a clocking with id and
 * tooltip or from a bare timestamp.
 */
package si.welvevio.models.local

import org.joda.time.DateTime
import si.welvevio.extensions.getTimeString
import si.welvevio.models.api.UserCalculations.DailyCalculation

class Marker() {
	var id: String? = null
	var position: Double? = null
	var tooltipText: String? = null
	var last: Boolean = false

	constructor(clocking: DailyCalculation.Clocking, isLast: Boolean) : this() {
		id = clocking.id
		// The minute of the day divided by 1440 gives 0.0 at midnight and 0.5 at 12:00; seconds
		// are dropped.
		position = clocking.timeStamp.minuteOfDay / 1440.0
		tooltipText = "${clocking.timeStamp.getTimeString()} - ${clocking.name}"
		this.last = isLast
	}

	constructor(timeStamp: DateTime, isLast: Boolean) : this() {
		position = timeStamp.minuteOfDay / 1440.0
		this.last = isLast
	}
}
