/*
 * Shows a popup bubble beside an anchor layout, with a triangular tip drawn as a separate box that
 * points at the anchor. Each AnchorEdge supplies three parts that must agree: the ConstraintLayout
 * constraints for the bubble and the tip, the tip's triangle path, and the popup's window offset.
 * Tooltip turns the margin into pixels and gives Popup a position provider that calls
 * AnchorEdge.position with the measured popup size. It then lays out the bubble Row and the tip
 * Box in the style's single color. rememberTooltipStyle passes no keys to remember, so the style
 * from the first composition is kept even if its arguments change later.
 */
package com.github.dalbetix.composetooltip

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * The edge of the anchor a tooltip stands on, with the tip pointing at the anchor.
 */
abstract class AnchorEdge {
    /**
     * Applied to the bubble Row; the tip is then placed relative to the bubble through
     * tipConstraints.
     */
    internal abstract val containerConstraints: (ConstrainScope) -> Unit

    /**
     * Takes the bubble's reference so the tip can be constrained to it, and tipPosition to decide
     * where along the bubble it sits.
     */
    internal abstract fun tipConstraints(container: ConstrainedLayoutReference, tipPosition: EdgePosition): (ConstrainScope) -> Unit

    /** The tip, drawn in a box of the tip's width and height. */
    internal abstract val tipShape: GenericShape

    /** Where the popup goes so that its tip, at tipPercent of its width, meets the middle of the anchor's edge. */
    internal abstract fun position(anchorBounds: IntRect, popupSize: IntSize, tipPercent: Float, margin: Int): IntOffset

    /** Above the anchor, with the tip below the bubble pointing down. */
    object Top : AnchorEdge() {
        override val containerConstraints: (ConstrainScope) -> Unit = TopContainerConstraints

        /**
         * Built on each call rather than stored, because it captures the container reference and
         * tip position of the current composition.
         */
        override fun tipConstraints(container: ConstrainedLayoutReference, tipPosition: EdgePosition): (ConstrainScope) -> Unit =
            TopTipConstraints(container, tipPosition)

        /**
         * The path starts at the implicit origin, the top-left corner, runs to the top-right, then
         * down to the bottom-middle, and closes back. This gives a triangle whose flat side meets
         * the bubble and whose point faces down; for a 16x8 px box the corners are (0,0), (16,0)
         * and (8,8).
         */
        override val tipShape = GenericShape { size, _ ->
            lineTo(size.width, 0f)
            lineTo(size.width / 2, size.height)
            close()
        }

        /**
         * Example: anchor left 100, width 40, top 300; popup 200x50; tipPercent 0.25; margin 8.
         * This gives x = 100 + 20 - 50 = 70 and y = 300 - 50 - 8 = 242, so the popup's bottom is 8
         * px above the anchor and the point 50 px into it lines up with the anchor's middle at
         * 120. Integer division and toInt drop the fractions.
         */
        override fun position(anchorBounds: IntRect, popupSize: IntSize, tipPercent: Float, margin: Int) = IntOffset(
            anchorBounds.left + anchorBounds.width / 2 - (popupSize.width * tipPercent).toInt(),
            anchorBounds.top - popupSize.height - margin
        )
    }
}

/**
 * A style that stays the same across recompositions.
 */
@Composable
fun rememberTooltipStyle(color: Color, cornerRadius: Dp, tipWidth: Dp, tipHeight: Dp, contentPadding: PaddingValues): TooltipStyle =
    remember { TooltipStyle(color, cornerRadius, tipWidth, tipHeight, contentPadding) }

/**
 * A popup bubble with a tip, placed on [anchorEdge] of the layout it is called in, [margin] away from it. The tip sits at
 * [tipPosition] along the bubble. Touches outside it call [onDismissRequest].
 */
@Composable
fun Tooltip(
    anchorEdge: AnchorEdge,
    tooltipStyle: TooltipStyle,
    tipPosition: EdgePosition,
    margin: Dp,
    onDismissRequest: (() -> Unit)?,
    content: @Composable RowScope.() -> Unit
) {
    // Converted once with the current density, because position works in whole pixels.
    val marginPx = with(LocalDensity.current) { margin.roundToPx() }
    // windowSize and layoutDirection go unused, so the offset is the same in right-to-left layouts
    // and is not kept inside the window.
    val positionProvider = object : PopupPositionProvider {
        override fun calculatePosition(anchorBounds: IntRect, windowSize: IntSize, layoutDirection: LayoutDirection, popupContentSize: IntSize) =
            anchorEdge.position(anchorBounds, popupContentSize, tipPosition.percent, marginPx)
    }
    Popup(popupPositionProvider = positionProvider, onDismissRequest = onDismissRequest) {
        ConstraintLayout {
            val (container, tip) = createRefs()
            // The background comes before the padding, so the rounded color fills the padded area
            // too.
            Row(
                Modifier
                    .constrainAs(container, anchorEdge.containerConstraints)
                    .background(tooltipStyle.color, RoundedCornerShape(tooltipStyle.cornerRadius))
                    .padding(tooltipStyle.contentPadding),
                content = content
            )
            // Painted in the bubble's color, so the tip and the bubble read as one shape.
            Box(
                Modifier
                    .constrainAs(tip, anchorEdge.tipConstraints(container, tipPosition))
                    .size(tooltipStyle.tipWidth, tooltipStyle.tipHeight)
                    .background(tooltipStyle.color, anchorEdge.tipShape)
            )
        }
    }
}
