/*
 * Wraps a click callback in a named () -> Unit class for filter buttons; invoking it just calls
 * the callback.
 */
package si.welvevio.views.approvalRequestsAdministration

// Click handler of a filter button; forwards the click to the given callback
internal class FilterButtonClickAction(private val onClick: () -> Unit) : () -> Unit {
    /**
     * Takes no arguments, so any needed state must be captured in onClick.
     */
    override fun invoke() {
        onClick()
    }
}
