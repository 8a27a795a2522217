/*
 * Lets the user pick an image, double its size, compare it with the original by pressing, and save
 * the result as a PNG to the gallery. EnhancerScreen holds all state in Compose state objects and
 * passes them to the top-level suspend functions, which write results back into them.
 * ImageProcessor does the decoding, scaling and storage work on the IO dispatcher. A pick sets the
 * URI and clears any earlier result. Enhance marks processing before launching, and
 * processSelectedImage clears it. Save stays disabled until an enhanced bitmap exists.
 */
package com.talnovio.upscale

import android.content.*
import android.graphics.*
import android.net.Uri
import android.provider.MediaStore.Images.Media
import android.widget.Toast
import androidx.activity.compose.*
import androidx.activity.result.contract.ActivityResultContracts.GetContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.*
import androidx.compose.ui.input.pointer.*
import androidx.compose.ui.platform.*
import androidx.compose.ui.res.*
import kotlinx.coroutines.*

@Composable
fun EnhancerScreen() {
  val context = LocalContext.current
  val scope = rememberCoroutineScope()
  // Null until the picker returns an image; a cancelled pick leaves the current selection as it
  // is.
  val selectedUri = remember { mutableStateOf<Uri?>(null) }
  val progress = remember { mutableStateOf(0f) }
  val isProcessing = remember { mutableStateOf(false) }
  val enhancedBitmap = remember { mutableStateOf<Bitmap?>(null) }
  val showOriginal = remember { mutableStateOf(false) }
  val picker = rememberLauncherForActivityResult(GetContent()) { uri ->
    uri?.let {
      selectedUri.value = it
      // Clearing the old result hides it and disables Save, so the result of one image is never
      // shown or saved with another.
      enhancedBitmap.value = null
    }
  }
  // Decoding runs again only when the URI changes, not on every recomposition. A failed decode
  // gives null, so no image is drawn.
  val original = remember(selectedUri.value) { selectedUri.value?.let { decodePicture(context, it) } }
  Column(Modifier.safeDrawingPadding()) {
    Button({ picker.launch("image/*") }) { Text("Pick") }
    Button({
      // Set synchronously, before the coroutine starts, so the button is disabled at once and a
      // second tap can't start a parallel run.
      isProcessing.value = true
      scope.launch { processSelectedImage(context, selectedUri, progress, isProcessing, enhancedBitmap) }
    }, enabled = selectedUri.value != null && !isProcessing.value) {
      Icon(painterResource(R.drawable.ic_liquid_star), null)
      Text("Enhance")
    }
    Button({ scope.launch { saveEnhancedImage(context, enhancedBitmap) } }, enabled = enhancedBitmap.value != null) {
      Text("Save")
    }
    if (isProcessing.value) LinearProgressIndicator({ progress.value })
    // While showOriginal is true, enhanced becomes null, so the same Image falls back to the
    // original bitmap and its label.
    val enhanced = enhancedBitmap.value.takeUnless { showOriginal.value }
    // One Image for both, so a press goes on while they swap.
    (enhanced ?: original)?.let {
      Image(it.asImageBitmap(), if (enhanced == null) "Original" else "Enhanced",
        Modifier.pointerInput(Unit) { handleEnhancerTaps(enhancedBitmap, showOriginal) })
    }
  }
}

/**
 * Gives null both when the stream can't be opened and when any exception is thrown during
 * decoding.
 */
internal fun decodePicture(context: Context, uri: Uri) =
  runCatching { context.contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream) }.getOrNull()

object ImageProcessor {
  // Progress is reported as 0, then 0.5 after decoding, then 1 after scaling. Returns null only if
  // decoding fails. For example, a 100×60 image becomes a filtered 200×120 bitmap.
  suspend fun enhanceImage(context: Context, uri: Uri, onProgress: (Float) -> Unit) = withContext(Dispatchers.IO) {
    onProgress(0f)
    decodePicture(context, uri)?.let {
      onProgress(.5f)
      Bitmap.createScaledBitmap(it, it.width * 2, it.height * 2, true).also { onProgress(1f) }
    }
  }

  // Every save uses the same display name. A null insert URI or stream throws inside runCatching,
  // so it becomes false, as does any other exception. Otherwise the result is what compress
  // returns.
  suspend fun saveBitmapToGallery(context: Context, bitmap: Bitmap) = withContext(Dispatchers.IO) {
    val values = ContentValues().apply { put(Media.DISPLAY_NAME, "upscale.png") }
    runCatching {
      context.contentResolver.run { openOutputStream(insert(Media.EXTERNAL_CONTENT_URI, values)!!)!! }
        .use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.getOrDefault(false)
  }
}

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
  // A null result means the image could not be decoded.
  if (result != null) {
    enhancedBitmap.value = result
  } else {
    Toast.makeText(context, "Failed to process image", Toast.LENGTH_SHORT).show()
  }
}

internal suspend fun saveEnhancedImage(context: Context, enhancedBitmap: MutableState<Bitmap?>) {
  // Requires an enhanced bitmap; a null value throws before anything is saved.
  val success = ImageProcessor.saveBitmapToGallery(context, enhancedBitmap.value!!)
  val msg = if (success) "Saved to Pictures!" else "Failed to save."
  Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
