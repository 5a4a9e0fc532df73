package com.galrozo.app

import androidx.compose.ui.graphics.Color

/**
 * Price is held as text, not a number.
 */
internal data class ServiceTier(
    val id: String,
    val title: String,
    val subtitle: String,
    val price: String,
    val introduction: String,
    val contents: List<String>,
    val guarantee: String,
    val audience: String,
    val color: Color
)
