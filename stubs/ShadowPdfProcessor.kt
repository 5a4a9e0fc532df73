/*
 * Stand-in for the PDF engine behind PdfRenderer, which can't run under Robolectric. Like the engine it
 * refuses a file that is not a PDF and reads the page count and sizes; it renders nothing.
 */
package com.galrozo.stubs

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.LoadParams
import android.graphics.pdf.PdfProcessor
import android.graphics.pdf.RenderParams
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import java.io.IOException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(PdfProcessor::class)
class ShadowPdfProcessor {
    private var sizes = emptyList<List<Int>>()

    @Implementation
    fun create(descriptor: ParcelFileDescriptor, params: LoadParams?) {
        // Not closed: PdfRenderer owns the descriptor.
        val text = FileInputStream(descriptor.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        if (!text.startsWith("%PDF-")) throw IOException("not a PDF file")
        sizes = text.split("endobj").filter { Regex("/Type\\s*/Page\\b") in it }.map { page ->
            val box = Regex("/MediaBox\\s*\\[([-\\d.\\s]+)]").find(page)?.groupValues?.get(1)?.trim()?.split(Regex("\\s+"))
            box?.map { it.toFloat() }?.let { listOf(it[2] - it[0], it[3] - it[1]).map(Float::toInt) } ?: listOf(595, 842)
        }
    }

    @Implementation fun getNumPages() = sizes.size
    @Implementation fun getPageWidth(index: Int) = sizes[index][0]
    @Implementation fun getPageHeight(index: Int) = sizes[index][1]
    @Implementation fun retainPage(index: Int) {}
    @Implementation fun releasePage(index: Int) {}
    @Implementation fun renderPage(index: Int, bitmap: Bitmap, clip: Rect?, transform: Matrix?, params: RenderParams, forPrinting: Boolean) {}
}
