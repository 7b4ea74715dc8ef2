package si.welvevio.views.approvalRequestsAdministration

/**
 * Key naming the show-onboarding setting of the administration screen.
 */
private const val SHOW_ONBOARDING = "Administration_ShowOnboarding"
