package com.github.dalbetix.composetooltip

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * An object wrapping visual style values of a tooltip.
 */
class TooltipStyle(
    /**
     * The fill color used for the tooltip.
     */
    color: Color,
    /**
     * The corner radius of a tooltip bubble.
     */
    cornerRadius: Dp,
    /** The width of a tip. */
    tipWidth: Dp,
    /** The height of a tip. */
    tipHeight: Dp,
    /** Padding around the content of the tooltip. */
    contentPadding: PaddingValues
) {
    /**
     * Every field is Compose state seeded from the constructor, so one shared style can be changed
     * in place and each tooltip reading it recomposes.
     */
    var color by mutableStateOf(color)
    var cornerRadius by mutableStateOf(cornerRadius)
    var tipWidth by mutableStateOf(tipWidth)
    var tipHeight by mutableStateOf(tipHeight)
    var contentPadding by mutableStateOf(contentPadding)
}
