package com.jaltevik.children_police.ui.screens

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.jaltevik.children_police.R

object DynamicTextStyle {
    /**
     * The time prompt, tinted by the chosen call type: green for a good child, red for a bad one.
     */
    fun buildTimeTextPart1(context: Context, type: String): AnnotatedString = buildAnnotatedString {
        withStyle(SpanStyle(color = if (type == "good") Color(0xFF7CFC9A) else Color(0xFFFF8A80))) {
            append(context.getString(R.string.start_call_after))
        }
    }
}
