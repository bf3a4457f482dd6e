/*
 * Shows scanned document images in a swipeable pager and acts on the page in view. The actions are
 * favourite, delete, re-edit through the scan screen, and export as a PDF to create, save or
 * share. The launch intent picks one of two modes: a folder id, whose active documents are read
 * from the database, or a document array carried in the intent. loadDocuments builds a new pager
 * adapter from the current list, and every action reads the visible page through
 * getCurrentDocument, so the adapter must exist before any button is used. Any change sets
 * RESULT_OK as the activity result for the launching screen.
 */
package com.daltatec.easyscan.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.camera.ImageFragment
import app.files.FileManagerHelper
import app.scan.ScanStorage
import app.storage.Document
import com.daltatec.easyscan.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.scanlibrary.ScanActivity
import java.io.File

class ImageViewActivity : BaseActivity(), View.OnClickListener {

    companion object ImageViewCompanion {
        private const val ARG_PARENT_FOLDER_ID = "arg_parent_folder_id"
        private const val ARG_PARENT_FOLDER_NAME = "arg_parent_folder_name"
        private const val ARG_POSITION_OF_DOC = "arg_position_of_doc"
        private const val ARG_DOCUMENT_LIST = "arg_document_list"

        private val TAG: String = ImageViewActivity::class.java.simpleName

        /**
         * Folder mode: the document list extra is left unset, so onCreate reads the pages from the
         * database for folderId; position is the page shown first.
         */
        fun createFolderIntent(context: Context, folderId: Long, position: Int, parentName: String): Intent =
            Intent(context, ImageViewActivity::class.java).apply {
                putExtra(ARG_PARENT_FOLDER_ID, folderId)
                putExtra(ARG_PARENT_FOLDER_NAME, parentName)
                putExtra(ARG_POSITION_OF_DOC, position)
            }

        /**
         * List mode: no folder id is put, so onCreate gets its fallback of -2 and reads this array
         * instead, which travels as a Serializable extra.
         */
        fun createDocumentListIntent(context: Context, documents: Array<Document>, position: Int, parentName: String): Intent =
            Intent(context, ImageViewActivity::class.java).apply {
                putExtra(ARG_DOCUMENT_LIST, documents)
                putExtra(ARG_PARENT_FOLDER_NAME, parentName)
                putExtra(ARG_POSITION_OF_DOC, position)
            }
    }

    private lateinit var viewPager: ViewPager2
    private lateinit var tvPageIndicator: TextView
    private lateinit var btnFavourite: Button

    /**
     * Null in list mode; when set, loadDocuments queries the folder again on every call.
     */
    private var parentFolderId: Long? = null
    /**
     * The pages to show; in folder mode it is replaced on each load, in list mode it is the
     * intent's array less any pages deleted here.
     */
    private var documents: List<Document>? = null
    private var parentFolderName: String = ""

    /**
     * Registered as a property initializer so the launcher exists before the activity starts, as
     * the Activity Result API requires; edit and rotate both go through it and land in
     * handleScanResult.
     */
    private val scanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::handleScanResult)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_view)

        // -2 is only the fallback when no folder id was put, which is the case for intents from
        // createDocumentListIntent.
        parentFolderId = intent.getLongExtra(ARG_PARENT_FOLDER_ID, -2L)
        // Without a folder id the documents are passed directly as a list
        if (parentFolderId == -2L) {
            parentFolderId = null
            // From API 33 the typed overload is used, because the untyped call is deprecated
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val values = intent.getSerializableExtra(ARG_DOCUMENT_LIST, Array<Document>::class.java)
                documents = values?.toList()
            } else {
                @Suppress("DEPRECATION", "UNCHECKED_CAST")
                val values = (intent.getSerializableExtra(ARG_DOCUMENT_LIST) as Array<Document>)
                documents = values?.toList()
            }
        }
        // Both factory methods put this extra, and the !! relies on that; the name is used for the
        // all-pages PDF.
        parentFolderName = intent.getStringExtra(ARG_PARENT_FOLDER_NAME)!!
        val position = intent.getIntExtra(ARG_POSITION_OF_DOC, 0)
        bindViews()
        loadAd()
        // bindViews must come first, since loadDocuments sets the adapter on viewPager.
        loadDocuments(position)
    }

    private fun bindViews() {
        viewPager = findViewById(R.id.view_pager_image_view)
        tvPageIndicator = findViewById(R.id.tv_page_indicate_image_view)
        // Keeps the counter and the favourite label in step with the page in view.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updatePageIndicator(position)
            }
        })

        btnFavourite = findViewById(R.id.btn_favourite_image_view)

        btnFavourite.setOnClickListener(this)
        findViewById<View>(R.id.btn_back_image_view).setOnClickListener(this)
        findViewById<View>(R.id.btn_pdf_image_view).setOnClickListener(this)
        findViewById<View>(R.id.btn_share_image_view).setOnClickListener(this)
        findViewById<View>(R.id.btn_save_image_view).setOnClickListener(this)
        findViewById<View>(R.id.btn_rotate_image_view).setOnClickListener(this)
        findViewById<View>(R.id.btn_delete_image_view).setOnClickListener(this)
        findViewById<View>(R.id.btn_edit_image_view).setOnClickListener(this)
    }

    private fun loadAd() {
        val adView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun confirmDelete() {
        val currentDocument = getCurrentDocument()
        // The callback gets the dialog's trash choice, which is cast to Boolean and passed with
        // the page to onItemsRemoved.
        FileManagerHelper.companion.showConfirmDeleteDialog(this, currentDocument.name) { moveToTrash ->
            // In list mode the reload reads this list, so the deleted page leaves it first.
            documents = documents?.minus(currentDocument)
            onItemsRemoved(listOf(currentDocument), moveToTrash as Boolean)
        }
    }

    private fun toggleFavourite() {
        val currentDocument = getCurrentDocument()
        // The change is written straight to the database, then the label flips: a favourite page
        // shows the unfavourite action.
        currentDocument.isFavourite = currentDocument.isFavourite.not()
        getAppDatabase().documentDao().updateDocument(currentDocument)
        btnFavourite.setText(
            if (currentDocument.isFavourite) R.string.unfavourite else R.string.favourite
        )
        setResult(RESULT_OK)
    }

    /**
     * choice follows the dialog index: 0 exports the page in view, named after that document, and
     * 1 exports every page, named after the parent folder; any other value does nothing.
     */
    private fun exportDocument(choice: Int, actionType: PDFCreateActivity.Companion.ActionType) {
        if (choice == 0) {
            // current image only pdf
            val document = getCurrentDocument()
            PDFCreateActivity.startWithDocument(this, document, document.name, actionType)
        } else if (choice == 1) {
            // all images pdf
            val documents = (viewPager.adapter as ImageSlidePagerAdapter).getItems().toTypedArray()
            PDFCreateActivity.start(this, documents, parentFolderName, actionType)
        }
    }

    /**
     * In folder mode the list is read again from the database on every call, so edits and
     * deletions show up. In list mode the list from the intent is reused, less the pages deleted here.
     */
    private fun loadDocuments(position: Int) {
        parentFolderId?.let {
            this.documents = getAppDatabase().documentDao().getActiveDocumentsInFolder(it)
        }
        // The !! assumes one of the two modes supplied a list.
        val documents = this.documents!!
        // An empty result, such as a folder whose last page was deleted, closes the screen with
        // RESULT_OK instead of showing an empty pager.
        if (documents.isEmpty()) {
            showToastRes(R.string.no_data_found)
            setResult(RESULT_OK)
            finish()
        } else {
            // A new adapter replaces the old one so a reload shows the fresh list; setCurrentItem
            // with false jumps to the page without scrolling.
            viewPager.adapter = ImageSlidePagerAdapter(this, documents)
            viewPager.setCurrentItem(position, false)
        }
    }

    private fun handleScanResult(result: ActivityResult) {
        // A cancelled or failed scan leaves the document untouched.
        if (result.resultCode == RESULT_OK) {
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.data?.getParcelableExtra("scannedResult", Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                result.data?.getParcelableExtra<Uri>("scannedResult")
            }
            val currentDocument = getCurrentDocument()
            // ScanStorage updates the document from the returned image, then the change is stored
            // and the pager is reloaded at the same index so the edited page stays in view.
            ScanStorage.INSTANCE.updateDocumentSize(currentDocument, this, uri!!)
            getAppDatabase().documentDao().updateDocument(currentDocument)
            loadDocuments(viewPager.currentItem)
            setResult(RESULT_OK)
        }
    }

    private fun updatePageIndicator(position: Int) {
        // One-based for display: position 0 of 5 pages reads "1/5".
        tvPageIndicator.text = "${position + 1}/${viewPager.adapter?.itemCount}"
        btnFavourite.setText(
            if (getCurrentDocument().isFavourite) R.string.unfavourite else R.string.favourite
        )
    }

    override fun onDataChanged() {
        setResult(RESULT_OK)
        // itemCount is still the count before the reload, so 1 means the only page is gone and the
        // screen closes.
        if (viewPager.adapter?.itemCount == 1) {
            finish()
        } else {
            val position = viewPager.currentItem
            // Steps back one page when the last page was the current one, so the index stays in
            // range after the reload. With 3 pages at index 2, 2 + 1 == 3 gives 1; at index 0 it
            // stays 0, which now shows the next page.
            val newPosition = if (position + 1 == viewPager.adapter?.itemCount) position - 1 else position
            loadDocuments(newPosition)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_back_image_view -> {
                finish()
            }
            R.id.btn_delete_image_view -> {
                confirmDelete()
            }
            R.id.btn_edit_image_view -> {
                // Choice 0 hands the original image path to the scan screen; any other choice
                // hands the scanned image path.
                showEditDialog { dialogChoice: Int ->
                    if (dialogChoice == 0) {
                        val imageUri = Uri.fromFile(File(getCurrentDocument().originalImagePath))
                        val intent = Intent(this, ScanActivity::class.java)
                        intent.putExtra("uri", imageUri)
                        scanLauncher.launch(intent)
                    } else {
                        val imageUri = Uri.fromFile(File(getCurrentDocument().scannedImagePath))
                        val intent = Intent(this, ScanActivity::class.java)
                        intent.putExtra("uri", imageUri)
                        scanLauncher.launch(intent)
                    }
                }
            }
            R.id.btn_favourite_image_view -> {
                toggleFavourite()
            }
            R.id.btn_pdf_image_view -> {
                // With one page, "current" and "all" are the same, so the choice dialog is
                // skipped.
                if (viewPager.adapter?.itemCount == 1) {
                    exportDocument(0, PDFCreateActivity.Companion.ActionType.NORMAL)
                } else {
                    showImageActionDialog(getString(R.string.create_pdf_for)) { choice ->
                        exportDocument(choice, PDFCreateActivity.Companion.ActionType.NORMAL)
                    }
                }
            }
            R.id.btn_rotate_image_view -> {
                // Rotation goes through the same scan screen on the scanned image, so its result
                // is handled exactly like an edit.
                val imageUri = Uri.fromFile(File(getCurrentDocument().scannedImagePath))
                val intent = Intent(this, ScanActivity::class.java)
                intent.putExtra("uri", imageUri)
                scanLauncher.launch(intent)
            }
            R.id.btn_save_image_view -> {
                if (viewPager.adapter?.itemCount == 1) {
                    exportDocument(0, PDFCreateActivity.Companion.ActionType.SAVE)
                } else {
                    showImageActionDialog(getString(R.string.save)) { choice ->
                        exportDocument(choice, PDFCreateActivity.Companion.ActionType.SAVE)
                    }
                }
            }
            R.id.btn_share_image_view -> {
                if (viewPager.adapter?.itemCount == 1) {
                    exportDocument(0, PDFCreateActivity.Companion.ActionType.SHARE)
                } else {
                    showImageActionDialog(getString(R.string.share)) { choice ->
                        exportDocument(choice, PDFCreateActivity.Companion.ActionType.SHARE)
                    }
                }
            }
        }
    }

    private fun showImageActionDialog(action: String, actionListener: (Int) -> Unit) {
        // Item order sets the index passed on: 0 is the current page and 1 is all pages, matching
        // exportDocument.
        val dialog = AlertDialog.Builder(this)
            .setItems(
                arrayOf(
                    getString(R.string.action_on_current_image, action),
                    getString(R.string.action_on_all_image, action, viewPager.adapter?.itemCount)
                )
            ) { _, which -> actionListener.invoke(which) }
            .create()
        dialog.window?.attributes?.windowAnimations = R.style.FadeEnterExitAnimation
        dialog.show()
    }

    /**
     * The index comes from the edit_image_choices resource array, so its item order must match the
     * 0-or-other test in onClick.
     */
    private fun showEditDialog(actionListener: (Int) -> Unit) {
        val dialog = AlertDialog.Builder(this)
            .setItems(
                R.array.edit_image_choices
            ) { _, which -> actionListener.invoke(which) }
            .create()
        dialog.window?.attributes?.windowAnimations = R.style.FadeEnterExitAnimation
        dialog.show()
    }

    /**
     * Casts the adapter and indexes by currentItem, so it needs loadDocuments to have set an
     * adapter with a non-empty list.
     */
    private fun getCurrentDocument(): Document {
        val adapter = viewPager.adapter as ImageSlidePagerAdapter
        return adapter.getDocument(viewPager.currentItem)
    }

    /**
     * Creates one ImageFragment per page from a fixed list; a changed list is shown by building a
     * new adapter, as loadDocuments does.
     */
    class ImageSlidePagerAdapter(fa: FragmentActivity, private val items: List<Document>) : FragmentStateAdapter(fa) {

        override fun createFragment(pos: Int): Fragment {
            return ImageFragment.newInstance(items[pos])
        }

        /**
         * Used by export to send every page the pager holds.
         */
        fun getItems(): List<Document> = items

        fun getDocument(pos: Int): Document {
            return items[pos]
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }
}
