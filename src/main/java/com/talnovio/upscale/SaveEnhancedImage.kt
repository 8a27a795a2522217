package com.talnovio.upscale

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun saveEnhancedImage(context: Context, enhancedBitmap: MutableState<Bitmap?>) {
  // Requires an enhanced bitmap; a null value throws before anything is saved.
  val success = ImageProcessor.saveBitmapToGallery(context, enhancedBitmap.value!!)
  val msg = if (success) "Saved to Pictures!" else "Failed to save."
  Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
