package com.github.dalbetix.composetooltip

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * An object wrapping positional values of a tooltip along the edge of an anchor.
 *
 * @see percent
 * @see offset
 */
class EdgePosition(
    /**
     * Percentage value from the start of an anchor to position a tooltip along its edge.
     * Ex. `0.5` to position at the center of an anchor.
     */
    percent: Float = 0.5f,

    /**
     * An additional offset of a tooltip.
     * @see percent
     */
    offset: Dp = 0.dp
) {
    /**
     * Both values are Compose state seeded from the constructor, so changing them later recomposes
     * any tooltip that reads them.
     */
    var percent by mutableStateOf(percent)

    var offset by mutableStateOf(offset)
}
