package si.welvevio.views.home.actionsBottomSheet

/**
 * Fixed height used for each action button row.
 */
private const val BUTTON_HEIGHT = 60

/**
 * Fixed height reserved for the search field.
 */
private const val SEARCH_HEIGHT = 80
