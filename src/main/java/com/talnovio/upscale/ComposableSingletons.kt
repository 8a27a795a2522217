/*
 * Builds the root user interface once, as stored lambdas: the enhancer screen wrapped in the app
 * theme.
 */
package com.talnovio.upscale

import androidx.compose.runtime.Composable
import com.talnovio.upscale.ui.theme.MyApplicationTheme

internal object ComposableSingletons {
  val enhancerScreenContent: @Composable () -> Unit = {
    EnhancerScreen()
  }

  val themedContent: @Composable () -> Unit = {
    MyApplicationTheme(content = enhancerScreenContent)
  }
}
