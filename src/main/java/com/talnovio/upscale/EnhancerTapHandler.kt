package com.talnovio.upscale

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

// Shows the original image while the enhanced one is pressed.
internal suspend fun PointerInputScope.handleEnhancerTaps(
  enhancedBitmap: MutableState<Bitmap?>,
  showOriginal: MutableState<Boolean>
) {
  detectTapGestures(onPress = {
      if (enhancedBitmap.value != null) {
        showOriginal.value = true
        // Suspends until the finger lifts or the gesture is cancelled; either way the original is
        // hidden again.
        tryAwaitRelease()
        showOriginal.value = false
      }
    })
}
