// Stand-in for compose-ratingbar (com.github.a914-gowtham:compose-ratingbar), which the registry
// does not serve: a small working star rating bar. Tapping star N sets the rating to N.
package com.gowtham.ratingbar

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp

private const val NUM_OF_STARS = 5

/**
 * Five stars; star N shows filled while value >= N. Tapping star N reports N to onValueChange,
 * then to onRatingChanged. Each star carries the test tag "star_N".
 */
@Composable
fun RatingBar(
    value: Float,
    spaceBetween: Dp,
    painterEmpty: Painter,
    painterFilled: Painter,
    onValueChange: (Float) -> Unit,
    onRatingChanged: (Float) -> Unit,
    size: Dp,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(spaceBetween)) {
        for (star in 1..NUM_OF_STARS) {
            Image(
                painter = if (value >= star) painterFilled else painterEmpty,
                contentDescription = null,
                modifier = Modifier
                    .size(size)
                    .testTag("star_$star")
                    .clickable {
                        onValueChange(star.toFloat())
                        onRatingChanged(star.toFloat())
                    }
            )
        }
    }
}
