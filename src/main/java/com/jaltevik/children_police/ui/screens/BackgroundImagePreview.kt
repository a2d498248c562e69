/*
 * Shows a tappable preview of the chosen background image, centred in a full-size box, and any tap
 * on the box calls the image picker callback. When no image URI is given, a bundled placeholder
 * drawable appears instead. It uses the same size, corner rounding and scaling, so the preview
 * keeps its footprint when an image is picked.
 */
package com.jaltevik.children_police.ui.screens

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.jaltevik.children_police.R
import com.jaltevik.children_police.ui.theme.dimens
import com.jaltevik.children_police.utils.isTablet

@Composable
internal fun BackgroundImagePreview(
    onImagePickerClick: () -> Unit,
    selectedImageUri: Uri?,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable {
                onImagePickerClick()
            },
        contentAlignment = Alignment.Center
    ) {
        // The preview size comes from the theme's dimension set, with larger values on tablets,
        // and both branches below reuse the same modifier.
        val previewSize = if (isTablet()) {
            Modifier
                .height(MaterialTheme.dimens.large180)
                .width(MaterialTheme.dimens.large100)
        } else {
            Modifier
                .height(MaterialTheme.dimens.large120)
                .width(MaterialTheme.dimens.paddingBig)
        }
        if (selectedImageUri != null) {
            // Coil loads the image asynchronously from the URI, and FillHeight scales it to the
            // preview height while keeping its aspect ratio.
            AsyncImage(
                model = selectedImageUri,
                contentDescription = "Selected Image",
                modifier = Modifier
                    .then(previewSize)
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(14.dp)),
                contentScale = ContentScale.FillHeight
            )
        } else {
            val painter = painterResource(id = R.drawable.bg_empty)
            Image(
                painter = painter,
                contentDescription = "Gallery Placeholder",
                modifier = Modifier
                    .then(previewSize)
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(14.dp)),
                contentScale = ContentScale.FillHeight
            )
        }
    }
}
