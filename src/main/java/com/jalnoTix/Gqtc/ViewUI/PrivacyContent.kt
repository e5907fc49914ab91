/*
 * Shows a privacy consent card with a title, a paragraph whose bracketed middle part sits inside a
 * tagged link range, and refuse and agree buttons. Taps on the paragraph arrive as character
 * offsets and are passed, together with the annotated text and the caller's isShowPrivacy state,
 * to PrivacyLinkClick. The agree button hands the same state to SaveFirstRunAndHidePrivacy, while
 * the refuse button calls CloseAppAction with no arguments.
 */
package com.jalnoTix.Gqtc.ViewUI

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalnoTix.Gqtc.R

/**
 * The caller owns isShowPrivacy; this composable never reads or writes it and only forwards it to
 * the link and agree handlers.
 */
@Composable
fun PrivacyContent(isShowPrivacy: MutableState<Boolean>){

    // This is built inside the composable because stringResource needs a composition context, and
    // it is not remembered, so it is rebuilt on every recomposition.
    val privacyText = buildAnnotatedString {
        withStyle(
            style = SpanStyle(
                color = Color.Black,
                fontSize = 16.sp,
            )
        ) {
            append(
                stringResource(R.string.tip1)
            )
        }
        // Tagged span that the click handler looks up by offset
        pushStringAnnotation(tag = "item", annotation = "privacy")
        withStyle(
            SpanStyle(
                color = Color.Blue,
                fontSize = 16.sp,
            )
        ) {
            // The tagged range starts here, so if tip1 is 10 characters long, offset 10 is the
            // opening bracket.
            append("《" + stringResource(R.string.tip2) + "》")
        }
        // The annotation pushed above stays open until pop, so this trailing text also lies inside
        // the tagged range.
        withStyle(
            SpanStyle(
                color = Color.Black,
                fontSize = 16.sp,
            )
        ) {
            append(
                stringResource(R.string.tip3)
            )
        }
        pop()
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(15.dp))
            .background(Color.White)
            .padding(15.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            // The heading reuses the tip2 string without brackets, so it matches the link text in
            // the paragraph.
            Text(
                text = stringResource(R.string.tip2),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = 18.sp,
                )
            )
            // ClickableText reports only the tapped character offset, so privacyText is passed
            // along with it to give the handler the annotation ranges.
            ClickableText(
                text = privacyText,
                onClick = { offset ->
                    PrivacyLinkClick(privacyText, isShowPrivacy)(offset)
                }
            )
            Spacer(modifier = Modifier.height(20.dp))
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ){
                // Because border and clickable come before padding, the 10dp top and bottom
                // padding falls inside both the outline and the tap area.
                Text(
                    text = stringResource(R.string.refuse),
                    modifier = Modifier
                        .width(100.dp)
                        .border(1.dp, Color.Black, RoundedCornerShape(10.dp))
                        .clickable {
                            CloseAppAction()
                        }
                        .padding(horizontal = 0.dp, vertical = 10.dp),
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.width(20.dp))
                Text(
                    text = stringResource(R.string.agree1),
                    modifier = Modifier
                        .width(100.dp)
                        .border(1.dp, Color.Black, RoundedCornerShape(10.dp))
                        .clickable {
                            // The call's result is invoked immediately on each tap.
                            SaveFirstRunAndHidePrivacy(isShowPrivacy)()
                        }
                        .padding(horizontal = 0.dp, vertical = 10.dp),
                    textAlign = TextAlign.Center
                )
            }
        }
    }


}
