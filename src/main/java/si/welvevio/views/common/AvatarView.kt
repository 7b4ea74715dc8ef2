/*
 * Draws a circular avatar showing up to two uppercase initials taken from the full name, on a
 * colour picked from the user id. The colour comes from the colors_avatar integer array: the id's
 * character codes are summed and the remainder modulo ten is the index. The dark theme uses a
 * strong background with near-white text, and the light theme a faint tint with text in the full
 * colour. The initials' font size follows the box's measured height.
 */
package si.welvevio.views.common

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.integerArrayResource

import si.welvevio.R

@Composable
fun AvatarView(
    userId: String,
    userFullName: String,
    modifier: Modifier = Modifier,
    profileImageUrl: String? = null
) {
    val avatarInitials = getAvatarInitials(userFullName).uppercase()
    // The same id always maps to the same array entry, so a user keeps one colour across screens.
    val avatarColor = Color(getAvatarColor(userId))

    // Alpha 0.8 in the dark theme gives a solid circle; 0.1 in the light theme leaves only a pale
    // tint behind coloured text.
    val backgroundColor =
        avatarColor.copy(alpha = if (isSystemInDarkTheme()) 0.8f else 0.1f)
    val textColor = if (isSystemInDarkTheme()) Color.White.copy(alpha = 0.9f) else avatarColor

    BoxWithConstraints(
        modifier = Modifier
            .background(
                backgroundColor,
                shape = CircleShape
            )
            .then(modifier)
        ,
        contentAlignment = Alignment.Center
    ) {
        // Font size scales with the available height of the avatar
        Text(
            text = avatarInitials,
            color = textColor,
            fontSize = with(LocalDensity.current) { maxHeight.toSp() } / 2.6
        )
    }
}

@Composable
fun AvatarViewPreview() {
    AvatarView(
        userId = "abc123",
        userFullName = "John Doe"
    )
}

//
// Utils
//

@Composable
private fun getAvatarColor(
    userId: String
): Int {
    val colorArray = R.array.colors_avatar.let { integerArrayResource(id = it) }
    val sum = userId.sumOf { it.code }
    // The index is always 0..9, so colors_avatar needs at least ten entries. For example, "abc123"
    // sums to 97+98+99+49+50+51 = 444, giving index 4.
    val index = sum % 10

    return colorArray[index]
}

private fun getAvatarInitials(
    userFullName: String
): String {
    // Splitting on single spaces leaves empty pieces for repeated or edge spaces, and the filter
    // drops them. For example, "  John  Doe " becomes [John, Doe].
    val components = userFullName
        .split(" ")
        .filter { it != "" }

    val initial1 = components.getOrNull(0)?.getOrNull(0)
    val initial2 = components.getOrNull(1)?.getOrNull(0)

    // A one-word name yields one letter and a blank name yields an empty string. Words after the
    // second are ignored.
    return "${initial1 ?: ""}${initial2 ?: ""}"
}
