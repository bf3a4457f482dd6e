/*
 * Shows the documents of one folder in a vertical list that can be reordered by dragging, and lets
 * the user add pages by camera, gallery, ID card or ML Kit quick scan, then build PDFs or act on a
 * selection. onCreate reads the folder id and name from the launch intent, wires the views and
 * calls onDataChanged, which reloads the folder from appDatabase, builds a fresh DocumentAdapter
 * and resets the drag and swipe rules. The scan handlers, the result launcher and the fragment
 * result listener each end by calling onDataChanged again, and onDataChanged finishes the activity
 * once the folder is empty. Selection mode hides the picker bar and turns off vertical dragging,
 * and the nested DocumentActionListener turns both back on when the selection ends.
 */
package com.daltatec.easyscan.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DocumentAdapter
import app.camera.MoreOptionDialogFragment
import drag.ItemDragListener
import app.files.SelectionCallback
import app.listener.ScanResultListener
import app.files.FileManagerHelper
import app.scan.QuickScanSupport
import app.storage.Document
import app.scan.ScanStorage
import com.daltatec.easyscan.R
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import showcase.ShapeType
import showcase.ShowCaseSequence
import showcase.ShowCaseView

/**
 * Acts as its own scan result, adapter selection and button click listener, so the adapter,
 * SelectionCallback and picker buttons all call back into this instance.
 */
class ImageListActivity : BaseActivity(), ScanResultListener,
    DocumentAdapter.SelectionListener, View.OnClickListener {

    /**
     * Assigned in setupRecyclerView; the drag listener, onDataChanged and the menu handlers all
     * read it, so it must be set before any of them runs.
     */
    private lateinit var rvDocumentList: DragDropSwipeRecyclerView

    /**
     * -1 is the value read when the launch intent carries no folder id, and the folder menu action
     * treats it as the home folder and refuses to run.
     */
    private var parentFolderId: Long = -1L
    private var documentName = ""
    /**
     * Both are recomputed by each onDataChanged; documentCount is later copied into the folder's
     * position before the folder options dialog opens.
     */
    private var totalSizeText = ""
    private var documentCount = 0

    /**
     * Set on the list by every onDataChanged, because each reload replaces the adapter this
     * listener reads.
     */
    private val dragListener = object : ItemDragListener<Document> {
        override fun onDragStart(fromPosition: Int, toPosition: Int, item: Document) {

        }

        // Renumbers the documents in their new order and stores it
        override fun onDragEnd(fromPosition: Int, toPosition: Int, item: Document) {
            val adapter = rvDocumentList.adapter as DocumentAdapter
            val list = adapter.documents
            var position = 0
            // The counter is incremented before it is assigned, so priorities start at 1: three
            // documents in their dragged order get 1, 2 and 3. The whole list is renumbered
            // because moving one item can shift every item after it.
            list.onEach { position++;it.priority = position }
            appDatabase.documentDao().updateDocuments(list)
        }

    }

    /**
     * Turning off up and down dragging stops rows from being reordered while a selection is
     * active.
     */
    private fun hidePickerView() {
        rvDocumentList.disableDragDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.UP)
        rvDocumentList.disableDragDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.DOWN)
        findViewById<View>(R.id.common_image_picker_view_main).visibility = View.GONE
    }

    private fun showPickerView() {
        rvDocumentList.enableDragDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.UP)
        rvDocumentList.enableDragDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.DOWN)
        findViewById<View>(R.id.common_image_picker_view_main).visibility = View.VISIBLE
    }

    override fun onMoreClick(document: Document) {
        val fragment = MoreOptionDialogFragment.newInstance(document)
        fragment.show(supportFragmentManager, "more_data")
    }

    /**
     * The layout listener waits until the list has a nonzero width and height, then removes itself
     * so the tutorial is started from it only once, taking the image, date and more views of the
     * row at position 0. Any exception, such as no view at position 0, is caught and ignored.
     */
    private fun setupLayoutListener() {
        rvDocumentList.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                try {
                    val w = rvDocumentList.width
                    val h = rvDocumentList.height
                    val lm = rvDocumentList.layoutManager!!
                    if (w > 0 && h > 0) {
                        rvDocumentList.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        showShowcaseViews(
                            lm.findViewByPosition(0)!!.findViewById(R.id.image_view_document_item),
                            lm.findViewByPosition(0)!!.findViewById(R.id.tv_date_document_item),
                            lm.findViewByPosition(0)!!.findViewById(R.id.btn_more_document_item)
                        )
                    }
                } catch (e: Exception) {

                }
            }
        })
        // Results sent under the key onUpdateOnMoreAction by the options dialog: a move with value
        // folder closes the activity at once without reloading, a name_folder entry renames the
        // title, and in every other case the list is reloaded.
        supportFragmentManager.setFragmentResultListener("onUpdateOnMoreAction", this) { _, bundle ->
            if (bundle.containsKey("move")) {
                val moveAction = bundle.getString("move")
                if (moveAction.equals("folder")) {
                    finish()
                    return@setFragmentResultListener
                }
            }
            if (bundle.containsKey("name_folder")) {
                // The current name is the fallback, so a null value keeps the old title; the new
                // name is also what later PDF actions receive.
                documentName = bundle.getString("name_folder", documentName)
                supportActionBar!!.setTitle(documentName)
            }
            onDataChanged()
        }
    }

    private fun setupRecyclerView() {
        rvDocumentList = findViewById(R.id.rv_documents_image_list)
        val lm = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvDocumentList.layoutManager = lm
        val dividerItemDecoration = DividerItemDecoration(this, RecyclerView.VERTICAL)
        rvDocumentList.addItemDecoration(dividerItemDecoration)
        findViewById<View>(R.id.cameraButton).setOnClickListener(this)
        findViewById<View>(R.id.mediaButton).setOnClickListener(this)
        findViewById<View>(R.id.IdCardButton).setOnClickListener(this)

        // The quick scan button stays in its layout state unless QuickScanSupport reports it
        // available and the layout contains the view.
        if (QuickScanSupport.isAvailable(this)) {
            val quickScanButton = findViewById<View>(R.id.btn_quick_scan)
            if (quickScanButton != null) {
                quickScanButton.visibility = View.VISIBLE
                quickScanButton.setOnClickListener(this)
            }
        }
    }

    private fun loadAd() {
        val adViewMain = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adViewMain.loadAd(adRequest)
    }

    /**
     * Builds four tutorial steps and shows them in order; the showOnce keys TAG plus 1 to 4 let
     * each step appear once, and steps two and four both focus on the date view. Any failure while
     * building or showing is ignored.
     */
    private fun showShowcaseViews(document: View, date: View, more: View) {
        try {
            val showcaseView1 = ShowCaseView.Builder(this)
                .focusOn(document)
                .backgroundColor(R.color.colorPrimary)
                .typeface(Typeface.DEFAULT)
                .showOnce(TAG + "1")
                .shape(ShapeType.ROUNDED_RECTANGLE)
                .title(getString(R.string.image_list_showcase_1))
                .build()

            val showcaseView2 = ShowCaseView.Builder(this)
                .focusOn(date)
                .backgroundColor(R.color.colorPrimary)
                .typeface(Typeface.DEFAULT)
                .showOnce(TAG + "2")
                .shape(ShapeType.CIRCLE)
                .radiusFactor(0.5)
                .title(getString(R.string.image_list_showcase_2))
                .build()

            val showcaseView3 = ShowCaseView.Builder(this)
                .focusOn(more)
                .backgroundColor(R.color.colorPrimary)
                .typeface(Typeface.DEFAULT)
                .showOnce(TAG + "3")
                .shape(ShapeType.CIRCLE)
                .title(getString(R.string.image_list_showcase_3))
                .build()

            val showcaseView4 = ShowCaseView.Builder(this)
                .focusOn(date)
                .backgroundColor(R.color.colorPrimary)
                .typeface(Typeface.DEFAULT)
                .showOnce(TAG + "4")
                .shape(ShapeType.CIRCLE)
                .radiusFactor(0.5)
                .title(getString(R.string.image_list_showcase_4))
                .build()

            ShowCaseSequence()
                .add(showcaseView1)
                .add(showcaseView2)
                .add(showcaseView3)
                .add(showcaseView4)
                .show()
        } catch (e: Exception) {
        }
    }

    /**
     * Launches the image viewer and the ID card screen; the list reloads only when they return
     * RESULT_OK.
     */
    private val viewResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                onDataChanged()
            }
        }

    /**
     * For a successful quick scan, each page's image URI is passed as both the original and the
     * scanned URI, and the list reloads once after all pages are stored. A null result or null
     * page list stores nothing.
     */
    private val scanResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val scanResult = GmsDocumentScanningResult.fromActivityResultIntent(it.data)
                if (scanResult != null) {
                    val pages = scanResult.pages
                    if (pages != null) {
                        pages.onEach {
                            val imageUri = it.imageUri
                            ScanStorage.INSTANCE.createScanDocument(
                                appDatabase,
                                this,
                                imageUri,
                                imageUri,
                                parentFolderId
                            )
                        }
                        onDataChanged()
                    }
                }
            }
        }

    override fun onDocumentClicked(document: Document, position: Int) {
        // The adapter position is passed on with the folder id and name.
        val intent = ImageViewActivity.createFolderIntent(this, parentFolderId, position, documentName)
        viewResultLauncher.launch(intent)
    }

    override fun onImageScanned(originalImageUri: Uri, scannedImageUri: Uri) {
        ScanStorage.INSTANCE.createScanDocument(
            appDatabase, this, originalImageUri, scannedImageUri, parentFolderId
        )
        onDataChanged()
    }

    /**
     * Binds the selection callback to the adapter present at this moment, so the nested listener
     * acts on that adapter's selection.
     */
    override fun onSelectionStarted() {
        hidePickerView()
        val adapter = rvDocumentList.adapter as DocumentAdapter
        adapter.startSelection(
            SelectionCallback(
                this,
                DocumentActionListener(adapter, this)
            )
        )
    }

    override fun onDataChanged() {
        val documents = appDatabase.documentDao().getActiveDocumentsInFolder(parentFolderId)
        // An empty folder shows a toast and closes the activity, so this screen never stays open
        // with an empty list.
        if (documents.isEmpty()) {
            showToastRes(R.string.no_data_found)
            finish()
        } else {
            documentCount = documents.size
            // Example: with three documents the subtitle gets 3 and the size string formatted for
            // those three.
            totalSizeText = ScanStorage.INSTANCE.formatTotalSize(documents.toTypedArray())
            supportActionBar!!.setSubtitle(
                getString(
                    R.string.image_list_subtitle,
                    documentCount,
                    totalSizeText
                )
            )
            // A new adapter is created on each reload, so any selection held by the previous
            // adapter is dropped.
            rvDocumentList.adapter = DocumentAdapter(documents, this)
            // Swiping is turned off in all four directions and dragging sideways is turned off,
            // leaving reorder by vertical drag as the only gesture.
            rvDocumentList.orientation =
                DragDropSwipeRecyclerView.ListOrientation.VERTICAL_LIST_WITH_VERTICAL_DRAGGING
            rvDocumentList.setDragListener(dragListener)
            rvDocumentList.disableSwipeDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.LEFT)
            rvDocumentList.disableSwipeDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.RIGHT)
            rvDocumentList.disableSwipeDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.UP)
            rvDocumentList.disableSwipeDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.DOWN)

            rvDocumentList.disableDragDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.LEFT)
            rvDocumentList.disableDragDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.RIGHT)
            // This is the reverse of hidePickerView, which onSelectionStarted calls.
            // DocumentActionListener calls showPickerView again when selection ends.
            showPickerView()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cameraButton -> {
                // Request code 100 is used for the camera button and 101 for the media button, and
                // this activity is passed as the third argument.
                SelectImageActivity.startWithRequestCode(v.context, 100, this)
            }
            R.id.mediaButton -> {
                SelectImageActivity.startWithRequestCode(v.context, 101, this)
            }
            R.id.btn_quick_scan -> {
                // The scanner allows importing from the gallery, takes at most 100 pages and
                // returns JPEG results; the start intent is fetched asynchronously and launched
                // through scanResultLauncher.
                val options = GmsDocumentScannerOptions.Builder()
                    .setGalleryImportAllowed(true)
                    .setPageLimit(100)
                    .setResultFormats(GmsDocumentScannerOptions.RESULT_FORMAT_JPEG)
                    .setScannerMode(1)
                    .build()
                val scanner = GmsDocumentScanning.getClient(options)
                scanner.getStartScanIntent(this)
                    .addOnSuccessListener {
                        scanResultLauncher.launch(
                            IntentSenderRequest
                                .Builder(it)
                                .build()
                        )
                    }
                    .addOnFailureListener {
                        // A failure to get the start intent only shows a short toast; nothing is
                        // stored.
                        Toast.makeText(this, "Some Error", Toast.LENGTH_SHORT).show()
                    }
            }
            R.id.IdCardButton ->
                viewResultLauncher.launch(Intent(this, IdCardActivity::class.java).putExtra("parent_folder_id", parentFolderId))
        }
    }

    /**
     * The order matters: setupRecyclerView assigns the list before the layout listener and
     * onDataChanged use it, and onDataChanged runs last and may finish at once if the folder is
     * empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_list)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        parentFolderId = intent.getLongExtra("arg_parent_folder_id", -1)
        // The document name extra is required; without it this line throws.
        documentName = intent.getStringExtra("arg_document_name")!!
        supportActionBar!!.setTitle(documentName)
        setupRecyclerView()
        setupLayoutListener()
        loadAd()
        onDataChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_list, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            // Builds a PDF from every document in the adapter, in the order the list currently
            // shows.
            R.id.action_pdf -> {
                val adapter = rvDocumentList.adapter as DocumentAdapter
                val documents = adapter.documents.toTypedArray()
                PDFCreateActivity.start(
                    this, documents, documentName, PDFCreateActivity.Companion.ActionType.NORMAL
                )
            }
            R.id.action_info -> {
                showGuideDialog(TAG, resources.getStringArray(R.array.image_list_guide_msg).joinToString("\n\n"))
            }
            R.id.action_more -> {
                if (parentFolderId == -1L) {
                    showToastRes(R.string.can_not_perform_action_home_folder)
                } else {
                    // Before opening the folder dialog, the folder's position is overwritten with
                    // the count from the last reload, e.g. 5 when five documents are shown.
                    val folder = appDatabase.folderDao().getFolder(parentFolderId)
                    folder.position = documentCount
                    val fragment = MoreOptionDialogFragment.newInstance(folder)
                    fragment.show(supportFragmentManager, "folder_more_data")
                }
            }
        }
        // The superclass result is returned for every item, including those handled above.
        return super.onOptionsItemSelected(item)
    }

    companion object Launcher {
        private val TAG = ImageListActivity::class.java.simpleName
        /**
         * The extra keys written here are the ones onCreate reads back.
         */
        fun start(context: Context, parentFolderId: Long, documentTitle: String) {
            val intent = Intent(context, ImageListActivity::class.java)
                .putExtra("arg_parent_folder_id", parentFolderId)
                .putExtra("arg_document_name", documentTitle)
            context.startActivity(intent)
        }
    }

    /**
     * Connects the selection mode actions to the adapter and activity; each action that reads the
     * selection does nothing when getSelectedDocuments returns null.
     */
    private class DocumentActionListener(
        private val adapter: DocumentAdapter,
        private val activity: ImageListActivity
    ) : app.listener.DocumentActionListener {
        /**
         * Sharing and saving a PDF differ only in the action type passed, SHARE here and SAVE in
         * onPdfClicked.
         */
        override fun onShareClicked() {
            val list = adapter.getSelectedDocuments()
            if (list != null) {
                PDFCreateActivity.start(
                    activity, list.toTypedArray(),
                    activity.documentName,
                    PDFCreateActivity.Companion.ActionType.SHARE
                )
            }
        }

        /**
         * Clears the selection first, then restores the picker bar and vertical dragging that
         * onSelectionStarted turned off.
         */
        override fun onSelectionModeEnded() {
            adapter.clearSelection()
            activity.showPickerView()
        }

        override fun onDeleteClicked() {
            val list = adapter.getSelectedDocuments()
            // The confirm text includes the count of selected items; the dialog's callback value
            // is cast to Boolean and passed with the list to onItemsRemoved.
            if (list != null) FileManagerHelper.companion.showConfirmDeleteDialog(
                activity,
                activity.getString(
                    R.string.no_of_selected_images,
                    list.size
                )
            ) {
                activity.onItemsRemoved(list, it as Boolean)
            }
        }

        override fun onSelectAllToggled(selected: Boolean) {
            adapter.selectAll(selected)
        }

        override fun onPdfClicked() {
            val list = adapter.getSelectedDocuments()
            if (list != null) {
                PDFCreateActivity.start(
                    activity, list.toTypedArray(),
                    activity.documentName,
                    PDFCreateActivity.Companion.ActionType.SAVE
                )
            }
        }
    }
}
