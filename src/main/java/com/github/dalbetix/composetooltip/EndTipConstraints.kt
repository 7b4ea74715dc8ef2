/*
 * Places a tip on the content container's start side, matching the free start edge that
 * EndContainerConstraints leaves.
 */
package com.github.dalbetix.composetooltip

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class EndTipConstraints(
    private val contentContainer: ConstrainedLayoutReference,
    private val tipPosition: EdgePosition
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            // Centers the tip between the container's top and bottom, shifted by the bias: 0 puts
            // it at top, 0.5 in the middle, 1 at bottom.
            linkTo(
                contentContainer.top,
                contentContainer.bottom,
                bias = tipPosition.percent
            )
            end.linkTo(contentContainer.start)
        }
    }
}
