/*
 * Pairs a list of page bitmaps with an optional error message, which is null by default.
 */
package com.galrozo.app

import android.graphics.Bitmap

internal data class PdfLoadResult(
    val pages: List<Bitmap>,
    val errorMessage: String? = null
)
