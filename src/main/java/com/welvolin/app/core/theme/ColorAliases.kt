package com.welvolin.app.core.theme

// The lower-case spelling of the palette in Color.kt, kept in a file of its own because on the JVM
// both spellings get the same getter names.
val backgroundDark = BackgroundDark
val surfaceDark = SurfaceDark
val surfaceCard = SurfaceCard
val surfaceVariantDark = SurfaceVariantDark
val electricCyan = ElectricCyan
val lavenderAccent = LavenderAccent
val softWhite = SoftWhite
val dimGray = DimGray
val statusWarning = StatusWarning
val statusError = StatusError
