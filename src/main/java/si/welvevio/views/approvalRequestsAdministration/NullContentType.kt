/*
 * Content-type function that ignores its item and always yields null.
 */
package si.welvevio.views.approvalRequestsAdministration

internal object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? =
        null
}
