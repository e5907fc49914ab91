/*
 * Keeps scale, rotation and offset as remembered state, updates them from each transform gesture
 * and applies them through graphicsLayer, so the gestures change only how the image is drawn, not
 * its layout size. The state survives recomposition but starts over when the composable leaves the
 * composition.
 */
package com.jalnoTix.Gqtc.ViewUI

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Shows the painter with pinch zoom and pan; with isRotation, two fingers also turn it.
 */
@Composable
fun ZoomableImage(imagePainter: Painter, modifier: Modifier = Modifier, isRotation: Boolean = false) {
    // Starts at identity: scale 1, no turn and no shift.
    var scale by remember { mutableStateOf(1f) }
    var rotation by remember { mutableStateOf(0f) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    Image(
        painter = imagePainter,
        contentDescription = "media",
        modifier = modifier
            .pointerInput(isRotation) {
                // Each event multiplies the zoom in and adds the pan, with no bounds: pinches of 2
                // then 1.5 give scale 3.
                detectTransformGestures { _, pan, zoom, rotate ->
                    scale *= zoom
                    offset += pan
                    // pointerInput is keyed on isRotation, so a change restarts the detector, but
                    // a rotation gathered earlier stays in the state.
                    if (isRotation) rotation += rotate
                }
            }
            .graphicsLayer(
                scaleX = scale,
                scaleY = scale,
                rotationZ = rotation,
                translationX = offset.x,
                translationY = offset.y
            )
    )
}
