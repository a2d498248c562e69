/*
 * Shows a full-screen paywall dialog where the user picks a yearly or monthly subscription or a
 * one-time remove-ads purchase, then starts the billing flow for that choice. SubscribeDialog logs
 * an open event and asks BillingViewModel to query product details. It reads localized prices from
 * the model's productDetails flow and shows fixed fallback strings until those prices arrive. The
 * chosen plan lives in one MutableIntState, which is shared by the plan card contents and by the
 * two purchase helpers at the bottom. Those helpers check connectivity before passing the choice
 * to the view model, and a finished purchase comes back through purchaseCompleted and is forwarded
 * to onPurchaseSuccess.
 */
package com.jaltevik.children_police.ui.screens.dialogs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.jaltevik.children_police.R
import com.jaltevik.children_police.ui.theme.dimens
import com.jaltevik.children_police.ui.viewmodel.BillingViewModel
import com.jaltevik.children_police.utils.SubscriptionType
import com.jaltevik.children_police.utils.ToastType
import com.jaltevik.children_police.utils.isNetworkAvailable
import com.jaltevik.children_police.utils.isTablet

/**
 * The model defaults to a Hilt-provided BillingViewModel scoped to the nearest
 * ViewModelStoreOwner. src is used only as the "source" value of the open analytics event.
 * activity is passed straight through to startConnectionAndPurchase, which needs an Activity to
 * launch the purchase. Back press, an outside tap and the back icon all end in onRemindLaterClick.
 */
@Composable
fun SubscribeDialog(
    model: BillingViewModel = hiltViewModel(),
    src: String,
    activity: Activity,
    onPurchaseSuccess: () -> Unit,
    onRemindLaterClick: () -> Unit,
) {
    // A Unit key makes this effect run once when the dialog enters composition and never on
    // recomposition, so one "Open" event is logged each time the dialog is shown.
    LaunchedEffect(Unit) {
        val bundle = Bundle()
        bundle.putString("page", "subscribe")
        bundle.putString("source", src)
        Firebase.analytics.logEvent("Open", bundle)
    }

    // This flag turns true when a purchase is tried while offline, and the toast's dismiss
    // callback turns it back to false. remember keeps it across recompositions, but only while the
    // dialog stays in composition.
    val isNetworkToastDialog = remember { mutableStateOf(false) }
    // The selection starts at 0, meaning nothing is selected. A tap on the subscribe button before
    // any plan is chosen does nothing while online, because the purchase helpers return early on
    // 0.
    val selectedOption = remember { mutableIntStateOf(0) }
    val context = LocalContext.current

    // collectAsState recomposes the dialog each time the view model publishes a new product map.
    // Until the query launched below returns, the lookups that follow find no entry and every
    // price falls back to its literal.
    val productDetails by model.productDetails.collectAsState()
    val yearlyProduct = productDetails[SubscriptionType.YEARLY]
    val fullYearPrice = yearlyProduct?.subscriptionOfferDetails
        ?.firstOrNull()?.pricingPhases?.pricingPhaseList
        ?.firstOrNull()?.formattedPrice
        ?.replace('\u00A0', ' ') ?: "JOD12.750"

    // The monthly price uses the same chain: first offer, then first pricing phase, with the same
    // space replacement and its own fallback literal when any step is missing.
    val monthlyProduct = productDetails[SubscriptionType.MONTHLY]
    val monthlyPrice = monthlyProduct?.subscriptionOfferDetails?.firstOrNull()
        ?.pricingPhases?.pricingPhaseList
        ?.firstOrNull()?.formattedPrice
        ?.replace('\u00A0', ' ') ?: "JOD2.100"

    // Remove ads is read from oneTimePurchaseOfferDetails rather than from subscription offers. If
    // the product is absent or has no one-time offer, the price falls back to the literal.
    val removeAdsProduct = productDetails[SubscriptionType.REMOVE_ADS]
    val removeAdsPrice = removeAdsProduct?.oneTimePurchaseOfferDetails?.formattedPrice
        ?.replace('\u00A0', ' ') ?: "JOD3.550"

    // The constant key runs the product query once per dialog display. Its results reach the UI
    // only through the productDetails flow collected above.
    LaunchedEffect(true) {
        model.queryProductDetails()
    }

    // collect suspends for as long as the dialog is in composition and calls onPurchaseSuccess for
    // every emission. The collection is cancelled when the dialog leaves composition.
    LaunchedEffect(Unit) {
        model.purchaseCompleted.collect {
            onPurchaseSuccess()
        }
    }

    // onDismissRequest covers both back press and outside tap, because both are enabled in the
    // properties below. usePlatformDefaultWidth = false lets the Box fill the whole dialog window
    // instead of the platform's default dialog width.
    Dialog(
        onDismissRequest = onRemindLaterClick,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false
        ),
        content = {
            Box(
                modifier = Modifier.fillMaxSize()
            ) {
                // The background is the first child of the Box, so everything after it draws on
                // top. FillBounds stretches the image to the box size without keeping its aspect
                // ratio.
                Image(
                    painter = painterResource(id = R.drawable.bg_all),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
                // systemBarsPadding keeps the content column clear of the system bar insets. The
                // background image above has no such padding.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .systemBarsPadding(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(32.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The back icon logs a "Subscribe" event with status "back" before calling
                        // onRemindLaterClick. This event is the only difference between the icon
                        // and a back press or outside tap, neither of which logs anything.
                        Image(
                            painter = painterResource(id = R.drawable.ic_back),
                            contentDescription = "Back Icon",
                            modifier = Modifier
                                .size(40.dp)
                                .clickable {
                                    val bundle = Bundle()
                                    bundle.putString("status", "back")
                                    Firebase.analytics.logEvent("Subscribe", bundle)
                                    onRemindLaterClick()
                                }
                        )
                        // weight(1f) gives the title box all the width the icon and the spacer
                        // leave over.
                        Box(
                            modifier = Modifier.weight(1f),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(id = R.string.premium_version),
                                color = Color.White,
                                fontSize = 24.sp,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.headlineMedium
                            )
                        }
                        // This spacer is as wide as the 40dp back icon, so the title stays centred
                        // across the full row instead of being shifted right by the icon.
                        Spacer(modifier = Modifier.size(40.dp))
                    }

                    // isTablet() chooses between a two-column layout and a single-column layout.
                    // Both branches share selectedOption, the three price strings and the same
                    // kind of purchase call.
                    if (isTablet()) {
                        Row(
                            verticalAlignment = Alignment.Top
                        ) {
                            // The left half holds the two plan cards and the subscribe button. The
                            // right half holds the artwork and the marketing text.
                            Column(
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(horizontal = 38.dp),
                                horizontalAlignment = Alignment.Start
                            ) {
                                Card(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .border(
                                            width = 2.dp,
                                            color = Color.White.copy(alpha = 0.3f),
                                            shape = RoundedCornerShape(16.dp)
                                        ),
                                    shape = RoundedCornerShape(16.dp),
                                    colors = CardDefaults.cardColors(
                                        containerColor = Color.White.copy(alpha = 0.1f)
                                    )
                                ) {
                                    // The tablet plan card gets the shared selection state plus
                                    // both subscription prices, so what it shows follows the
                                    // current product details.
                                    TabletPlanCardContent(selectedOption, fullYearPrice, monthlyPrice)
                                }

                                Spacer(modifier = Modifier.height(24.dp))

                                Card(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .border(
                                            width = 2.dp,
                                            color = Color.White.copy(alpha = 0.3f),
                                            shape = RoundedCornerShape(16.dp)
                                        ),
                                    shape = RoundedCornerShape(16.dp),
                                    colors = CardDefaults.cardColors(
                                        containerColor = Color.White.copy(alpha = 0.1f)
                                    )
                                ) {
                                    // The remove-ads card gets the same selection state, so both
                                    // cards work from one selected value rather than separate
                                    // ones.
                                    TabletRemoveAdsCardContent(selectedOption, removeAdsPrice)
                                }

                                Spacer(modifier = Modifier.height(16.dp))

                                // The subscribe button is a clickable image. It has no enabled
                                // state, so its click always reaches the purchase helper, which
                                // then decides from the selection and connectivity.
                                Image(
                                    painter = painterResource(id = R.drawable.btn_subs),
                                    contentDescription = "Police Icon",
                                    modifier = Modifier
                                        .height(65.dp)
                                        .width(150.dp)
                                        .align(Alignment.CenterHorizontally)
                                        .clickable {
                                            // The state objects themselves are passed instead of
                                            // their values. The helper reads the selection current
                                            // at tap time and can raise the offline toast flag.
                                            startPurchaseTablet(
                                                context = context,
                                                selectedOption = selectedOption,
                                                model = model,
                                                activity = activity,
                                                isNetworkToastDialog = isNetworkToastDialog
                                            )
                                        }
                                )
                            }
                            Spacer(modifier = Modifier.width(32.dp))

                            // This column is text and artwork only and has no click handlers.
                            Column(
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(end = 40.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Image(
                                    painter = painterResource(id = R.drawable.ic_police),
                                    contentDescription = "Police Icon",
                                    modifier = Modifier.size(MaterialTheme.dimens.large180)
                                )

                                Spacer(modifier = Modifier.height(16.dp))

                                Text(
                                    text = stringResource(id = R.string.activate_full_features_linebreak),
                                    color = Color(0xFFFFBE3B),
                                    textAlign = TextAlign.Center,
                                    style = MaterialTheme.typography.headlineMedium.copy(fontSize = 26.sp)
                                )

                                Spacer(modifier = Modifier.height(16.dp))

                                Text(
                                    text = stringResource(id = R.string.subscribe_marketing_copy),
                                    color = Color.White,
                                    textAlign = TextAlign.Center,
                                    style = MaterialTheme.typography.headlineMedium.copy(fontSize = 22.sp)
                                )
                            }
                        }
                        // This weighted spacer and the weighted spacer after the if/else split the
                        // leftover column height equally. As a result, the footer sits halfway
                        // through the free space rather than against the bottom edge.
                        Spacer(modifier = Modifier.weight(1f))
                        Text(
                            text = stringResource(id = R.string.more_info_visit_website),
                            color = Color(0xFF8C8C94),
                            fontSize = 18.sp,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.headlineMedium,
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // The footer row centres the two policy links side by side. Their end and
                        // start paddings put 16dp between them.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top
                        ) {
                            // clickable comes before padding in the chain, so the touch target
                            // includes the 8dp padding. If no app can handle ACTION_VIEW,
                            // startActivity throws and the catch block stops the crash. In that
                            // case the analytics event after it is skipped, so "privacy_link" is
                            // only logged once the activity has started.
                            Text(
                                text = stringResource(id = R.string.privacy_policy),
                                modifier = Modifier
                                    .clickable {
                                        try {
                                            context.startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("https://publisher.example/policies/kidspolice/privacy/")
                                                )
                                            )
                                            val bundle = Bundle()
                                            bundle.putString("action", "privacy_link")
                                            Firebase.analytics.logEvent("Click", bundle)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                    .padding(end = 8.dp),
                                color = Color(0xFFFFBE3B),
                                fontSize = 15.sp,
                                style = MaterialTheme.typography.headlineMedium,
                            )
                            // This works like the privacy link: the touch target includes the
                            // start padding, and "terms_link" is logged only if startActivity
                            // returns without throwing.
                            Text(
                                text = stringResource(id = R.string.terms_of_use),
                                modifier = Modifier
                                    .clickable {
                                        try {
                                            context.startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("https://publisher.example/policies/kidspolice/terms/")
                                                )
                                            )
                                            val bundle = Bundle()
                                            bundle.putString("action", "terms_link")
                                            Firebase.analytics.logEvent("Click", bundle)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                    .padding(start = 8.dp),
                                color = Color(0xFFFFBE3B),
                                fontSize = 15.sp,
                                style = MaterialTheme.typography.headlineMedium,
                            )
                        }
                    } else {
                        // The phone branch stacks everything in one column. It uses the
                        // non-linebreak title string and a smaller 20sp size.
                        Text(
                            text = stringResource(id = R.string.activate_full_features),
                            color = Color(0xFFFFBE3B),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.headlineMedium.copy(fontSize = 20.sp)
                        )

                        Spacer(modifier = Modifier.height(24.dp))

                        // Padding comes before border in the modifier chain, so the border is
                        // drawn around the inset card and not at the screen edge. The card shape
                        // and border shape are both 16dp so their corners match.
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp)
                                .border(
                                    width = 2.dp,
                                    color = Color.White.copy(alpha = 0.3f),
                                    shape = RoundedCornerShape(16.dp)
                                ),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = Color.White.copy(alpha = 0.1f)
                            )
                        ) {
                            // The phone plan card gets the same shared selection state and prices
                            // as the tablet one.
                            PhonePlanCardContent(selectedOption, fullYearPrice, monthlyPrice)
                        }

                        Spacer(modifier = Modifier.height(16.dp))

                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp)
                                .border(
                                    width = 2.dp,
                                    color = Color.White.copy(alpha = 0.3f),
                                    shape = RoundedCornerShape(16.dp)
                                ),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = Color.White.copy(alpha = 0.1f)
                            )
                        ) {
                            // The phone remove-ads card shares selectedOption with the plan card
                            // above, so choosing in either card changes the one value the purchase
                            // reads.
                            PhoneRemoveAdsCardContent(selectedOption, removeAdsPrice)
                        }
                        Spacer(modifier = Modifier.height(16.dp))
                        Image(
                            painter = painterResource(id = R.drawable.btn_subs),
                            contentDescription = "Police Icon",
                            modifier = Modifier
                                .height(65.dp)
                                .width(150.dp)
                                .align(Alignment.CenterHorizontally)
                                .clickable {
                                    // The arguments are passed positionally in the same order as
                                    // the named arguments on the tablet path.
                                    startPurchasePhone(context, selectedOption, model, activity, isNetworkToastDialog)
                                }
                        )
                        // As in the tablet branch, this spacer shares leftover height equally with
                        // the spacer after the if/else.
                        Spacer(modifier = Modifier.weight(1f))
                        Text(
                            text = stringResource(id = R.string.more_info_visit_website),
                            color = Color(0xFF8C8C94),
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.headlineMedium,
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top
                        ) {
                            // This matches the tablet privacy link but uses 14sp text. The event
                            // is again logged only after startActivity succeeds.
                            Text(
                                text = stringResource(id = R.string.privacy_policy),
                                modifier = Modifier
                                    .clickable {
                                        try {
                                            context.startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("https://publisher.example/policies/kidspolice/privacy/")
                                                )
                                            )
                                            val bundle = Bundle()
                                            bundle.putString("action", "privacy_link")
                                            Firebase.analytics.logEvent("Click", bundle)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                    .padding(end = 8.dp),
                                color = Color(0xFFFFBE3B),
                                fontSize = 14.sp,
                                style = MaterialTheme.typography.headlineMedium,
                            )
                            // This matches the tablet terms link at 14sp. Exceptions from
                            // startActivity are printed and swallowed.
                            Text(
                                text = stringResource(id = R.string.terms_of_use),
                                modifier = Modifier
                                    .clickable {
                                        try {
                                            context.startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("https://publisher.example/policies/kidspolice/terms/")
                                                )
                                            )
                                            val bundle = Bundle()
                                            bundle.putString("action", "terms_link")
                                            Firebase.analytics.logEvent("Click", bundle)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                    .padding(start = 8.dp),
                                color = Color(0xFFFFBE3B),
                                fontSize = 14.sp,
                                style = MaterialTheme.typography.headlineMedium,
                            )
                        }
                    }
                    // This spacer comes after both branches, so it pairs with whichever branch's
                    // weighted spacer was composed.
                    Spacer(modifier = Modifier.weight(1f))
                    // The toast is composed inside the column only while the flag is true. Its
                    // dismiss callback clears the flag, so a later offline tap can show it again.
                    if (isNetworkToastDialog.value) {
                        ToastDialog(
                            type = ToastType.WARNING.value,
                            title = stringResource(id = R.string.no_internet_connection),
                            message = stringResource(id = R.string.check_internet_try_again)
                        ) {
                            isNetworkToastDialog.value = false
                        }
                    }
                }
            }
        }
    )
}

// Selected option: 0 = nothing selected, 1 = yearly, 2 = monthly, 3 = remove ads.
private fun startPurchaseTablet(context: Context, selectedOption: MutableIntState, model: BillingViewModel, activity: Activity, isNetworkToastDialog: MutableState<Boolean>) {
    // Connectivity is checked before the selection. For example, with nothing selected and no
    // network, the toast still appears. With nothing selected and the network up, the function
    // returns without doing anything.
    if (isNetworkAvailable(context)) {
        when (selectedOption.intValue) {
            // A selection of 0 exits without starting billing. The when has no else branch, so any
            // value above 3 also falls through without any call.
            0 -> return
            // For each selection from 1 to 3, a SubscriptionType is passed to
            // startConnectionAndPurchase. For example, selection 2 starts the MONTHLY purchase.
            1 -> model.startConnectionAndPurchase(activity, SubscriptionType.YEARLY)
            2 -> model.startConnectionAndPurchase(activity, SubscriptionType.MONTHLY)
            3 -> model.startConnectionAndPurchase(activity, SubscriptionType.REMOVE_ADS)
        }
    } else {
        // When offline, only the flag is set and the view model is not called, so no billing
        // connection is attempted.
        isNetworkToastDialog.value = true
    }
}

/**
 * The branches match startPurchaseTablet exactly: the network check first, 0 returns, 1 to 3 map
 * to YEARLY, MONTHLY and REMOVE_ADS, and offline sets the toast flag.
 */
private fun startPurchasePhone(context: Context, selectedOption: MutableIntState, model: BillingViewModel, activity: Activity, isNetworkToastDialog: MutableState<Boolean>) {
    if (isNetworkAvailable(context)) {
        when (selectedOption.intValue) {
            // If nothing is selected, the function returns here and no purchase starts.
            0 -> return
            1 -> model.startConnectionAndPurchase(activity, SubscriptionType.YEARLY)
            2 -> model.startConnectionAndPurchase(activity, SubscriptionType.MONTHLY)
            3 -> model.startConnectionAndPurchase(activity, SubscriptionType.REMOVE_ADS)
        }
    } else {
        // Setting this shared flag is the only visible response to an offline tap on the phone
        // layout.
        isNetworkToastDialog.value = true
    }
}
