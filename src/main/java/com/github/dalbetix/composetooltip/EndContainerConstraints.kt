/*
 * Pins an item to the parent's top, end and bottom edges, centering it vertically and leaving its
 * start side free for a tip.
 */
package com.github.dalbetix.composetooltip

import androidx.constraintlayout.compose.ConstrainScope

private object EndContainerConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(parent.top)
            end.linkTo(parent.end)
            bottom.linkTo(parent.bottom)
        }
    }
}
