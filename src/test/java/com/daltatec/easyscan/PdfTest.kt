/*
 * Robolectric tests for the PDF creation screen. They store pages the way the app stores a scan,
 * open the screen through its static starter, and follow save, share and print through sheets,
 * pickers and the acknowledgement screen. Two shadows replace platform parts: PdfWriter draws
 * PdfDocument pages onto bitmaps and writes a minimal image-only PDF, and PrintCapture keeps the
 * arguments of print calls in static fields. Much of the work ends on other threads, so idleUntil
 * polls the main looper until an activity or result appears, and next builds that activity from
 * the captured intent. The checks read preview pixels, acknowledgement rows and the page count of
 * written PDFs.
 */
package com.daltatec.easyscan

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.print.*
import android.provider.MediaStore
import android.view.View
import android.widget.*
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.adapter.PDFCreatePageAdapter
import app.camera.PdfSaveDialog
import app.files.PageHelper
import app.scan.PrefsManager
import app.scan.ScanStorage
import app.storage.Document
import com.codemybrainsout.ratingdialog.RatingDialog
import com.daltatec.easyscan.activity.AcknowledgeActivity
import com.daltatec.easyscan.activity.PDFCreateActivity
import com.daltatec.easyscan.activity.PDFCreateActivity.Companion.ActionType
import com.daltatec.easyscan.db.AppDatabase
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.util.zip.DeflaterOutputStream

/** JOBS.md J17-J21: the PDF screen, save, share, print and the acknowledgement. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PdfTest.PrintCapture::class, PdfTest.PdfWriter::class])
class PdfTest {
    /**
     * Gives files, resources and the shadow that records the activities started in the app.
     */
    private val app = ApplicationProvider.getApplicationContext<AppSingleTon>()

    /** The screen the app's launchers are called from. */
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /** Host: Robolectric creates Picasso's provider lazily, and FileProvider caches a former test's dirs. */
    @Before
    fun host() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    /** Robolectric has no native PDF writer: pages draw on bitmaps, written as a plain PDF of images. */
    @Implements(PdfDocument::class)
    class PdfWriter {
        /**
         * One bitmap per started page, in order; writeTo emits them as PDF pages in that same
         * order.
         */
        private val pages = mutableListOf<Bitmap>()

        @Implementation
        fun __constructor__() {}

        @Implementation
        fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
            // The returned Page wraps a Canvas over the new bitmap, so whatever the app draws on
            // the page's canvas lands in that bitmap. The Page constructor is reached by
            // reflection.
            val bitmap = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888).also { pages += it }
            return ReflectionHelpers.callConstructor(PdfDocument.Page::class.java,
                ClassParameter.from(Canvas::class.java, Canvas(bitmap)), ClassParameter.from(PdfDocument.PageInfo::class.java, info))
        }

        @Implementation
        fun finishPage(page: PdfDocument.Page) {}

        @Implementation
        fun close() {}

        @Implementation
        fun writeTo(out: OutputStream) {
            val buf = ByteArrayOutputStream()
            val offsets = mutableListOf<Int>()
            // Object numbers follow the call order starting at 1: the offset is recorded before
            // writing, and the new list size becomes the object's number.
            fun obj(vararg parts: Any) {
                offsets += buf.size()
                buf.write("${offsets.size} 0 obj\n".toByteArray())
                parts.forEach { buf.write(if (it is ByteArray) it else it.toString().toByteArray()) }
                buf.write("\nendobj\n".toByteArray())
            }
            buf.write("%PDF-1.4\n".toByteArray())
            // Object 1 is the catalog and object 2 the page tree. Page i then uses 3+3i for the
            // page, 4+3i for its content stream and 5+3i for its image, so the second page takes
            // objects 6, 7 and 8.
            obj("<< /Type /Catalog /Pages 2 0 R >>")
            obj("<< /Type /Pages /Count ${pages.size} /Kids [${pages.indices.joinToString(" ") { "${3 + 3 * it} 0 R" }}] >>")
            pages.forEachIndexed { i, b ->
                val (w, h, n) = Triple(b.width, b.height, 3 + 3 * i)
                // The media box is the bitmap size, so a 1654 by 2338 bitmap gives /MediaBox [0 0
                // 1654 2338].
                obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << /XObject << /Im0 ${n + 2} 0 R >> >> /Contents ${n + 1} 0 R >>")
                // Scales the unit-square image to the full page and paints it.
                val draw = "q $w 0 0 $h 0 0 cm /Im0 Do Q"
                // The content is plain ASCII, so its character length equals its byte length.
                obj("<< /Length ${draw.length} >>\nstream\n$draw\nendstream")
                val px = IntArray(w * h).also { b.getPixels(it, 0, w, 0, 0, w, h) }
                // Unpacks each ARGB int into RGB bytes. Byte k comes from pixel k/3, shifted by
                // 16, 8 or 0 for red, green or blue, and toByte keeps the low 8 bits, so alpha is
                // dropped.
                val rgb = ByteArray(w * h * 3) { k -> (px[k / 3] shr (16 - 8 * (k % 3))).toByte() }
                // The deflated data matches /FlateDecode; closing the deflater with use finishes
                // the stream before toByteArray reads it.
                val data = ByteArrayOutputStream().also { z -> DeflaterOutputStream(z).use { it.write(rgb) } }.toByteArray()
                // The binary data goes in as a ByteArray, so obj writes it unchanged instead of
                // through toString.
                obj("<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length ${data.size} >>\nstream\n", data, "\nendstream")
            }
            // startxref has to point at this offset.
            val xref = buf.size()
            // Entry 0 is the required free entry, so the count is every object plus one.
            buf.write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n".toByteArray())
            // Each entry is a 10-digit offset, a generation and a flag, laid out to exactly 20
            // bytes including the trailing space and newline.
            offsets.forEach { buf.write("%010d 00000 n \n".format(it).toByteArray()) }
            buf.write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
            out.write(buf.toByteArray())
        }
    }

    /** Pages stored as the app stores a scan; page i is an A4-shaped block of colour i, cropped from a white capture. */
    private fun documents(vararg colors: Int): Array<Document> = colors.mapIndexed { i, color ->
        val (file, capture) = listOf(color, Color.WHITE).map { c ->
            val bitmap = Bitmap.createBitmap(420, 594, Bitmap.Config.ARGB_8888).apply { eraseColor(c) }
            // File names hold both the page index and the colour, so pages and captures never
            // overwrite one another.
            File(app.cacheDir, "input$i-$c.png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        }
        // Goes through the app's own storage with the shared database, so each page gets a record
        // and files like a real scan.
        ScanStorage.INSTANCE.createScanDocument(AppDatabase.companion.getDatabase(app), app, Uri.fromFile(capture), Uri.fromFile(file), 1L)
    }.toTypedArray()

    /**
     * Tries up to 500 times, 20 ms apart (about 10 seconds), draining the main looper each round
     * so callbacks posted by background work get to run. If the condition never holds, it fails
     * with the given label.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The next started activity of this class, skipping pickers and choosers. */
    private fun <T : Activity> next(cls: Class<T>): T {
        var intent: Intent? = null
        idleUntil(cls.simpleName) {
            intent = shadowOf(app).nextStartedActivity
            // Started intents are consumed in order, and ones for other classes, such as pickers
            // and choosers, are dropped until a match turns up or none are left.
            while (intent != null && intent!!.component?.className != cls.name) intent = shadowOf(app).nextStartedActivity
            intent != null
        }
        // The matched intent is used to build and set up the activity, so its extras reach
        // onCreate.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun open(docs: Array<Document>, action: ActionType): PDFCreateActivity {
        // Launching from host leaves the intent with the application's shadow, where next looks
        // for it.
        PDFCreateActivity.start(host, docs, "Report", action)
        return next(PDFCreateActivity::class.java)
    }

    private fun pages(activity: PDFCreateActivity) =
        activity.findViewById<RecyclerView>(R.id.rv_pdf_create).adapter as PDFCreatePageAdapter

    /** Picks PDF or JPG in the sheet the screen opened and taps its button. */
    private fun confirmSheet(activity: PDFCreateActivity, tag: String, format: Int): String {
        // The screen shows its sheet under a tag: pdf_save when saving and pdf_share when sharing.
        val sheet = activity.supportFragmentManager.findFragmentByTag(tag) as PdfSaveDialog
        sheet.requireView().findViewById<RadioButton>(format).performClick()
        val button = sheet.requireView().findViewById<Button>(R.id.tv_save_to_pdf_save)
        // The label is read after the pick, so it reflects the text that the chosen format gives
        // the button.
        val label = button.text.toString()
        button.performClick()
        return label
    }

    /** The acknowledgement's visible rows as "title=value". */
    private fun rows(ack: AcknowledgeActivity) = (1..5).mapNotNull { i ->
        val (title, value) = (1..2).map { ack.findViewById<TextView>(ack.resources.getIdentifier("tv_row_${i}_${it}_acknowledge", "id", app.packageName)) }
        // Hidden or empty rows are skipped, so list indexes count shown rows only.
        if (title.visibility == View.VISIBLE && title.text.isNotEmpty()) "${title.text}=${value.text}" else null
    }

    /**
     * A threshold rather than equality, so scaled or blended pixels still count as blue.
     */
    private fun isBlue(pixel: Int) = Color.blue(pixel) > 200 && Color.red(pixel) < 50

    private fun status(ack: AcknowledgeActivity) = ack.findViewById<TextView>(R.id.tv_success_acknowledge).text.toString()

    /** The PDF's text and its page count. */
    private fun pdf(bytes: ByteArray) = String(bytes, Charsets.ISO_8859_1).let { it to Regex("/Type /Page\\b").findAll(it).count() }

    @Test
    fun screenShowsOnePreviewPerPageAndTotalSizeAndMarginToggles() {
        val docs = documents(Color.RED, Color.BLUE)
        val activity = open(docs, ActionType.NORMAL)
        val list = activity.findViewById<RecyclerView>(R.id.rv_pdf_create)
        // Laid out far taller than needed, so the list binds every page at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        // One preview child per document.
        assertEquals(2, list.childCount)
        assertEquals("Total size: " + ScanStorage.INSTANCE.formatTotalSize(docs), activity.findViewById<TextView>(R.id.tv_size_info_pdf_create).text.toString())

        // A4 at 200 dpi; the scan is fitted inside a white margin, and fills the page without it.
        val page = pages(activity).getBitmap(1)
        // Width is mils times 200 / 1000: A4's 8270 by 11690 gives 1654 by 2338.
        assertEquals(1654, page.width)
        assertEquals(2338, page.height)
        // A pixel 5 px in from the edge falls inside the white margin, while the page centre is
        // the blue scan.
        assertEquals(Color.WHITE, page.getPixel(5, page.height / 2))
        assertTrue(isBlue(page.getPixel(page.width / 2, page.height / 2)))
        activity.findViewById<View>(R.id.btn_margin_pdf_create).performClick()
        // Once the margin is removed, the button offers to add it back, and the same edge pixel is
        // now blue.
        assertEquals(app.getString(R.string.add_margin), activity.findViewById<Button>(R.id.btn_margin_pdf_create).text.toString())
        assertTrue(isBlue(pages(activity).getBitmap(1).getPixel(5, page.height / 2)))
        // getTitle gives the first document's thumbnail path.
        assertEquals(docs[0].thumbPath, pages(activity).getTitle())
    }

    @Test
    fun pageSizePickedInDialogIsStoredAndKeepsTheOrientation() {
        val activity = open(documents(Color.RED), ActionType.NORMAL)
        activity.findViewById<View>(R.id.btn_page_pdf_create).performClick()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // The sizes appear in an AlertDialog, and the item is found by its text rather than a
        // fixed index.
        dialog.clickOnItem(dialog.items.indexOfFirst { it.toString() == "ISO_A5" })

        // The pick is stored under print_page_size, which a fresh PageHelper then reads back.
        assertEquals("ISO_A5", PrefsManager.INSTANCE.getString("print_page_size", ""))
        assertEquals("ISO_A5", activity.findViewById<Button>(R.id.btn_page_pdf_create).text.toString())
        // A5 is 5830 mils wide, so 5830 * 200 / 1000 = 1166 px.
        assertEquals(5830 * 200 / 1000, pages(activity).getBitmap(0).width)
        assertEquals("ISO_A5", PageHelper(app).selectedPageSize.id)

        // Rotated first, a newly picked size stays landscape.
        activity.findViewById<View>(R.id.btn_orientation_pdf_create).performClick()
        activity.findViewById<View>(R.id.btn_page_pdf_create).performClick()
        val again = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        again.clickOnItem(again.items.indexOfFirst { it.toString() == "ISO_A4" })
        // The rotation is kept through the new pick, so the width is A4's long side, 2338.
        assertEquals(2338, pages(activity).getBitmap(0).width)

        // A helper whose size nothing has read yet takes a pick as well.
        var picked: String? = null
        // A helper built on the activity opens the same list and reports the pick through its
        // callback.
        PageHelper(activity).showPageSizeDialog { picked = it.id }
        val fresh = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        fresh.clickOnItem(fresh.items.indexOfFirst { it.toString() == "ISO_A4" })
        assertEquals("ISO_A4", picked)
    }

    @Test
    fun orientationToggleSwapsWidthAndHeight() {
        val activity = open(documents(Color.RED), ActionType.NORMAL)
        val before = pages(activity).getBitmap(0)
        val button = activity.findViewById<Button>(R.id.btn_orientation_pdf_create)
        button.performClick()
        val after = pages(activity).getBitmap(0)
        // Rotating swaps the bitmap's width and height.
        assertEquals(before.width, after.height)
        assertEquals(before.height, after.width)
        // The button then names the orientation it would switch back to.
        assertEquals(app.getString(R.string.portrait), button.text.toString())
        // A margin removed in landscape stays removed on the pages rebuilt in portrait.
        activity.findViewById<View>(R.id.btn_margin_pdf_create).performClick()
        button.performClick()
        // At mid-height, 5 px in from the edge, the rebuilt portrait page is not white, so the
        // margin stayed off.
        assertNotEquals(Color.WHITE, pages(activity).getBitmap(0).getPixel(5, before.height / 2))
    }

    @Test
    fun saveAsPdfWritesOnePagePerDocumentThenAcknowledges() {
        val docs = documents(Color.RED, Color.GREEN)
        val activity = open(docs, ActionType.SAVE)
        assertEquals("Save as PDF", confirmSheet(activity, "pdf_save", R.id.rb_save_as_pdf_pdf_save))

        // Saving as a PDF first asks for a destination through the document picker, with a
        // suggested name built from the title.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.action)
        assertEquals("Document Scanner Report.pdf", picker.intent.getStringExtra(Intent.EXTRA_TITLE))
        val out = File(app.filesDir, "chosen.pdf")
        // The picker's answer is a provider URI over a file in filesDir, which the test can then
        // read.
        val uri = FileProvider.getUriForFile(app, "com.daltatec.easyscan.provider", out)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))

        val ack = next(AcknowledgeActivity::class.java)
        // The bytes come from the PdfWriter shadow, with one /Type /Page per document.
        val (text, count) = pdf(out.readBytes())
        assertTrue(text.startsWith("%PDF") && text.contains("/MediaBox [0 0 1654 2338]"))
        assertEquals(2, count)
        assertEquals(app.getString(R.string.doc_save_in_gallery), status(ack))
        val r = rows(ack)
        // The file name row shows the chosen file's name.
        assertEquals("File name=chosen.pdf", r[0])
        assertEquals("Images=2 images saved", r[1])
        // The size row is fourth among the shown rows and gives the size of the written file.
        assertEquals("Size=" + ScanStorage.INSTANCE.formatSize(out.length()), r[3])
        // The thumb extra carries the first page's thumbnail.
        assertEquals(docs[0].thumbPath, ack.intent.getStringExtra("thumb"))
    }

    @Test
    fun saveAsJpgExportsTheScannedImagesToTheMediaStoreThenAcknowledges() {
        val docs = documents(Color.RED, Color.GREEN)
        val activity = open(docs, ActionType.SAVE)
        assertEquals("Save as JPG", confirmSheet(activity, "pdf_save", R.id.rb_save_as_jpg_pdf_save))

        // No picker is involved: the images go straight to the media store, and the
        // acknowledgement follows.
        val ack = next(AcknowledgeActivity::class.java)
        val media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        for (doc in docs) {
            // Each page is looked up among external images by its document name.
            app.contentResolver.query(media, arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH),
                MediaStore.MediaColumns.DISPLAY_NAME + " = ?", arrayOf(doc.name), null)!!.use { entry ->
                assertTrue(entry.moveToFirst())
                // RELATIVE_PATH can end with a slash, so it is trimmed before comparing.
                assertEquals("Pictures/" + ScanStorage.INSTANCE.picturesDir.name, entry.getString(1).trimEnd('/'))
                val bytes = app.contentResolver.openInputStream(ContentUris.withAppendedId(media, entry.getLong(0)))!!.use { it.readBytes() }
                // The stored bytes match the scanned image file byte for byte.
                assertArrayEquals(File(doc.scannedImagePath).readBytes(), bytes)
            }
        }
        val r = rows(ack)
        // Here the shown rows are name, path, image count, an unchecked row, and then the total
        // size.
        assertEquals("File name=Report", r[0])
        assertEquals("Path=" + ScanStorage.INSTANCE.picturesDir.path, r[1])
        assertEquals("Images=2 images saved", r[2])
        assertEquals("Size=" + ScanStorage.INSTANCE.formatTotalSize(docs), r[4])
    }

    @Test
    fun shareAsPdfOffersTheRenderedFileThroughTheProviderThenAcknowledges() {
        val activity = open(documents(Color.RED, Color.GREEN, Color.BLUE), ActionType.SHARE)
        assertEquals("Share as PDF", confirmSheet(activity, "pdf_share", R.id.rb_save_as_pdf_pdf_save))

        var chooser: ShadowActivity.IntentForResult? = null
        // The chooser appears only after rendering ends, so it is polled for, and results that are
        // not a chooser are passed over.
        idleUntil("chooser") {
            chooser = shadowOf(activity).nextStartedActivityForResult
            chooser != null && chooser!!.intent.action == Intent.ACTION_CHOOSER
        }
        // The send intent travels inside the chooser as EXTRA_INTENT.
        val send = chooser!!.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.daltatec.easyscan.provider", uri.authority)
        // Reading through the content resolver shows the provider serves the file, with three
        // pages for three documents.
        val bytes = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        assertEquals(3, pdf(bytes).second)

        // Coming back from the chooser is what opens the acknowledgement.
        shadowOf(activity).receiveResult(chooser!!.intent, Activity.RESULT_OK, null)
        val ack = next(AcknowledgeActivity::class.java)
        assertEquals(app.getString(R.string.doc_shared_successfully), status(ack))
        val r = rows(ack)
        assertEquals("File name=Document Scanner Report.pdf", r[0])
        assertEquals("Images=3 images shared", r[1])
        assertEquals("File type=pdf", r[2])
        // The temporary PDF in tmpDir is gone once sharing is done.
        assertFalse(File(ScanStorage.INSTANCE.tmpDir, "Document Scanner Report.pdf").exists())
    }

    /** Records what the app hands to the print manager (there is no print service here). */
    @Implements(PrintManager::class)
    class PrintCapture {
        @Implementation
        fun print(name: String, adapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
            // Keeps the name, adapter and media size where the test can read them; the app's print
            // call receives null as the job.
            job = name; printed = adapter; media = attributes?.mediaSize; return null
        }

        companion object {
            var job: String? = null
            var printed: PrintDocumentAdapter? = null
            var media: PrintAttributes.MediaSize? = null
        }
    }

    @Test
    fun printHandsThePdfToThePrintManagerThenAcknowledges() {
        val activity = open(documents(Color.RED, Color.GREEN), ActionType.NORMAL)
        // The static may still hold an earlier test's adapter, so it is cleared before the click.
        PrintCapture.printed = null
        activity.findViewById<View>(R.id.btn_print_pdf_create).performClick()
        idleUntil("print") { PrintCapture.printed != null }
        assertEquals("Document Scanner Report", PrintCapture.job)
        // The media size follows the screen's page size.
        assertEquals("ISO_A4", PrintCapture.media!!.id)

        val adapter = PrintCapture.printed!!
        var info: PrintDocumentInfo? = null
        // The test drives the adapter in the same order as the print framework: layout, then write
        // into a file, then finish.
        adapter.onLayout(null, PrintAttributes.Builder().build(), CancellationSignal(), object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(i: PrintDocumentInfo, changed: Boolean) { info = i }
        }, Bundle())
        // Layout reports the content as a document.
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT, info!!.contentType)
        val destination = File(app.cacheDir, "printed.pdf")
        var written = false
        ParcelFileDescriptor.open(destination, ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_READ_WRITE).use { pfd ->
            adapter.onWrite(arrayOf(PageRange.ALL_PAGES), pfd, CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {
                override fun onWriteFinished(pages: Array<out PageRange>) { written = true }
            })
        }
        // written is checked right after onWrite, so the adapter reports completion before onWrite
        // returns.
        assertTrue(written)
        assertEquals(2, pdf(destination.readBytes()).second)
        // The acknowledgement is looked for only after onFinish.
        adapter.onFinish()

        val ack = next(AcknowledgeActivity::class.java)
        assertEquals(app.getString(R.string.doc_printed_successfully), status(ack))
        val r = rows(ack)
        assertEquals("File name=Document Scanner Report", r[0])
        assertEquals("Images=2 images", r[1])
    }

    @Test
    fun rateDialogOpensTheStoreFromFourStarsElseTakesFeedbackAndShareSendsTheApp() {
        // Started directly with fixed values; only the rate and share buttons are exercised.
        AcknowledgeActivity.start(host, "a.pdf", "", 1, "", "1.0 KB", "pdf", ActionType.SAVE)
        val ack = next(AcknowledgeActivity::class.java)
        val rating = com.codemybrainsout.ratingdialog.R.id.dialog_rating_rating_bar

        ack.findViewById<View>(R.id.rate_ack).performClick()
        (ShadowDialog.getLatestDialog() as RatingDialog).findViewById<RatingBar>(rating)!!.rating = 4f
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("com.android.vending", store.`package`)
        assertEquals("http://play.google.com/store/apps/details?id=com.daltatec.easyscan", store.dataString)

        ack.findViewById<View>(R.id.rate_ack).performClick()
        val dialog = ShadowDialog.getLatestDialog() as RatingDialog
        // Below four stars the dialog asks for feedback instead.
        dialog.findViewById<RatingBar>(rating)!!.rating = 3f
        dialog.findViewById<EditText>(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback)!!.setText("More sizes")
        dialog.findViewById<View>(com.codemybrainsout.ratingdialog.R.id.dialog_rating_button_feedback_submit)!!.performClick()
        assertEquals(app.getString(R.string.thanks_for_submitting_feedback), ShadowToast.getTextOfLatestToast())
        // Submitting feedback shows a thank-you toast and starts no activity.
        assertEquals(null, shadowOf(app).nextStartedActivity)

        ack.findViewById<View>(R.id.share_ack).performClick()
        val chooser = shadowOf(app).nextStartedActivity
        // The share button starts a chooser whose inner intent carries the app's share text.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(app.getString(R.string.app_share_body), send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
