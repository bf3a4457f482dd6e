/*
 * Lists folders and documents that are marked deleted and lets the user restore or permanently
 * remove them, one at a time through TrashAdapter callbacks or all at once from the menu. Every
 * bulk or permanent action first asks for confirmation in showConfirmDialog. Restoring clears
 * isDeleted and saves through the DAOs. Permanent removal goes to FileManagerHelper.deleteItems.
 * After each change, onDataChanged reloads from appDatabase and builds a new adapter, or sets it
 * to null when the trash is empty; the menu handlers check for that null.
 */
package com.daltatec.easyscan.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.TrashAdapter
import app.files.FileManagerHelper
import app.storage.BaseData
import app.storage.Document
import app.storage.Folder
import com.daltatec.easyscan.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class TrashActivity : BaseActivity(), TrashAdapter.TrashCallback {

    private lateinit var recyclerView: RecyclerView

    companion object {
        private val TAG: String = TrashActivity::class.java.simpleName
        fun start(context: Context) {
            val starter = Intent(context, TrashActivity::class.java)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trash)
        supportActionBar!!.setTitle(R.string.title_activity_trash)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setupRecyclerView()
        setupAdView()
        // Runs after setupRecyclerView because it assigns the adapter to recyclerView.
        onDataChanged()
    }

    private fun setupRecyclerView() {
        recyclerView = findViewById(R.id.rv_trash)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    private fun setupAdView() {
        val adView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_trash, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Splits the mixed list by type. Example: two folders and three documents give one folder
     * update and one document update, and the toast reports 5. Items that are neither type are
     * still counted in the toast but not updated.
     */
    private fun restoreItems(multiList: List<Any>) {
        val selectedFolderList: MutableList<Folder> = ArrayList()
        for (o in multiList) {
            if (o is Folder) {
                selectedFolderList.add(o)
            }
        }
        val selectedDocumentList: MutableList<Document> = ArrayList()
        for (o in multiList) {
            if (o is Document) {
                selectedDocumentList.add(o)
            }
        }
        // Skips the DAO call when there is nothing of that type to update.
        if (selectedFolderList.isNotEmpty()) {
            for (folder in selectedFolderList) {
                folder.isDeleted = false
            }
            appDatabase.folderDao().updateFolders(selectedFolderList)
        }
        if (selectedDocumentList.isNotEmpty()) {
            for (document in selectedDocumentList) {
                document.isDeleted = false
            }
            appDatabase.documentDao().updateDocuments(selectedDocumentList)
        }
        val msg = getString(R.string.no_of_items_restored_successfully, multiList.size)
        showToastText(msg)
        onDataChanged()
    }

    /**
     * onPositiveClicked runs only on the confirm button. Cancel just dismisses the dialog, leaving
     * data untouched.
     */
    private fun showConfirmDialog(title: Int, msg: String, btnText: Int, onPositiveClicked: () -> Unit) {
        val dialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(btnText) { _, _ -> onPositiveClicked() }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        if (dialog.window != null) {
            val layoutParams =
                if (dialog.window != null) dialog.window!!.attributes
                else null
            // The fade style must be set on the window attributes before show so that it applies
            // to the entry animation.
            layoutParams?.windowAnimations = R.style.FadeEnterExitAnimation
        }
        dialog.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_delete_all -> {
                // A null adapter means onDataChanged found nothing in the trash, so there is
                // nothing to delete or confirm.
                if (recyclerView.adapter == null) {
                    return true
                }
                val msg = getString(R.string.msg_confirm_delete_all)
                // The adapter and its list are read when the user confirms, not when the menu item
                // is chosen.
                val operation: () -> Unit = {
                    val adapter = recyclerView.adapter as TrashAdapter
                    val multiList = adapter.getItemList()
                    FileManagerHelper.companion.deleteItems(multiList, appDatabase)
                    val deletedMsg = getString(R.string.no_of_items_deleted_successfully, multiList.size)
                    showToastText(deletedMsg)
                    onDataChanged()
                }
                showConfirmDialog(R.string.delete_all_images, msg, R.string.delete_all, operation)
            }
            R.id.action_restore_all -> {
                if (recyclerView.adapter == null) {
                    return true
                }
                val msg = getString(R.string.msg_confirm_restore)
                val operation: () -> Unit = {
                    val adapter = recyclerView.adapter as TrashAdapter
                    val multiList = adapter.getItemList()
                    restoreItems(multiList)
                }
                showConfirmDialog(R.string.restore_all_items, msg, R.string.restore_all, operation)
            }
        }
        // super's result is returned even for handled items.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Restores without confirmation, unlike permanent deletion, which asks first.
     */
    override fun onRestoreClicked(baseData: BaseData) {
        restoreItems(listOf(baseData))
    }

    override fun onDeleteClicked(baseData: BaseData) {
        val msg = getString(R.string.ask_permanent_delete, baseData.name)
        showConfirmDialog(R.string.confirm_delete, msg, R.string.delete) {
            FileManagerHelper.companion.deleteItems(listOf(baseData), appDatabase)
            val deletedMsg = getString(R.string.one_item_deleted)
            showToastText(deletedMsg)
            onDataChanged()
        }
    }

    override fun onDataChanged() {
        val folders = appDatabase.folderDao().getDeletedFolders()
        for (folder in folders) {
            // Each folder's position is overwritten with its count of active documents. It is set
            // only on these loaded objects and not written back here.
            folder.position = appDatabase.documentDao().countActiveInFolder(folder.idValue)
        }
        val documents = appDatabase.documentDao().getDeletedDocuments()
        val totalDataCount = folders.size + documents.size
        if (totalDataCount == 0) {
            findViewById<View>(R.id.tv_no_data_trash).visibility = View.VISIBLE
            // Clearing the adapter is what makes the delete-all and restore-all handlers return
            // early.
            recyclerView.adapter = null
            recyclerView.visibility = View.GONE
        } else {
            findViewById<View>(R.id.tv_no_data_trash).visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            val dataList: MutableList<BaseData> = ArrayList()
            dataList.addAll(folders)
            dataList.addAll(documents)
            // A fresh adapter is built on every change, with folders listed before documents.
            val adapter = TrashAdapter(dataList, this)
            recyclerView.adapter = adapter
        }
    }
}
