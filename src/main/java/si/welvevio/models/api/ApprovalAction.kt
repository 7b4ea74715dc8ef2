/*
 * Lists the approval actions with their integer codes, zero meaning none.
 */
package si.welvevio.models.api

enum class ApprovalAction(val value: Int) {
    None(0),
    Approve(1),
    Reject(2)
}
