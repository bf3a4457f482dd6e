/*
 * Prints a PDF that already exists on disk. The path is fixed at construction and both layout and
 * write read that same file, so it has to stay in place until the job ends.
 */
package app.adapter

import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Hands the rendered PDF file to the print framework: layout reports one PDF document, write
 * copies the file to the destination, and result runs when the print job finishes.
 */
class PdfPrintAdapter(
    private val context: Context,
    private val pdfFilePath: String,
    private val result: () -> Unit
) : PrintDocumentAdapter() {

    override fun onLayout(
        oldAttributes: PrintAttributes?, newAttributes: PrintAttributes,
        cancellationSignal: CancellationSignal?, callback: LayoutResultCallback, extras: Bundle?
    ) {
        if (cancellationSignal?.isCanceled == true) {
            // A cancelled layout is reported and nothing else is done.
            callback.onLayoutCancelled()
            return
        }
        // The file's name becomes the print job's document name; no page count is set.
        val info = PrintDocumentInfo.Builder(File(pdfFilePath).name)
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .build()
        // true tells the framework the content changed, so it goes on to request a write.
        callback.onLayoutFinished(info, true)
    }

    override fun onWrite(
        pages: Array<out PageRange>, destination: ParcelFileDescriptor,
        cancellationSignal: CancellationSignal?, callback: WriteResultCallback
    ) {
        try {
            // The whole file is copied whatever pages were asked for, which is why ALL_PAGES is
            // reported.
            FileInputStream(pdfFilePath).use { input ->
                FileOutputStream(destination.fileDescriptor).use { output -> input.copyTo(output) }
            }
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: Exception) {
            // Any failure, such as a missing file, is reported with its message instead of being
            // thrown.
            callback.onWriteFailed(e.message)
        }
    }

    override fun onFinish() {
        super.onFinish()
        // Runs once the framework is done with the adapter, whether the job printed or was
        // cancelled.
        result()
    }
}
