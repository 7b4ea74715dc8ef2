/*
 * Pins an item to the parent's start, top and bottom edges, centering it vertically and leaving
 * its end side free for a tip.
 */
package com.github.dalbetix.composetooltip

import androidx.constraintlayout.compose.ConstrainScope

private object StartContainerConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}
