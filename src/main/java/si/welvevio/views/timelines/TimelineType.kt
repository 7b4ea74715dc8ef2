/*
 * Names which timeline a page shows; Serializable lets it be put in a Bundle.
 */
package si.welvevio.views.timelines

import java.io.Serializable

enum class TimelineType : Serializable {
    Schedule, Balances, Exceptions
}
