/*
 * Places a tip directly below the content container, matching the free bottom edge that
 * TopContainerConstraints leaves.
 */
package com.github.dalbetix.composetooltip

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class TopTipConstraints(
    private val contentContainer: ConstrainedLayoutReference,
    private val tipPosition: EdgePosition
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            // Centers the tip between the container's start and end, shifted by the bias: 0 puts
            // it at start, 0.5 in the middle, 1 at end.
            linkTo(
                contentContainer.start,
                contentContainer.end,
                bias = tipPosition.percent
            )
            top.linkTo(contentContainer.bottom)
        }
    }
}
