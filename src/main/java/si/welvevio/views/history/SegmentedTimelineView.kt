/*
 * Draws one day as a horizontal timeline in Compose, with every position given as a fraction of
 * the available width. Hour labels at 06:00, 12:00 and 18:00 are laid over two stacked rows: a
 * 16dp row of clock segments and round clock markers, and a 6dp planned-presence bar. The
 * composable reads the timeline and the current selection from the view model's state flows.
 * Clicks call the view model setters, and the new selection flows back to decide which segment or
 * marker shows a tooltip. Dismissing a tooltip sets the selection to null.
 */
package si.welvevio.views.history

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.github.dalbetix.composetooltip.AnchorEdge
import com.github.dalbetix.composetooltip.EdgePosition
import com.github.dalbetix.composetooltip.Tooltip
import com.github.dalbetix.composetooltip.rememberTooltipStyle
import si.welvevio.R
import si.welvevio.helpers.BuildFlavor
import si.welvevio.models.local.ClockTimeline
import si.welvevio.models.local.Marker
import si.welvevio.models.local.Segment
import si.welvevio.views.common.compose.VerticalSpacer

@Composable
fun SegmentedTimelineView(viewModel: SegmentedTimelineViewModel) {

    // collectAsState recomposes the view whenever the view model emits a new timeline or
    // selection.
    val clockTimeline by viewModel.clockTimeline.collectAsState()

    val selectedSegment by viewModel.selectedSegment.collectAsState()
    val selectedClockingEventId by viewModel.selectedClockingEventId.collectAsState()

    // Starts at zero so all three labels stay transparent until the 06:00 label has been measured
    // once. That width is then reused to centre the 12:00 and 18:00 labels.
    var timeMarkerWidth by remember { mutableStateOf(0.dp) }

    val density = LocalDensity.current

    Box(Modifier.fillMaxWidth()) {

        BoxWithConstraints() {

            // Centres the label on the 6/24 point. For example, with maxWidth 360dp and a 30dp
            // label, 90 - 15 gives an offset of 75dp.
            val posX = maxWidth * 6 / 24 - timeMarkerWidth / 2;
            TimeMarker(
                Modifier
                    .offset(posX, 0.dp)
                    .alpha(if (timeMarkerWidth > 0.dp) 1f else 0f)
                    .onGloballyPositioned { coordinates ->
                        // LayoutCoordinates to Dp
                        timeMarkerWidth = with(density) { coordinates.size.width.toDp() }
                    },
                "06:00"
            )
            TimeMarker(
                Modifier
                    .offset(maxWidth * 12 / 24 - timeMarkerWidth / 2, 0.dp)
                    .alpha(if (timeMarkerWidth > 0.dp) 1f else 0f),
                "12:00"
            )
            TimeMarker(
                Modifier
                    .offset(maxWidth * 18 / 24 - timeMarkerWidth / 2, 0.dp)
                    .alpha(if (timeMarkerWidth > 0.dp) 1f else 0f),
                "18:00"
            )
        }



        // The Column shares the outer Box with the 60dp-tall time markers, so their divider lines
        // run down behind the rows below.
        Column() {

            // Pushes the rows below the hour label text.
            VerticalSpacer(22.dp)
            BoxWithConstraints(
                Modifier
                    .height(16.dp)
            ) {

                // Each segment starts at CenterStart and shifts right by its own start fraction. A
                // segment shows its tooltip when it equals the selected segment.
                clockTimeline?.clockSegments?.forEach { segment ->
                    Segment(
                        Modifier.align(Alignment.CenterStart),
                        segment,
                        selectedSegment == segment,
                        maxWidth,
                        onClick = { viewModel.setSelectedSegment(segment) },
                        onTooltipDismiss = { viewModel.setSelectedSegment(null) })
                }

                // Markers are composed after segments, so they draw on top. Selection here is by
                // marker id, and this view only clears it when a tooltip is dismissed.
                clockTimeline?.clockMarkers?.forEach { marker ->
                    ClockMarker(
                        Modifier.align(Alignment.CenterStart),
                        marker,
                        selectedClockingEventId == marker.id,
                        maxWidth,
                        onTooltipDismiss = { viewModel.setSelectedClockingEventId(null) })
                }
            }

            Spacer(Modifier.height(8.dp))

            BoxWithConstraints(
                Modifier
                    .height(6.dp)
                    .fillMaxWidth()
                    .clickable {
                        // In the AllHours flavor, tapping anywhere on the bar selects the first
                        // planned segment. If there is no list or it is empty, firstOrNull passes
                        // null, which clears the selection.
                        if (BuildFlavor.isAllHours()) {
                            viewModel.setSelectedSegment(
                                clockTimeline?.plannedPresenceSegments?.firstOrNull()
                            )
                        }
                    },
                Alignment.CenterStart
            ) {
                // Full-width background track; the planned segments are painted over it.
                Box(
                    Modifier
                        .height(6.dp)
                        .fillMaxWidth()
                        .background(colorResource(R.color.segmented_timeline_presence_background))
                )

                // No modifier is passed, so each segment relies on the CenterStart content
                // alignment of this BoxWithConstraints. Segments later in the list paint over
                // earlier ones where they overlap.
                clockTimeline?.plannedPresenceSegments?.forEach { segment ->
                    Segment(
                        segment = segment,
                        showTooltip = (selectedSegment == segment),
                        maxWidth = maxWidth,
                        onClick = {
                            if (BuildFlavor.isAllHours()) {
                                viewModel.setSelectedSegment(segment)
                            }
                        },
                        onTooltipDismiss = { viewModel.setSelectedSegment(null) })
                }
            }
        }
    }
}

/**
 * Draws one rounded bar, scaled from fractions to the row's maxWidth. startPosition is
 * force-unwrapped, so a null start throws during composition. When selected and given text, the
 * bar shows a tooltip anchored to its top edge.
 */
@Composable
fun Segment(
    modifier: Modifier = Modifier,
    segment: Segment,
    showTooltip: Boolean,
    maxWidth: Dp,
    onClick: (() -> Unit)? = null,
    onTooltipDismiss: (() -> Unit)? = null,
) {

    Log.d("Compose.MaxWidth", maxWidth.toString())

    // Type 5 is drawn shorter, for example 9.6dp in the 16dp row; every other type fills the row
    // height.
    val segmentHeightRatio = when (segment.typeValue) {
        5 -> 0.6f
        else -> 1f
    }

    val segmentRadius = Dp(2f);
    val startRadius = if (segment.leftEdgeRounded) segmentRadius else Dp(0f);
    val endRadius = if (segment.rightEdgeRounded) segmentRadius else Dp(0f);

    // With maxWidth 360dp, a start of 0.3132 and a width of 0.177, the bar is about 63.7dp wide
    // and offset about 112.8dp. The clip comes before the background so the colour follows the
    // rounded corners. RoundedCornerShape takes topStart, topEnd, bottomEnd, bottomStart, so each
    // flag rounds both corners on its side.
    Box(
        modifier
            .fillMaxHeight(segmentHeightRatio)
            .width(maxWidth * segment.width.toFloat())
            .offset(maxWidth * segment.startPosition!!.toFloat(), 0.dp)
            .clickable { onClick?.invoke() }
            .clip(RoundedCornerShape(startRadius, endRadius, endRadius, startRadius))
            .background(segment.color)
    ) {
        if (showTooltip && segment.tooltipText != null) {

            Tooltip(
                anchorEdge = AnchorEdge.Top,
                tooltipStyle = rememberTooltipStyle(
                    colorResource(R.color.segmented_timeline_tooltip_background),
                    4.dp,
                    13.dp,
                    6.dp,
                    PaddingValues(horizontal = 8.dp, vertical = 4.dp)
                ),
                tipPosition = remember {
                    // Points the tip at the segment's midpoint fraction, start + width / 2.
                    // Because remember has no key, the value is kept until the tooltip leaves
                    // composition.
                    EdgePosition(
                        (segment.startPosition!! + segment.width / 2).toFloat(),
                    )
                },
                margin = 2.dp,
                onDismissRequest = { onTooltipDismiss?.invoke() },
                content = {
                    Text(segment.tooltipText!!, color = Color.White)
                }
            )
        }
    }
}

/**
 * Draws a 7dp circle centred on the marker's position fraction. The selected state swaps the fill
 * and border colours. The caller's modifier is chained last, after the offset, clip and drawing.
 */
@Composable
fun ClockMarker(
    modifier: Modifier,
    marker: Marker,
    showTooltip: Boolean,
    maxWidth: Dp,
    onTooltipDismiss: (() -> Unit)? = null,

    ) {
    Log.d("Compose.MaxWidth", maxWidth.toString())

    // The offset subtracts half the diameter to centre the circle. For example, position 0.5 on
    // 360dp gives 180 - 3.5 = 176.5dp.
    val diameter = Dp(7f);
    Box(
        Modifier
            .height(diameter)
            .width(diameter)
            .offset(
                maxWidth * marker.position!!.toFloat() - diameter / 2,
                0.dp
            )
            .clip(CircleShape)
            .background(colorResource(if (showTooltip) R.color.segmented_timeline_clock_marker_background_selected else R.color.segmented_timeline_clock_marker_background))
            .border(
                1.dp,
                colorResource(if (showTooltip) R.color.segmented_timeline_clock_marker_border_selected else R.color.segmented_timeline_clock_marker_border),
                CircleShape
            )
            .then(modifier)
    ) {

        if (showTooltip && marker.tooltipText != null) {

            Tooltip(
                anchorEdge = AnchorEdge.Top,
                tooltipStyle = rememberTooltipStyle(
                    colorResource(R.color.segmented_timeline_tooltip_background),
                    4.dp,
                    13.dp,
                    6.dp,
                    PaddingValues(horizontal = 8.dp, vertical = 4.dp)
                ),
                tipPosition = remember { EdgePosition(marker.position!!.toFloat()) },
                margin = 2.dp,
                onDismissRequest = { onTooltipDismiss?.invoke() },
                content = {
                    Text(
                        marker.tooltipText!!,
                        color = Color.White,

                        )
                }
            )
        }

    }

}


/**
 * A 60dp column with the label on top and a 1dp divider filling the remaining height beneath it,
 * 4dp apart. The caller's modifier comes first, so its offset and alpha move and fade the whole
 * column.
 */
@Composable
fun TimeMarker(modifier: Modifier, text: String) {

    Column(
        modifier.then(
            Modifier
                .height(60.dp)
        ),

        verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text, fontSize = 9.sp, color = colorResource(R.color.text_dark))
        Box(
            Modifier
                .width(1.dp)
                .fillMaxHeight()
                .background(colorResource(R.color.segmented_timeline_time_divider_background))
        )
    }
}


/**
 * Builds a sample timeline whose positions are fractions of the day, matching the 6/24 steps used
 * for the hour labels.
 */
@Preview(showBackground = true)
@Composable
private fun SegmentedTimelineViewPreview() {
    val viewModel = SegmentedTimelineViewModel()

    val timeline = ClockTimeline();
    val clockSegments = ArrayList<Segment>()
    // Adjacent segments share their boundary values, and only the outer ends of each touching run
    // get rounded edges.
    clockSegments.add(Segment().apply {
        color = Color.Yellow
        startPosition = 0.31319444444444444
        endPosition = 0.49027777777777776
        leftEdgeRounded = true
        rightEdgeRounded = false
    })
    clockSegments.add(Segment().apply {
        color = Color.Green
        startPosition = 0.49027777777777776
        endPosition = 0.5097222222222222
        leftEdgeRounded = false
        rightEdgeRounded = true
    })
    clockSegments.add(Segment().apply {
        color = Color.Blue
        startPosition = 0.5097222222222222
        endPosition = 0.6319444444444444
        leftEdgeRounded = true
        rightEdgeRounded = true
    })
    clockSegments.add(Segment().apply {
        color = Color.Red
        startPosition = 0.6986111111111111
        endPosition = 0.7458333333333333
        leftEdgeRounded = true
        rightEdgeRounded = true
    })
    timeline.clockSegments = clockSegments

    val clockMarkers = ArrayList<Marker>()
    // Each marker sits on a segment boundary; only the final marker sets last to true.
    clockMarkers.add(Marker().apply { position = 0.31319444444444444; last = false })
    clockMarkers.add(Marker().apply { position = 0.49027777777777776; last = false })
    clockMarkers.add(Marker().apply { position = 0.5097222222222222; last = false })
    clockMarkers.add(Marker().apply { position = 0.6319444444444444; last = false })
    clockMarkers.add(Marker().apply { position = 0.6986111111111111; last = false })
    clockMarkers.add(Marker().apply { position = 0.7458333333333333; last = true })
    timeline.clockMarkers = clockMarkers

    val plannedPresenceSegments = ArrayList<Segment>()

    // The second planned segment lies inside the first and is drawn over it.
    plannedPresenceSegments.add(Segment().apply {
        color = Color(0xFF9CD97D)
        startPosition = 0.3
        endPosition = 0.7
    })
    plannedPresenceSegments.add(Segment().apply {
        color = Color(0xFF656696)
        startPosition = 0.35
        endPosition = 0.6
    })
    timeline.plannedPresenceSegments = plannedPresenceSegments

    val shiftStartMarkers = ArrayList<Marker>()

    shiftStartMarkers.add(Marker().apply {
        // 8.0 / 24 is about 0.333, the 08:00 point of the day.
        position = 8.0.div(24)
    })
    timeline.shiftStartMarkers = shiftStartMarkers

    // Loads the sample into the view model so the collected flows hold it when the view first
    // composes.
    viewModel.updateTimeline(timeline)

    MaterialTheme {
        Scaffold() { _ ->
            SegmentedTimelineView(viewModel)
        }
    }
}
