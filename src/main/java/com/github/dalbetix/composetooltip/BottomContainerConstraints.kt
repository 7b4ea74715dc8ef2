/*
 * Pins an item to the parent's start, end and bottom edges, centering it horizontally and leaving
 * its top free for a tip above.
 */
package com.github.dalbetix.composetooltip

import androidx.constraintlayout.compose.ConstrainScope

private object BottomContainerConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            bottom.linkTo(parent.bottom)
        }
    }
}
