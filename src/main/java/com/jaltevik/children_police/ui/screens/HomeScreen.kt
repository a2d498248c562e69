/*
 * Builds the home screen: a top row with settings and share icons, a police image with a looping
 * diagonal shine, an optional company ad card, and a start button that clears the call set-up
 * state before navigating to "gender". HomeScreen collects the view model's companyAd state and
 * asks for ads once when it enters composition, then shows CompanyAd whenever that value is
 * non-null. AnimatedDiagonalBrighteningImage feeds an endless float animation into the
 * diagonalBrighteningShader modifier. CompanyAd runs its own endless animation to move a short
 * highlight around a rounded border, and a click opens either a Play Store page or a web address.
 */
package com.jaltevik.children_police.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.jaltevik.children_police.MainViewModel
import com.jaltevik.children_police.R
import com.jaltevik.children_police.data.datasource.remote.api.AppAd
import com.jaltevik.children_police.ui.theme.dimens
import com.jaltevik.children_police.ui.viewmodel.HomeViewModel
import com.jaltevik.children_police.utils.AnalyticsLogger
import com.jaltevik.children_police.utils.FlowData
import com.jaltevik.children_police.utils.isTablet

@Composable
fun HomeScreen(
    navController: NavController,
    mainViewModel: MainViewModel,
    onShareClick: () -> Unit,
    model: HomeViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // collectAsState turns the flow into Compose State, so reading companyAd.value below
    // recomposes the screen when an ad arrives; a null value means no ad card is shown.
    val companyAd = model.companyAd.collectAsState()
    // The Unit key means this effect runs once each time HomeScreen enters composition and not on
    // recompositions, so the open event and the ad request are not repeated per frame.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logOpen("home")
        model.getCompanyAds()
    }

    // Forces left-to-right layout whatever the device locale, so the settings icon stays on the
    // left and the share icon on the right.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(WindowInsets.systemBars.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal).asPaddingValues())
                .padding(bottom = MaterialTheme.dimens.small3)
        ) {
            Row(modifier = Modifier.padding(MaterialTheme.dimens.small3)) {
                Image(
                    painter = painterResource(id = R.drawable.ic_settings),
                    contentDescription = "Settings Icon",
                    modifier = Modifier
                        .size(MaterialTheme.dimens.medium5)
                        .clickable {
                            AnalyticsLogger.logClick("home_settings_open")
                            navController.navigate("settings")
                        }
                )

                // This weighted spacer takes all free width in the row, pushing the share icon to
                // the far edge.
                Spacer(modifier = Modifier.weight(1f))

                Image(
                    painter = painterResource(id = R.drawable.ic_share_home),
                    contentDescription = "Settings Icon",
                    modifier = Modifier
                        .size(MaterialTheme.dimens.medium5)
                        .clickable {
                            AnalyticsLogger.logClick("home_share_click")
                            onShareClick()
                        }
                )
            }
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The three spacers with equal weight 1 split the free vertical space into equal
                // thirds around the image and the ad. The button has no spacer after it, so it
                // sits at the bottom.
                Spacer(modifier = Modifier.weight(1f))
                AnimatedDiagonalBrighteningImage(
                    painter = painterResource(id = R.drawable.ic_police),
                    contentDescription = "Police Icon",
                    imageSize = MaterialTheme.dimens.large280
                )
                Spacer(modifier = Modifier.weight(1f))

                // The ad card is composed only while the collected value is non-null.
                companyAd.value?.let { CompanyAd(context, it) }

                Spacer(modifier = Modifier.weight(1f))
                Image(
                    painter = painterResource(id = R.drawable.btn_start_call),
                    contentDescription = "Police Icon",
                    modifier = Modifier
                            .height(MaterialTheme.dimens.buttonHeight)
                            .width(154.dp)
                            .align(Alignment.CenterHorizontally)
                            .clickable {
                                AnalyticsLogger.logClick("home_start_call")
                                // The invalidate call comes before navigate, so it has run by the
                                // time the gender screen opens. The set-up screens read
                                // mainViewModel, so its selections are cleared as well.
                                FlowData.invalidate()
                                // An empty string clears the chosen gender, and the next call
                                // resets the selections that depend on it.
                                mainViewModel.setSelectedGender("")
                                mainViewModel.resetSelectionAfterGender()
                                navController.navigate("gender")
                            }
                )
            }
        }
    }
}


/**
 * Draws a tappable ad card: the ad image, then a rounded title box with a moving border highlight.
 * The whole card is laid out right to left, so the Row puts the image at the right edge and the
 * title box to its left.
 */
@Composable
fun CompanyAd(context: Context, companyAd: AppAd) {
    val isTablet = isTablet()
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Box(
            modifier = Modifier
                .padding(horizontal = MaterialTheme.dimens.medium2)
                .fillMaxWidth(fraction = if (isTablet) 0.4f else 1f)
                .height(MaterialTheme.dimens.buttonHeight)
                .background(Color.Transparent)
                .clickable {
                    // startActivity throws if no app can handle the intent. The catch logs the
                    // error and swallows it, so a failed click leaves the screen unchanged.
                    try {
                        Firebase.analytics.logEvent("action_click_companyAd", null)
                        // A non-empty appID takes precedence over url. If both are empty, the
                        // click only logs the analytics event.
                        if (companyAd.appID.isNotEmpty()) {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=${companyAd.appID}")
                                )
                            )
                        } else if (companyAd.url.isNotEmpty()) {
                            val url = if (!companyAd.url.startsWith("https://") && !companyAd.url.startsWith("http://")) "https://" + companyAd.url else companyAd.url

                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(url)
                                )
                            )

                        }
                    } catch (e: Exception) {
                        Log.e("MediaDialog", "Failed to open Play Store: ${e.message}")
                        e.printStackTrace()
                    }
                }

        ) {

            val horizontalPadding = if(isTablet) MaterialTheme.dimens.medium2 else 4.dp

            Row(modifier = Modifier.fillMaxSize()
                .padding(horizontal = horizontalPadding),
                verticalAlignment = Alignment.CenterVertically){
                // Coil shows the placeholder while loading, the error image when loading fails,
                // and the fallback when imageURL is null; all three use the same drawable.
                AsyncImage(
                    model = companyAd.imageURL,
                    contentDescription = "Company Ad Image",
                    modifier = Modifier
                        .size(45.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    placeholder = painterResource(R.drawable.ic_call_police),
                    error = painterResource(R.drawable.ic_call_police),
                    fallback = painterResource(R.drawable.ic_call_police),
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Crop
                )

                Spacer(modifier = Modifier.width(6.dp))

                // The Box draws its children in order, so the Canvas highlight is painted first
                // and the background image and title are painted over it.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(MaterialTheme.dimens.medium4 + 12.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    contentAlignment = Alignment.Center
                ) {

                    // The progress runs linearly from 0 to 1 over 7 seconds and then jumps back to
                    // 0, which makes one full lap of the border per cycle.
                    val infiniteTransition = rememberInfiniteTransition(label = "")
                    val animationProgress = infiniteTransition.animateFloat(
                        initialValue = 0f,
                        targetValue = 1f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(durationMillis = 7000, easing = LinearEasing),
                            repeatMode = RepeatMode.Restart
                        ), label = ""
                    )

                    Canvas(modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(8.dp))) {
                        val strokeWidth = 4.dp.toPx()
                        val radius = 16.dp.toPx()
                        val path = Path().apply {
                            addRoundRect(
                                RoundRect(
                                    rect = Rect(0f, 0f, size.width, if(isTablet) size.height - 10 else size.height - 16f),
                                    cornerRadius = CornerRadius(radius)
                                )
                            )
                        }

                        val pathMeasure = PathMeasure().apply {
                            setPath(path, false)
                        }

                        // Example: with a 400 px perimeter the segment is 20 px long. At progress
                        // 0.25 it runs from 100 to 120. At 0.98 the start is 392 and the end wraps
                        // to 12, which is smaller than the start, and getSegment then produces no
                        // segment, so nothing is drawn for that part of the lap.
                        val pathLength = pathMeasure.length
                        val segmentLength = pathLength * 0.05f
                        val startOffset = (animationProgress.value * pathLength).mod(pathLength)
                        val endOffset = (startOffset + segmentLength).mod(pathLength)

                        val segmentPath = Path()
                        // Passing true for startWithMoveTo starts the segment with a moveTo, so it
                        // is a separate piece and not joined to earlier path content.
                        pathMeasure.getSegment(startOffset, endOffset, segmentPath, true)

                        // ** Draw the moving highlight segment **
                        drawPath(
                            path = segmentPath,
                            color = Color.White.copy(alpha = 0.1f),
                            style = Stroke(
                                width = strokeWidth,
                                cap = StrokeCap.Round,
                                pathEffect = PathEffect.cornerPathEffect(radius = 16.dp.toPx()),
                            ),
                            blendMode = BlendMode.Plus
                        )

                        val hairlinePath = Path()
                        pathMeasure.getSegment(startOffset, endOffset, hairlinePath, true)

                        // ** Draw the same segment as a hairline **
                        drawPath(
                            path = hairlinePath,
                            color = Color.White.copy(alpha = 0.1f),
                            style = Stroke(
                                width = strokeWidth * 0,
                                cap = StrokeCap.Round,
                                pathEffect = PathEffect.cornerPathEffect(radius = 16.dp.toPx()),
                            ),
                            blendMode = BlendMode.Plus
                        )
                    }

                    // FillBounds stretches the drawable to the exact box size, ignoring its aspect
                    // ratio.
                    Image(
                        painter = painterResource(id = R.drawable.option_bg),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight(),
                        contentScale = ContentScale.FillBounds
                    )

                    // Drawn last, so the title sits above both the highlight and the background
                    // image. The shadow offset and blur are in pixels.
                    Text(
                        text = companyAd.title,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp)
                            .padding(bottom = 4.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.labelMedium
                            .copy(
                                fontSize = 12.sp,
                                shadow = Shadow(
                                    color = Color.Black,
                                    offset = Offset(2f, 2f),
                                    blurRadius = 4f
                                )
                            )
                    )
                }
            }
        }
    }
}

/**
 * Draws the content, then draws it again in an offscreen layer and paints a gradient band over
 * that copy using SrcIn. The band shows only where the content has pixels, and the layer is then
 * blended over the first draw, so transparent parts of the image stay unlit.
 */
fun Modifier.diagonalBrighteningShader(animationProgress: Float): Modifier {
    return this.drawWithContent {
        drawContent() // Draw the original content

        // Create a gradient shader that moves diagonally
        val canvas = drawContext.canvas
        val width = size.width
        val height = size.height
        // The inset is in raw pixels, not dp.
        val padding = 16f

        // Calculate diagonal progress (from top-left to bottom-right, then repeat)
        val diagonalProgress = animationProgress * (maxOf(width, height) * 1.2f) // Extend beyond corners

        // Create diagonal gradient that moves across
        val start = diagonalProgress + padding

        // The colour stops keep the band transparent outside the 40% to 60% range of the line, so
        // only a narrow bright stripe is visible.
        val shader = LinearGradientShader(
            from = Offset(start, start),
            to = Offset(width - padding + diagonalProgress, diagonalProgress + height - padding),
            colors = listOf(
                Color.Transparent,
                Color.White.copy(alpha = 0.7f),
                Color.Transparent
            ),
            colorStops = listOf(0.4f, 0.5f, 0.6f)
        )

        val paint = Paint().apply {
            // SrcIn keeps the gradient only where the layer already holds the redrawn content,
            // using the image's alpha as a mask.
            blendMode = BlendMode.SrcIn
            asFrameworkPaint().shader = shader
        }

        // Save the current canvas state
        canvas.saveLayer(Rect(0f, 0f, width, height), Paint())

        // Draw the content (our image)
        drawContent()

        // Draw the gradient with the image as mask
        canvas.drawRect(Rect(0f, 0f, width, height), paint)

        // Restore canvas to its previous state
        canvas.restore()
    }
}

/**
 * Shows an image at a fixed size with a shine band that crosses it diagonally every 4 seconds. The
 * progress runs linearly from -0.5 to 0.5 and then restarts.
 */
@Composable
fun AnimatedDiagonalBrighteningImage(
    painter: Painter,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    imageSize: Dp
) {
    val size = remember { mutableStateOf(IntSize.Zero) }
    val infiniteTransition = rememberInfiniteTransition(label = "")
    val animationProgress = infiniteTransition.animateFloat(
        initialValue = -0.5f,
        targetValue = 0.5f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 4000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ), label = ""
    )

    // Reading animationProgress.value here recomposes the Image on every animation frame. The
    // shader modifier comes after size, so the gradient rectangle covers exactly the imageSize
    // bounds.
    Image(
        painter = painter,
        contentDescription = contentDescription,
        modifier = modifier
            .size(imageSize)
            .onSizeChanged { newSize -> size.value = newSize }
            .diagonalBrighteningShader(animationProgress.value),
        contentScale = ContentScale.Fit
    )
}
