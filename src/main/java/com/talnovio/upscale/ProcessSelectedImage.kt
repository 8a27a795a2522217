package com.talnovio.upscale

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun processSelectedImage(
  context: Context,
  selectedUri: MutableState<Uri?>,
  progress: MutableState<Float>,
  isProcessing: MutableState<Boolean>,
  enhancedBitmap: MutableState<Bitmap?>
) {
  // Throws if no image is selected, so callers must set selectedUri first.
  val result = ImageProcessor.enhanceImage(context, selectedUri.value!!) { p ->
      progress.value = p
    }
  // Cleared before the result check so both success and failure end processing.
  isProcessing.value = false
  if (result != null) {
    enhancedBitmap.value = result
  } else {
    Toast.makeText(context, "Failed to process image", Toast.LENGTH_SHORT).show()
  }
}
