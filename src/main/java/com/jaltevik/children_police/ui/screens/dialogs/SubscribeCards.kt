/*
 * Lays out the subscribe dialog's plan choices as radio-style rows, in tablet and phone sizes.
 * Each card function passes its fixed option numbers, titles and prices to one private row
 * builder. That builder both reads the caller's MutableIntState to draw the mark and writes to it
 * on a tap. Cards that share one state therefore act as a single group, where choosing any row
 * unchecks all the others. Tablet variants use 16.dp padding, 28.dp marks and 18.sp text, while
 * phone variants use 12.dp, 22.dp and 15.sp.
 */
package com.jaltevik.children_police.ui.screens.dialogs

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltevik.children_police.R

// The plan cards write 1 (yearly), 2 (monthly) or 3 (remove ads) into the dialog's shared option.

@Composable
fun TabletPlanCardContent(selectedOption: MutableIntState, fullYearPrice: String, monthlyPrice: String) {
    Column(Modifier.padding(16.dp)) {
        PlanOption(selectedOption, 1, stringResource(R.string.yearly_subscription), fullYearPrice, 28.dp, 18.sp)
        PlanOption(selectedOption, 2, stringResource(R.string.monthly_subscription), monthlyPrice, 28.dp, 18.sp)
    }
}

@Composable
fun PhonePlanCardContent(selectedOption: MutableIntState, fullYearPrice: String, monthlyPrice: String) {
    Column(Modifier.padding(12.dp)) {
        PlanOption(selectedOption, 1, stringResource(R.string.yearly_subscription), fullYearPrice, 22.dp, 15.sp)
        PlanOption(selectedOption, 2, stringResource(R.string.monthly_subscription), monthlyPrice, 22.dp, 15.sp)
    }
}

@Composable
fun TabletRemoveAdsCardContent(selectedOption: MutableIntState, removeAdsPrice: String) {
    Column(Modifier.padding(16.dp)) {
        PlanOption(selectedOption, 3, stringResource(R.string.remove_ads), removeAdsPrice, 28.dp, 18.sp)
        // The lifetime note sits below the row rather than inside it, so tapping the note does not
        // select option 3.
        Text(stringResource(R.string.lifetime_ad_free), color = Color.White, fontSize = 14.sp)
    }
}

@Composable
fun PhoneRemoveAdsCardContent(selectedOption: MutableIntState, removeAdsPrice: String) {
    Column(Modifier.padding(12.dp)) {
        PlanOption(selectedOption, 3, stringResource(R.string.remove_ads), removeAdsPrice, 22.dp, 15.sp)
        // The phone note is 12.sp, against 14.sp on tablet.
        Text(stringResource(R.string.lifetime_ad_free), color = Color.White, fontSize = 12.sp)
    }
}

/**
 * A row shows as checked only when the shared value equals its option. A value outside 1 to 3,
 * such as an initial 0, leaves every row unchecked.
 */
@Composable
private fun PlanOption(
    selectedOption: MutableIntState,
    option: Int,
    title: String,
    price: String,
    radioSize: Dp,
    fontSize: TextUnit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { selectedOption.intValue = option }
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The mark is an image swap with a null description, so it adds no text for accessibility.
        // The title and price Texts describe the row.
        Image(
            painter = painterResource(if (selectedOption.intValue == option) R.drawable.radio_checked else R.drawable.radio_unchecked),
            contentDescription = null,
            modifier = Modifier.size(radioSize)
        )
        // weight(1f) gives the title all the spare width, which pushes the price to the row's
        // right end.
        Text(title, modifier = Modifier.weight(1f), color = Color.White, fontSize = fontSize, style = MaterialTheme.typography.titleMedium)
        Text(price, color = Color.White, fontSize = fontSize, style = MaterialTheme.typography.titleMedium)
    }
}
