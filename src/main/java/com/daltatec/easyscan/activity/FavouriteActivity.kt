/*
 * Shows the user's favourite documents in a list with all drag and swipe gestures turned off, plus
 * a banner ad and an empty-state message. onDataChanged is the one reload path: it reads
 * favourites from the app database and installs a fresh adapter. It runs on create, when the image
 * viewer returns RESULT_OK, and on any "onUpdateOnMoreAction" fragment result. Item clicks, the
 * more-options dialog and multi-select come back through DocumentAdapter.SelectionListener, and
 * selection actions go to a nested handler that creates PDFs, shares or deletes the selected
 * documents.
 */
package com.daltatec.easyscan.activity

import app.adapter.DocumentAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.camera.MoreOptionDialogFragment
import com.daltatec.easyscan.R
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import app.files.FileManagerHelper
import app.files.SelectionCallback
import app.listener.DocumentActionListener
import app.storage.Document

class FavouriteActivity : BaseActivity(), DocumentAdapter.SelectionListener {

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED; doing it later would throw.
     */
    private val intentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == RESULT_OK) {
            // there is something changed on image viewer
            onDataChanged()
        }
    }

    /**
     * Set once in onCreate and reused as the action bar title, the PDF title and the viewer's
     * parent name; the nested handler reads it through its activity reference.
     */
    private lateinit var mScreenTitle : String
    private lateinit var mRvDocumentList: DragDropSwipeRecyclerView

    companion object {
        private val TAG = FavouriteActivity::class.java.simpleName

        fun start(context: Context) {
            val intent = Intent(context, FavouriteActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * The key must equal the one the sending fragment uses with setFragmentResult, otherwise no
     * reload happens; passing this as lifecycle owner delivers results only while the activity is
     * at least started.
     */
    private fun registerMoreActionListener() {
        supportFragmentManager
            .setFragmentResultListener(
                "onUpdateOnMoreAction",
                this
            ) { requestKey: String, bundle: Bundle ->
                onMoreActionResult(requestKey, bundle)
            }
    }

    /**
     * Both arguments are ignored, so every result on this key triggers a full reload.
     */
    private fun onMoreActionResult(requestKey: String, bundle: Bundle) {
        // reload the list whatever the result
        onDataChanged()
    }

    private fun initRecyclerView() {
        mRvDocumentList = findViewById(R.id.rv_documents_favourites)
        // this creates a vertical layout Manager
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRvDocumentList.layoutManager = layoutManager

        // add divider
        mRvDocumentList.addItemDecoration(androidx.recyclerview.widget.DividerItemDecoration(this, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL))

        // All four directions are disabled for both drag and swipe below, so the list cannot be
        // reordered or swiped away.
        val down = DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.DOWN
        val up = DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.UP
        val left = DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.LEFT
        val right = DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.RIGHT

        mRvDocumentList.disableDragDirection(down)
        mRvDocumentList.disableDragDirection(up)
        mRvDocumentList.disableDragDirection(left)
        mRvDocumentList.disableDragDirection(right)

        mRvDocumentList.disableSwipeDirection(down)
        mRvDocumentList.disableSwipeDirection(up)
        mRvDocumentList.disableSwipeDirection(left)
        mRvDocumentList.disableSwipeDirection(right)
    }

    private fun loadAd() {
        val adView = findViewById<AdView>(R.id.adView)

        // Create an ad request.
        val adRequest: AdRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    override fun onMoreClick(document: Document) {
        // show more action items
        MoreOptionDialogFragment.newInstance(document).show(supportFragmentManager, "more_data")
    }

    /**
     * A new SelectionCallback wraps a handler bound to the adapter present now; since
     * onDataChanged replaces the adapter, the handler keeps acting on the one that started
     * selection.
     */
    override fun onSelectionStarted() {
        val adapter = (mRvDocumentList.adapter as DocumentAdapter)
        adapter.startSelection(
            SelectionCallback(
                this,
                DocumentActionHandler(adapter, this)
            )
        )
    }

    /**
     * The DAO result is used directly, so the query runs synchronously inside this call.
     */
    override fun onDataChanged() {
        val storage = getAppDatabase()

        // get favourite images
        val data =  storage.documentDao().getFavouriteDocuments()

        // set adapter
        if (data.isEmpty()) {
            // On empty data the previous adapter, if any, stays attached but hidden.
            mRvDocumentList.visibility = View.GONE
            findViewById<View>(R.id.tv_no_data_in_favourites).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.tv_no_data_in_favourites).visibility = View.GONE

            // A new adapter is built on every non-empty reload rather than updating the old one.
            val adapter = DocumentAdapter(data, this)
            mRvDocumentList.setAdapter(adapter)
        }
    }

    /**
     * initRecyclerView must run before onDataChanged, because it assigns the lateinit
     * mRvDocumentList that onDataChanged reads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favourite)

        mScreenTitle = getString(R.string.title_activity_favourites)

        // set home button and screen title
        supportActionBar!!.run {
            setDisplayHomeAsUpEnabled(true)// back button
            setTitle(mScreenTitle)
        }

        // init recycler view
        initRecyclerView()

        // update data on other actions like remove, rename etc
        registerMoreActionListener()

        // load ad
        loadAd()

        // get data
        onDataChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_list, menu)
        // The shared list menu is reused here with its more item hidden.
        menu.findItem(R.id.action_more).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.action_info -> {
                // show info dialog
                val info = resources.getStringArray(R.array.favourite_guide_msg).joinToString(separator = "\n\n")

                // The guide paragraphs are joined with blank lines, e.g. entries "A" and "B"
                // become "A\n\nB".
                showGuideDialog(TAG, info)
            }
            R.id.action_pdf -> {
                // The adapter is still null when the first load found no favourites, so there is
                // nothing to export.
                if (mRvDocumentList.adapter == null) {
                    return true
                }

                // A hidden list may still hold an earlier adapter's documents; this check keeps
                // them out of the PDF.
                if (mRvDocumentList.visibility == View.GONE)
                    return true

                val documents = (mRvDocumentList.adapter as DocumentAdapter).documents.toTypedArray()

                PDFCreateActivity.start(
                    context = this,
                    documentList = documents,
                    documentTitle = mScreenTitle,
                    actionType = PDFCreateActivity.Companion.ActionType.NORMAL
                )
            }
            android.R.id.home -> {
                finish()
            }
        }

        // Handled items also fall through to the superclass, whose return value is used.
        return super.onOptionsItemSelected(item)
    }

    /**
     * The whole current list and the clicked position are passed so the viewer can page through
     * it; launching via intentLauncher makes a RESULT_OK return reload the list.
     */
    override fun onDocumentClicked(document: Document, position: Int) {
        val documents = (mRvDocumentList.adapter as DocumentAdapter).documents.toTypedArray()
        intentLauncher.launch(
            ImageViewActivity
                .createDocumentListIntent(
                    context = this,
                    documents = documents,
                    position = position,
                    parentName = mScreenTitle
                )
        )
    }

    /*** Document / Image Action Listener ***/
    private class DocumentActionHandler(
        private val adapter: DocumentAdapter,
        private val activity: FavouriteActivity
    ) : DocumentActionListener {
        /**
         * A null selection ends the call without starting anything; SAVE here versus SHARE below
         * is the only difference between the two actions.
         */
        override fun onPdfClicked() {
            val documents = adapter
                .getSelectedDocuments()?.toTypedArray() ?: return

            PDFCreateActivity.start(
                context = activity,
                documentList = documents,
                documentTitle = activity.mScreenTitle,
                actionType = PDFCreateActivity.Companion.ActionType.SAVE
            )
        }

        override fun onShareClicked() {
            val documents = adapter
                .getSelectedDocuments()?.toTypedArray() ?: return

            PDFCreateActivity.start(
                context = activity,
                documentList = documents,
                documentTitle = activity.mScreenTitle,
                actionType = PDFCreateActivity.Companion.ActionType.SHARE
            )
        }

        /**
         * The confirmation text includes the selection count, e.g. three selected documents
         * formats the string with 3.
         */
        override fun onDeleteClicked() {
            val selected = adapter.getSelectedDocuments() ?: return

            val message = activity.getString(R.string.no_of_selected_images, selected.size)
            FileManagerHelper.companion.showConfirmDeleteDialog(
                activity,
                message
            ) {
                // The dialog's callback value is cast to Boolean and passed with the selection to
                // onItemsRemoved.
                activity.onItemsRemoved(selected, it as Boolean)
            }
        }

        /**
         * Selects or deselects every document in the adapter, following the flag.
         */
        override fun onSelectAllToggled(select: Boolean) {
            adapter.selectAll(select)
        }

        /**
         * Runs when selection mode closes, so the adapter's selection state is cleared before the
         * next one begins.
         */
        override fun onSelectionModeEnded() {
            // clear selection
            adapter.clearSelection()
        }

    }
}
