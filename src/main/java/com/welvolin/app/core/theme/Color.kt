package com.welvolin.app.core.theme

import androidx.compose.ui.graphics.Color

// The app's dark palette.
val backgroundDark = Color(0xFF0A0D12)
val surfaceDark = Color(0xFF12161D)
val surfaceCard = Color(0xFF1A1F29)
val surfaceVariantDark = Color(0xFF252B38)
val electricCyan = Color(0xFF00F5D4)
val lavenderAccent = Color(0xFFB892FF)
val softWhite = Color(0xFFF5F7FC)
val dimGray = Color(0xFF8E99A8)
val statusSuccess = Color(0xFF4ADE80)
val statusWarning = Color(0xFFFFC857)
val statusError = Color(0xFFFF5C7A)
