/*
 * Shows scanned documents as PDF page previews, lets the user set margin, page size and
 * orientation, and then saves, shares or prints them as one PDF or as the JPG images. onCreate
 * reads the documents, the title and the starting action from the intent, builds the views, fills
 * the preview adapter, registers the dialog result listener and may open the save dialog. The
 * dialog's answer picks a route: PDF output is rendered from the adapter's pages in the background
 * and handed to dispatchPdfAction, while JPG output is shared directly or exported. The
 * sharedFile, sharedCount and sharedDocTitle fields carry data across the share chooser to its
 * result callback. Coroutines run in one MainScope that onDestroy cancels.
 */
package com.daltatec.easyscan.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfDocument.PageInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.os.Parcelable
import android.print.PrintAttributes
import android.print.PrintManager
import android.provider.OpenableColumns
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.PDFCreatePageAdapter
import app.adapter.PdfPrintAdapter
import app.camera.PdfSaveDialog
import app.camera.PdfSaveDialog.Companion.SaveActionType
import app.files.FileManagerHelper
import app.files.PageHelper
import app.scan.ScanStorage
import app.storage.Document
import com.daltatec.easyscan.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PDFCreateActivity : BaseActivity(), View.OnClickListener {

    /**
     * Base name for output files and the save dialog; it starts as the intent extra without a
     * ".jpg" suffix and is replaced by the name the dialog returns.
     */
    private var documentTitle: String = ""

    /**
     * Starts true; the margin button flips it, and onDataChanged reapplies it to each new adapter.
     */
    private var marginEnabled = true
    private lateinit var btnMargin: Button
    private lateinit var btnPage: Button
    private lateinit var btnOrientation: Button
    /**
     * Supplies the page width and height in pixels to both the preview adapter and the PDF pages,
     * and the media size for printing; it is created in setupViews, so it must exist before
     * onDataChanged runs.
     */
    private lateinit var pageHelper: PageHelper

    /**
     * Formatted total size of all documents; it is filled only while empty, so page size or
     * orientation changes don't recompute it.
     */
    private var fileSize: String = ""
    private lateinit var tvSize: TextView

    /**
     * Several methods read element 0; an empty array makes onDataChanged show a toast and finish
     * the screen.
     */
    private lateinit var documentList: Array<Document>

    /**
     * Only decides which dialog, if any, opens when the screen starts.
     */
    private lateinit var actionType: ActionType
    private lateinit var rvPageList: RecyclerView

    /**
     * These three are set just before the share chooser launches and read back in shareLauncher's
     * callback.
     */
    private var sharedFile: File? = null
    private var sharedCount: Int = 0
    private var sharedDocTitle: String? = null

    /**
     * On RESULT_OK it opens the acknowledgement screen for the shared file and clears the temp
     * files; any other result does nothing, and the temp files stay.
     */
    private val shareLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == RESULT_OK) {
            val file = sharedFile
            if (file != null) {
                val path = file.parent.orEmpty()
                val name = file.name
                val title = sharedDocTitle.orEmpty()
                val size = ScanStorage.INSTANCE.formatFileSize(file)
                // Takes the text after the last dot, so "App Scan.pdf" gives "pdf"; a name with no
                // dot gives the whole name.
                val format = name.split(".").last()
                AcknowledgeActivity.start(
                    context = this@PDFCreateActivity,
                    name = name,
                    outputPath = path,
                    noOfImages = sharedCount,
                    thumb = title,
                    size = size,
                    fileType = format,
                    action = ActionType.SHARE
                )
            } else {
                showToastRes(R.string.doc_shared_successfully)
            }
            ScanStorage.INSTANCE.clearTempFiles()
        }
    }

    /**
     * The user picks a destination for a PDF; the callback gets a content uri, or null on cancel,
     * which does nothing.
     */
    private val saveLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/pdf")
    ) { uri ->
        if (uri != null) {
            showProgressDialog()
            renderPdfInBackground(uri, ActionType.SAVE)
        }
    }

    private val scope = MainScope()
    /**
     * Only a grant continues, and it exports under the current documentTitle; a denial ends the
     * flow silently.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            showProgressDialog()
            saveJpgsInBackground(documentTitle)
        }
    }

    /**
     * Case-sensitive: "page.jpg" becomes "page", but "page.JPG" and "page.pdf" are returned
     * unchanged.
     */
    private fun removeJpgSuffix(value: String) =
        value.takeIf { it.endsWith(".jpg") }?.dropLast(4) ?: value

    /**
     * Used for printing: the PDF goes to a file uri "<app name> <title>.pdf" in the temp dir, so
     * renderPdf takes its non-SAVE branch and gets name and folder from the File.
     */
    private fun formatAsPdf(type: ActionType) {
        showProgressDialog()
        renderPdfInBackground(
            Uri.fromFile(File(ScanStorage.INSTANCE.getTmpDir(), getString(R.string.app_name) + " " + documentTitle + ".pdf")),
            type
        )
    }

    /**
     * Used only below Android Q. With the permission held it exports at once; if a rationale is
     * due, a dialog's OK button launches the request; otherwise the request launches directly.
     */
    private fun ensureStoragePermission(name: String) {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            showProgressDialog()
            saveJpgsInBackground(name)
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            AlertDialog.Builder(this)
                .setMessage(R.string.msg_permission_required_gallery)
                .setPositiveButton(android.R.string.ok) { _, _ -> permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE) }
                .create()
                .show()
        } else {
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Exports every document through FileManagerHelper and keeps the non-null results; the first
     * one is returned, or the pictures dir if none came back.
     */
    private fun resolveOutputFile(): File {
        val parents = documentList.mapNotNull {
            FileManagerHelper.companion.exportDocument(this, it)
        }

        return if (parents.isNotEmpty()) {
            parents.first()
        } else {
            ScanStorage.INSTANCE.getPicturesDir()
        }
    }

    /**
     * Returns five strings: name, folder, page count, title and formatted size, in the order
     * renderPdfInBackground reads them back. Each adapter item becomes one page numbered from 1
     * and drawn at the top-left corner, so three items give pages 1, 2 and 3 of the selected size.
     */
    private fun renderPdf(uri: Uri, type: ActionType): Array<String> {
        val values = Array(5) { "" }
        val pdfDocument = PdfDocument()

        val pdfCreateAdapter = rvPageList.adapter as PDFCreatePageAdapter
        val width = pageHelper.widthPx
        val height = pageHelper.heightPx

        repeat(pdfCreateAdapter.itemCount) {
            val index = it + 1
            val pageInfo = PageInfo.Builder(width, height, index).create()
            val page = pdfDocument.startPage(pageInfo)
            page.canvas.drawBitmap(pdfCreateAdapter.getBitmap(it), 0f, 0f, null)
            pdfDocument.finishPage(page)
        }

        var pfr: ParcelFileDescriptor? = null
        try {
            // Mode "w" serves both the content uri from saveLauncher and the file uri in the temp
            // dir.
            pfr = contentResolver.openFileDescriptor(uri, "w")
            pdfDocument.writeTo(FileOutputStream(pfr?.fileDescriptor))
        } catch (e: IOException) {
            // A failed open or write closes what it opened and is reported by the caller.
            pfr?.close()
            throw e
        } finally {
            pdfDocument.close()
        }

        val name: String
        val size: String
        var path = ""
        // SAVE holds a content uri, so the name comes from the provider's display name, the size
        // from the descriptor, and the folder stays empty; the other types hold a file uri and
        // read name, folder and size from the File.
        if (type == ActionType.SAVE) {
            name = getDisplayName(uri)
            size = ScanStorage.INSTANCE.formatSize(pfr?.statSize!!)
        } else {
            val pdfFile = uri.toFile()
            name = pdfFile.name
            size = ScanStorage.INSTANCE.formatFileSize(pdfFile)
            path = pdfFile.parent!!
        }

        // Closed only after statSize has been read above.
        pfr?.close()

        values[0] = name
        values[1] = path
        values[2] = pdfCreateAdapter.itemCount.toString()
        values[3] = pdfCreateAdapter.getTitle()
        values[4] = size
        return values
    }

    /**
     * Reads the DISPLAY_NAME column of the first row; a null cursor, a missing value or any
     * exception gives an empty string.
     */
    private fun getDisplayName(uri: Uri): String {
        var result = ""
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(uri, null, null, null, null)
            cursor?.moveToFirst()
            val path = cursor?.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            if (path != null) result = path
        } catch (e: Exception) {
        } finally {
            try {
                cursor?.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                cursor?.close()
            } catch (e: Exception) {
            }
        }
        return result
    }

    /**
     * Must run before onDataChanged, which uses tvSize, rvPageList and pageHelper. All buttons
     * route clicks to onClick, and the margin button's label names the action it will take,
     * "remove" while margins are on.
     */
    private fun setupViews() {
        findViewById<View>(R.id.btn_save_pdf_create).setOnClickListener(this)
        findViewById<View>(R.id.btn_share_pdf_create).setOnClickListener(this)
        findViewById<View>(R.id.btn_print_pdf_create).setOnClickListener(this)
        findViewById<View>(R.id.btn_back_pdf_create).setOnClickListener(this)
        btnMargin = findViewById(R.id.btn_margin_pdf_create)
        btnPage = findViewById(R.id.btn_page_pdf_create)
        btnOrientation = findViewById(R.id.btn_orientation_pdf_create)
        btnMargin.setOnClickListener(this)
        btnPage.setOnClickListener(this)
        btnOrientation.setOnClickListener(this)
        pageHelper = PageHelper(this)
        btnPage.text = pageHelper.selectedPageSize.id
        tvSize = findViewById(R.id.tv_size_info_pdf_create)
        rvPageList = findViewById(R.id.rv_pdf_create)
        rvPageList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        btnMargin.setText(if (marginEnabled) R.string.remove_margin else R.string.add_margin)
        // Returning true consumes the long press, so no click follows it.
        btnMargin.setOnLongClickListener {
            showToastRes(R.string.default_margin_text)
            true
        }
    }

    /**
     * The two branches differ only in action and tag; the dialog's answer comes back through the
     * "onSaveClickedOnPDFSave" listener in setupResultListener.
     */
    private fun showSaveDialog(type: ActionType) {
        when (type) {
            ActionType.SAVE -> {
                PdfSaveDialog.newInstance(
                    fileName = documentTitle,
                    noOfDocuments = documentList.size,
                    fileSize = fileSize,
                    actionType = ActionType.SAVE
                ).show(supportFragmentManager, "pdf_save")
            }

            ActionType.SHARE -> {
                PdfSaveDialog.newInstance(
                    fileName = documentTitle,
                    noOfDocuments = documentList.size,
                    fileSize = fileSize,
                    actionType = ActionType.SHARE
                ).show(supportFragmentManager, "pdf_share")
            }

            else -> {}
        }
    }

    /**
     * Rendering runs on IO; the result is handed back on Main because dispatchPdfAction touches
     * views and starts activities. A failed write hides the progress dialog and shows a toast.
     */
    private fun renderPdfInBackground(uri: Uri, type: ActionType) = scope.launch {
        val values = try {
            withContext(Dispatchers.IO) { renderPdf(uri, type) }
        } catch (e: IOException) {
            hideProgressDialog()
            showToastRes(R.string.file_save_failed)
            return@launch
        }
        withContext(Dispatchers.Main) {
            // The page count went through the array as a string and is parsed back to an Int.
            dispatchPdfAction(values[0], values[1], values[2].toInt(), values[3], values[4], type)
        }
    }

    /**
     * Hides the progress dialog that each caller showed. PRINT joins folder and name, so "/tmp"
     * and "App Scan.pdf" give "/tmp/App Scan.pdf"; for SAVE from renderPdf the folder is empty.
     */
    private fun dispatchPdfAction(
        name: String, path: String, pageCount: Int, title: String, formattedSize: String, type: ActionType,
    ) {
        hideProgressDialog()
        when (type) {
            ActionType.SAVE -> AcknowledgeActivity.start(
                context = this@PDFCreateActivity,
                name = name,
                outputPath = path,
                noOfImages = pageCount,
                thumb = title,
                fileType = name.split(".").last(),
                size = formattedSize,
                action = ActionType.SAVE
            )

            ActionType.SHARE -> shareSinglePdf(File(path, name), pageCount, title)
            ActionType.PRINT -> printPdf(path + File.separator + name)
            else -> {}
        }
    }

    /**
     * scope is a MainScope, so resolveOutputFile runs on the main thread here; the JPGs are
     * written, then the acknowledgement is shown.
     */
    private fun saveJpgsInBackground(name: String) = scope.launch {
        val outputFile = resolveOutputFile()
        withContext(Dispatchers.Main) {
            // For JPG export the name is the bare title, the folder comes from the exported file,
            // and the size is the screen's total fileSize.
            dispatchPdfAction(
                path = outputFile.parent!!,
                name = name,
                pageCount = documentList.size,
                title = documentList[0].thumbPath,
                formattedSize = fileSize,
                type = ActionType.SAVE
            )
        }
    }

    /**
     * The adapter's result callback opens the acknowledgement with an empty output path and the
     * adapter's page count. The media size follows the page size selected on this screen, and any
     * exception becomes a toast with its message.
     */
    private fun printPdf(filePath: String) {
        try {
            val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
            val jobName = "${getString(R.string.app_name)} $documentTitle"
            val pdfPrintAdapter = PdfPrintAdapter(
                context = this@PDFCreateActivity,
                pdfFilePath = filePath,
                result = {
                    AcknowledgeActivity.start(
                        context = this@PDFCreateActivity,
                        name = jobName,
                        outputPath = "",
                        noOfImages = rvPageList.adapter!!.itemCount,
                        thumb = documentList[0].thumbPath,
                        size = fileSize,
                        fileType = "PDF",
                        action = ActionType.PRINT
                    )
                })

            val attributes = PrintAttributes.Builder()
                .setMediaSize(pageHelper.selectedPageSize)
                .build()

            printManager.print(
                jobName, pdfPrintAdapter, attributes
            )
        } catch (e: Exception) {
            showToastText("Error in Print file ${e.message}")
        }
    }

    /**
     * The listener is tied to this activity's lifecycle. The name defaults to the current title;
     * type and format use the typed getSerializable on Android 13 and up. PDF with SAVE opens the
     * file picker, PDF otherwise renders to the temp dir and shares, JPG with SHARE shares the
     * images, and any other JPG action exports, with a permission check below Q.
     */
    private fun setupResultListener() {
        supportFragmentManager.setFragmentResultListener(
            "onSaveClickedOnPDFSave", this
        ) { _: String, result: Bundle ->
            documentTitle = result.getString("pdf_name", documentTitle)
            val type: ActionType
            val saveAs: SaveActionType
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                type = result.getSerializable("type", ActionType::class.java)!!
                saveAs = result.getSerializable("save_as", SaveActionType::class.java)!!
            } else {
                type = result.getSerializable("type") as ActionType
                saveAs = result.getSerializable("save_as") as SaveActionType
            }
            if (saveAs == SaveActionType.PDF) {
                // Stripped first so "scan.jpg" yields "App scan.pdf", not "App scan.jpg.pdf".
                documentTitle = removeJpgSuffix(documentTitle)
                val filename = "${getString(R.string.app_name)} $documentTitle.pdf"
                if (type == ActionType.SAVE) {
                    saveLauncher.launch(filename)
                } else {
                    val pdfFile = File(ScanStorage.INSTANCE.getTmpDir(), filename)
                    showProgressDialog()
                    renderPdfInBackground(Uri.fromFile(pdfFile), ActionType.SHARE)
                }
            } else if (saveAs == SaveActionType.JPG) {
                if (type == ActionType.SHARE) {
                    shareJpgs(documentTitle)
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        showProgressDialog()
                        saveJpgsInBackground(documentTitle)
                    } else {
                        ensureStoragePermission(documentTitle)
                    }
                }
            }
        }
    }

    /**
     * Builds one FileProvider uri per scanned image and sends them all with a read grant. The
     * first image stands for the whole share in the acknowledgement, with the document count as
     * its count.
     */
    private fun shareJpgs(title: String) {
        val uris = mutableListOf<Uri>()

        for (document in documentList) {
            val file = File(document.scannedImagePath)
            val uri = FileProvider.getUriForFile(
                this@PDFCreateActivity, "com.daltatec.easyscan.provider", file
            )
            uris.add(uri)
        }
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND_MULTIPLE
            // mutableListOf returns a java.util.ArrayList on the JVM, which is what the cast
            // relies on.
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris as ArrayList<out Parcelable>)
            type = "image/jpg"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shared_via_imagescanner, title))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        sharedFile = File(documentList[0].scannedImagePath)
        sharedCount = documentList.size
        sharedDocTitle = documentList[0].thumbPath
        shareLauncher.launch(Intent.createChooser(sendIntent, "Share Document"))
    }

    /**
     * Shares the rendered PDF through FileProvider with a read grant, then records file, page
     * count and title for the chooser result.
     */
    private fun shareSinglePdf(file: File, pageCount: Int, title: String) {
        val uri = FileProvider.getUriForFile(
            this@PDFCreateActivity, "com.daltatec.easyscan.provider", file
        )
        val sendIntent = Intent()
        sendIntent.apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, uri)
            type = "application/pdf"
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        sharedFile = file
        sharedCount = pageCount
        sharedDocTitle = title
        shareLauncher.launch(Intent.createChooser(sendIntent, "Share Document"))
    }

    /**
     * Called at start and after each page size or orientation change; it rebuilds the adapter with
     * the current page dimensions, so the previews and the rendered pages match.
     */
    override fun onDataChanged() {
        if (documentList.isEmpty()) {
            showToastRes(R.string.no_data_found)
            finish()
        } else {
            if (fileSize.isEmpty()) {
                fileSize = ScanStorage.INSTANCE.formatTotalSize(documentList)
                tvSize.text = getString(R.string.size_placeholder, fileSize)
            }
            rvPageList.adapter = PDFCreatePageAdapter(
                documents = documentList,
                width = pageHelper.widthPx,
                height = pageHelper.heightPx
            )
            // The rebuilt pages keep the margin choice of this screen.
            (rvPageList.adapter as PDFCreatePageAdapter).showMargin(marginEnabled)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_save_pdf_create -> showSaveDialog(ActionType.SAVE)
            R.id.btn_share_pdf_create -> showSaveDialog(ActionType.SHARE)
            // Print skips the dialog and renders straight to the temp dir.
            R.id.btn_print_pdf_create -> formatAsPdf(ActionType.PRINT)
            R.id.btn_orientation_pdf_create -> {
                pageHelper.toggleOrientation()
                val size = pageHelper.selectedPageSize
                val isPortrait = size.isPortrait
                // The button offers the other orientation: in portrait it reads "landscape".
                val text = if (isPortrait) R.string.landscape else R.string.portrait
                val icon = if (isPortrait) R.drawable.round_crop_landscape_24 else R.drawable.round_crop_portrait_24
                btnOrientation.setText(text)
                btnOrientation.setCompoundDrawablesRelativeWithIntrinsicBounds(0, icon, 0, 0)
                // Index 1 is the top drawable, the slot the icon was just set in.
                val drawable = btnOrientation.compoundDrawables[1]
                val color = ContextCompat.getColor(this, R.color.black_54)
                drawable.setTint(color)
                // Rebuilds the pages with the swapped width and height.
                onDataChanged()
            }

            R.id.btn_back_pdf_create -> finish()
            R.id.btn_margin_pdf_create -> {
                marginEnabled = !marginEnabled
                btnMargin.setText(if (marginEnabled) R.string.remove_margin else R.string.add_margin)
                (rvPageList.adapter as PDFCreatePageAdapter).showMargin(marginEnabled)
            }

            // After a new size is picked, the label shows its id and the pages are rebuilt.
            R.id.btn_page_pdf_create -> pageHelper.showPageSizeDialog {
                btnPage.text = it.id
                onDataChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdfcreate)

        // Android 13 and up use the typed getSerializableExtra; older versions cast the untyped
        // result. A missing extra throws on the !! or the cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            documentList = intent.getSerializableExtra(
                "arg_document_list", Array<Document>::class.java
            )!!
            actionType = intent.getSerializableExtra(
                "arg_action_type", ActionType::class.java
            )!!
        } else {
            documentList = intent.getSerializableExtra("arg_document_list") as Array<Document>
            actionType = intent.getSerializableExtra("arg_action_type") as ActionType
        }
        // A missing name extra throws here.
        documentTitle = intent.getStringExtra("arg_document_name")!!
        documentTitle = removeJpgSuffix(documentTitle)

        // Views first, then data, then the listener, because each step uses what the one before
        // set up.
        setupViews()
        onDataChanged()
        setupResultListener()
        // Only SAVE and SHARE open a dialog; NORMAL and PRINT show nothing at start. A recreated
        // screen gets its open dialog back from the fragment manager.
        if (savedInstanceState == null) showSaveDialog(actionType)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending render and export coroutines so they don't touch a destroyed screen.
        scope.cancel()
    }

    companion object {
        private val TAG = PDFCreateActivity::class.java.simpleName
        /**
         * The extra keys must match those read in onCreate.
         */
        fun start(
            context: Context, documentList: Array<Document>, documentTitle: String, actionType: ActionType
        ) {
            context.startActivity(
                Intent(context, PDFCreateActivity::class.java)
                    .putExtra("arg_document_list", documentList)
                    .putExtra("arg_document_name", documentTitle)
                    .putExtra("arg_action_type", actionType)
            )
        }

        fun startWithDocument(
            context: Context, document: Document, documentTitle: String, actionType: ActionType
        ) {
            // Wraps one document in a one-element array.
            start(context, arrayOf(document), documentTitle, actionType)
        }

        /**
         * Passed to PdfSaveDialog and AcknowledgeActivity as well as used here.
         */
        enum class ActionType {
            NORMAL, SAVE, SHARE, PRINT
        }
    }
}
