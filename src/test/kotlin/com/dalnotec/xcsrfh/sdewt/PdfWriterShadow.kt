/*
 * Gives PdfDocument a bitmap for each page: startPage hands out a Canvas over a new bitmap and
 * records that bitmap. finishPage and close do nothing. writeTo turns the recorded bitmaps, in the
 * order they were started, into image pages of the same size.
 */
package com.dalnotec.xcsrfh.sdewt

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.awt.image.BufferedImage
import java.io.OutputStream

/**
 * Stand-in for the device's PDF writer: Robolectric, the host here, has no native part for
 * android.graphics.pdf.PdfDocument. Each page is drawn on a bitmap of the page's size, and PDFBox
 * writes the pages as images into the file.
 */
@Implements(PdfDocument::class)
class PdfWriterShadow {
    /**
     * Every started page is held here until writeTo runs, in start order.
     */
    private val pages = ArrayList<Bitmap>()

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val bitmap = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888).also { pages.add(it) }
        // Page has no public constructor, so reflection builds one around the bitmap's canvas.
        // Whatever the app draws on the page lands in the recorded bitmap.
        return PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
            .apply { isAccessible = true }.newInstance(Canvas(bitmap), info)
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {}

    @Implementation
    fun writeTo(out: OutputStream) = PDDocument().use { doc ->
        for (b in pages) {
            val pixels = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
            // TYPE_INT_RGB keeps only the colour bits of each ARGB pixel, so transparency does not
            // reach the PDF.
            val image = BufferedImage(b.width, b.height, BufferedImage.TYPE_INT_RGB)
            image.setRGB(0, 0, b.width, b.height, pixels, 0, b.width)
            // The page box is the bitmap's pixel size, so a page info 620 wide gives a PDF page
            // 620 wide.
            val page = PDPage(PDRectangle(b.width.toFloat(), b.height.toFloat()))
            doc.addPage(page)
            // LosslessFactory embeds the pixels without lossy compression. The image is drawn at
            // the origin and fills the page exactly.
            PDPageContentStream(doc, page).use { it.drawImage(LosslessFactory.createFromImage(doc, image), 0f, 0f) }
        }
        doc.save(out)
    }

    @Implementation
    fun close() {}
}
