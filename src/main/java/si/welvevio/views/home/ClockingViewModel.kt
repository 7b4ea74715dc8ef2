package si.welvevio.views.home

/**
 * Key for stored favourite buttons; renaming it leaves values saved under the old key unread.
 */
private const val SP_CLOCK_FAVORITES = "favoriteClockButtons"
