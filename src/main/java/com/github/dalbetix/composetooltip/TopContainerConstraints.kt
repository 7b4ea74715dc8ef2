/*
 * Pins an item to the parent's start, top and end edges, centering it horizontally and leaving its
 * bottom free for a tip below.
 */
package com.github.dalbetix.composetooltip

import androidx.constraintlayout.compose.ConstrainScope

internal object TopContainerConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            top.linkTo(parent.top)
            end.linkTo(parent.end)
        }
    }
}
