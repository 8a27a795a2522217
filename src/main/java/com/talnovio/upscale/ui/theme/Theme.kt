package com.talnovio.upscale.ui.theme

import androidx.compose.material3.*
import androidx.compose.runtime.*

@Composable
fun MyApplicationTheme(content: @Composable () -> Unit) = MaterialTheme(content = content)
