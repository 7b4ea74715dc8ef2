package si.welvevio.views.approvalRequestsAdministration

// Page count of the pager: one page per view type
internal object PagerPageCount : () -> Int {
    /**
     * Must match the pager's page-to-enum mapping; reordering enum entries reorders pages.
     */
    override fun invoke(): Int = AdministrationViewType.values().size
}
