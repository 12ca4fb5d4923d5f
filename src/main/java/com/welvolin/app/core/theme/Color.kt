package com.welvolin.app.core.theme

import androidx.compose.ui.graphics.Color

// The app's dark palette. Some screens use these names, others the lower-case ones in
// ColorAliases.kt, which name the same colours.
val BackgroundDark = Color(0xFF0A0D12)
val SurfaceDark = Color(0xFF12161D)
val SurfaceCard = Color(0xFF1A1F29)
val SurfaceVariantDark = Color(0xFF252B38)
val ElectricCyan = Color(0xFF00F5D4)
val LavenderAccent = Color(0xFFB892FF)
val SoftWhite = Color(0xFFF5F7FC)
val DimGray = Color(0xFF8E99A8)
val StatusSuccess = Color(0xFF4ADE80)
val StatusWarning = Color(0xFFFFC857)
val StatusError = Color(0xFFFF5C7A)
