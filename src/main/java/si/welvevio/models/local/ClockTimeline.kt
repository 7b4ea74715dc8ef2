/*
 * Turns one DailyCalculation into the lists a day timeline draws: the secondary constructor runs
 * map, which fills clock segments, clock markers, planned presence segments and shift start
 * markers. Each list is sorted first, and in each marker list at most the final sorted element
 * gets the last flag.
 */
package si.welvevio.models.local

import org.joda.time.DateTime
import si.welvevio.models.api.ApprovalStatus
import si.welvevio.models.api.UserCalculations.DailyCalculation

class ClockTimeline() {
	var clockSegments: List<Segment>? = null
	var clockMarkers: List<Marker>? = null
	var plannedPresenceSegments: List<Segment>? = null
	var shiftStartMarkers: List<Marker>? = null

	constructor(dailyCalculation: DailyCalculation): this() {
		map(dailyCalculation)
	}

	fun getHasData(): Boolean {
		return clockMarkers.isNullOrEmpty().not()
	}

	private fun map(dailyCalculation: DailyCalculation) {
		clockSegments = mutableListOf<Segment>().apply {
			val segments = dailyCalculation.calculationResultSegments?.sortedBy { it.startTime }
			segments?.forEach {
				if (it.startTime != null && it.endTime != null) {
					// Segment receives the whole sorted list and the day's date, which is asserted
					// non-null.
					add(Segment(it, segments, dailyCalculation.dateTime!!))
				}
			}
		}

		clockMarkers = mutableListOf<Marker>().apply {
			val clockings = dailyCalculation.clockings?.sortedBy { it.timeStamp } ?: listOf()
			clockings.forEachIndexed { i, timelineClocking ->
				if (timelineClocking.status != ApprovalStatus.Pending) {
					// The last flag counts every clocking, including pending ones, so if the
					// latest clocking is pending then no marker is flagged.
					add(Marker(timelineClocking, i == clockings.lastIndex))
				}
			}
		}

		// Sort order for planned presence segment types; types not listed come after these
		val order = mapOf(
			1 to 0,
			16 to 1,
			2 to 2
		)
		plannedPresenceSegments = mutableListOf<Segment>().apply {
			val segments = dailyCalculation.plannedPresenceSegments?.sortedBy {
				// Types 1, 16 and 2 get keys 0 to 2, and other types get their value plus 3, so
				// types [5, 2, 1] sort as 1, 2, 5.
				order.getOrElse(it.typeValue) { it.typeValue + 3 }
			}
			segments?.forEach {
				if (it.startTime != null && it.endTime != null) {
					// Passes the first shift start in the source's own order, not the sorted order
					// built below.
					add(Segment(
						it,
						segments,
						dailyCalculation.dateTime!!,
						true,
						dailyCalculation.shiftStartMarkers?.firstOrNull()
					))
				}
			}
		}

		shiftStartMarkers = mutableListOf<Marker>().apply {
			val markers = dailyCalculation.shiftStartMarkers?.sortedBy { it } ?: listOf()
			markers.forEachIndexed { i, dateTime ->
				add(Marker(dateTime, i == markers.lastIndex))
			}
		}
	}
}
