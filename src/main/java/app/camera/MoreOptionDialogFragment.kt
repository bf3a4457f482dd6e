/*
 * A bottom-sheet menu of actions for one stored folder or document, which is passed in as a
 * serialized argument. The actions are rename, convert to PDF, move and delete, plus share, save
 * to gallery, favourite and details for documents. onCreate restores the item, onViewCreated binds
 * its name, info and icon and wires the rows, and onClick sends each row to a private helper.
 * Helpers write changes through DAOs from the lazily cached database. Most actions end in
 * notifyMoreAction, which posts one action/value pair as a fragment result and dismisses the
 * sheet.
 */
package app.camera

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.setFragmentResult
import app.files.FileManagerHelper
import app.storage.BaseData
import app.storage.Document
import app.storage.Folder
import com.daltatec.easyscan.R
import com.daltatec.easyscan.activity.AcknowledgeActivity
import com.daltatec.easyscan.activity.BaseActivity
import com.daltatec.easyscan.activity.PDFCreateActivity
import com.daltatec.easyscan.db.AppDatabase
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.squareup.picasso.Picasso
import java.io.File

class MoreOptionDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {

    private lateinit var titleView: TextView

    private lateinit var infoView: TextView

    /**
     * Set only in onCreate from the arguments, so the fragment must be built through newInstance;
     * reading this lateinit before it is assigned throws.
     */
    private lateinit var baseData: BaseData

    /**
     * Private field that shadows the Fragment's own activity property inside this class; it is
     * assigned in onViewCreated, so getDatabase and every click handler depend on the view having
     * been created.
     */
    private lateinit var activity: FragmentActivity

    /**
     * Cache filled on first use by getDatabase; stays null until then.
     */
    private var appDatabase: AppDatabase? = null

    /**
     * Registered in a field initializer so registration happens while the fragment is constructed,
     * before it is created; the granted flag is forwarded to onPermissionResult.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            onPermissionResult(it)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 and later use the typed getSerializable, where the !! throws if the key is
        // absent; older versions use the untyped call plus a cast.
        arguments?.let { bundle ->
            baseData = if (SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable(BASE_DATA_OBJECT, BaseData::class.java)!!
            } else {
                @Suppress("DEPRECATION")
                bundle.getSerializable(BASE_DATA_OBJECT) as BaseData
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_more_option, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.attributes?.windowAnimations = R.style.SlideUpDownAnimation

        // Must come before getDatabase, which reads this field to pick the database source.
        activity = requireActivity()

        // initialize database
        getDatabase()

        titleView = view.findViewById(R.id.tv_name_more_option)
        titleView.text = baseData.getName()

        infoView = view.findViewById(R.id.tv_doc_info_more_option)

        if (baseData.isFolder) {
            infoView.visibility = View.VISIBLE
            // For folders, the position field is shown as the number of scanned images, the same
            // value the PDF action checks before converting.
            infoView.text = getString(R.string.no_of_scanned_images, (baseData as Folder).position)
        } else {
            infoView.visibility = View.GONE
        }
        // For all

        view.findViewById<View>(R.id.tv_rename_more_option).setOnClickListener(this)
        view.findViewById<View>(R.id.tv_convert_to_pdf_more_option).setOnClickListener(this)
        view.findViewById<View>(R.id.tv_move_more_option).setOnClickListener(this)
        view.findViewById<View>(R.id.tv_delete_more_option).setOnClickListener(this)

        // Document-only rows are hidden for folders and get no click listener, so onClick never
        // sees them for a folder.
        if (baseData.isFolder) { // For Folder
            view.findViewById<View>(R.id.view_only_document_more).visibility = View.GONE
            view.findViewById<View>(R.id.tv_share_more_option).visibility = View.GONE
            view.findViewById<View>(R.id.tv_save_to_gallery_more_option).visibility = View.GONE
            view.findViewById<View>(R.id.tv_favourite_more_option).visibility = View.GONE
            view.findViewById<View>(R.id.tv_detail_more_option).visibility = View.GONE

            val icon = view.findViewById<ImageView>(R.id.image_view_more_option)
            icon.background = null
            icon.setImageResource(R.drawable.round_folder_24)
        } else { // For Document
            view.findViewById<View>(R.id.tv_share_more_option).setOnClickListener(this)
            view.findViewById<View>(R.id.tv_save_to_gallery_more_option).setOnClickListener(this)
            view.findViewById<View>(R.id.tv_favourite_more_option).setOnClickListener(this)
            view.findViewById<View>(R.id.tv_detail_more_option).setOnClickListener(this)

            val icon: ImageView = view.findViewById(R.id.image_view_more_option)
            icon.scaleType = ImageView.ScaleType.CENTER_CROP

            val document = baseData as Document
            val file = File(document.getThumbPath())
            Picasso.get().load(file).into(icon)

            // The row starts as favourite and only switches its label here; toggleFavourite flips
            // the stored flag.
            if (document.isFavourite()) {
                view.findViewById<TextView>(R.id.tv_favourite_more_option)
                    .setText(R.string.unfavourite)
            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_rename_more_option -> {
                // The displayed name, trimmed, seeds the rename dialog; the callback delivers the
                // new name untyped, hence the cast before it is stored and persisted by applyName.
                val title = titleView.text.toString().trim()
                FileManagerHelper.companion.showRenameDialog(activity, title, baseData) {
                    baseData.setName(it as String)
                    applyName(baseData)
                }
            }
            R.id.tv_convert_to_pdf_more_option -> {
                if (baseData.isFolder) {
                    val folder = baseData as Folder
                    // A position of zero means the folder has no images, so a toast is shown
                    // instead of opening the PDF screen.
                    if (folder.position > 0) {
                        val documents = getDatabase().documentDao().getActiveDocumentsInFolder(folder.id)
                        PDFCreateActivity.start(
                            activity,
                            documents.toTypedArray(),
                            folder.name,
                            PDFCreateActivity.Companion.ActionType.NORMAL
                        )
                    } else {
                        val message = getString(R.string.no_scanned_images_in_folder, folder.name)
                        showMessage(message)
                    }
                } else {
                    PDFCreateActivity.startWithDocument(
                        activity,
                        baseData as Document,
                        baseData.getName(),
                        PDFCreateActivity.Companion.ActionType.NORMAL
                    )
                }
                // Runs for every branch above, including the empty-folder message, so the sheet
                // always closes after this action.
                dismiss()
            }
            R.id.tv_move_more_option -> {
                showMoveDialog()
            }
            R.id.tv_delete_more_option -> {
                // The confirm dialog reports whether the user chose the trash, which deleteItem
                // uses to pick soft or permanent deletion.
                FileManagerHelper.companion.showConfirmDeleteDialog(activity, baseData.getName()) { moveToTrash ->
                    deleteItem(baseData, moveToTrash as Boolean)
                }
            }
            R.id.tv_share_more_option -> { // For Document Only
                dismiss()
                PDFCreateActivity.startWithDocument(
                    activity,
                    baseData as Document,
                    baseData.getName(),
                    PDFCreateActivity.Companion.ActionType.SHARE
                )
            }
            R.id.tv_save_to_gallery_more_option -> { // For Document Only
                // Android 10 and later export directly; older versions first go through the
                // WRITE_EXTERNAL_STORAGE check in requestSaveToGallery.
                if (SDK_INT >= Build.VERSION_CODES.Q) {
                    exportFile(baseData as Document)
                } else {
                    requestSaveToGallery(baseData as Document)
                }
            }
            R.id.tv_favourite_more_option -> { // For Document Only
                toggleFavourite()
            }
            R.id.tv_detail_more_option -> {
                showDetails()
            }
        }
    }

    /**
     * Uses the host's shared instance when the host is a BaseActivity, otherwise asks AppDatabase
     * for one; later calls return the cached value.
     */
    private fun getDatabase(): AppDatabase {
        if (appDatabase == null) {
            appDatabase = if (activity is BaseActivity) {
                (activity as BaseActivity).appDatabase
            } else {
                AppDatabase.companion.getDatabase(activity)
            }
        }
        return appDatabase!!
    }

    /**
     * Flips the in-memory flag, persists the document, then reports "fav" with "true" or "false",
     * which also dismisses the sheet.
     */
    private fun toggleFavourite() {
        val document = baseData as Document
        document.setFavourite(!document.isFavourite)
        getDatabase().documentDao().updateDocument(document)
        notifyMoreAction("fav", document.isFavourite.toString())
    }

    /**
     * Exports at once if already granted, shows an explanation whose OK button requests the
     * permission if a rationale is due, and otherwise requests it directly.
     */
    private fun requestSaveToGallery(data: Document) {
        if (ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) { // permission granted
            exportFile(data)
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // This branch explains the need first; OK then asks for the permission again.
            AlertDialog.Builder(requireContext())
                .setMessage(R.string.msg_permission_required_gallery)
                .setPositiveButton(android.R.string.ok) { _, _ -> permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE) }
                .create().show()
        } else {
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * The trash path keeps the item recoverable, while the other path deletes it outright; both
     * show the same toast and report the item id as a string under "delete".
     */
    private fun deleteItem(data: BaseData, moveToTrash: Boolean) {
        if (moveToTrash) { // move to trash folder
            FileManagerHelper.companion.moveToTrash(listOf(data), getDatabase())
        } else { // permanently delete from database
            FileManagerHelper.companion.deleteItems(listOf(data), getDatabase())
        }
        showToast(R.string.one_item_deleted)

        // notify listener
        notifyMoreAction("delete", "${data.getId()}")
    }

    private fun showDetails() {
        val document = baseData as Document

        val nameTitle = getString(R.string.more_file_name)
        val dateTitle = getString(R.string.more_created_date)
        val sizeTitle = getString(R.string.more_size)
        val resolutionTitle = getString(R.string.more_resolution)

        // The runs of &nbsp; pad the shorter labels so the colons line up in the dialog.
        val message = """
            <p><strong>$nameTitle &nbsp;&nbsp; : </strong> ${document.name} </p>
            <p> &nbsp; </p>
            <p><strong>$dateTitle : </strong> ${document.createdDate} </p>
            <p><strong>$sizeTitle &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; : </strong> ${document.size} </p>
            <p><strong>$resolutionTitle &nbsp;&nbsp;&nbsp; : </strong> ${document.resolution} </p>
                    """.trimIndent()

        // Compact mode parses the paragraphs so the labels render bold inside the dialog message.
        val spannedMessage = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT)

        AlertDialog.Builder(activity).setTitle(R.string.info).setMessage(spannedMessage)
            .setPositiveButton(android.R.string.ok, null).create().apply {
                window?.attributes?.windowAnimations = R.style.FadeEnterExitAnimation
                show()
            }

        // The details dialog is a separate AlertDialog on the activity, so the sheet is dismissed
        // right after showing it.
        dismiss()
    }

    /**
     * Builds the list of valid move targets, shows it as a picker and hands the chosen index to
     * moveItemTo.
     */
    private fun showMoveDialog() {
        val itemList: MutableList<Folder> = ArrayList()
        // A "Home" entry with id -1 is offered only when the item is not already at the root,
        // whose parent id is -1.
        if (baseData.getParentFolderId() != -1L) {
            itemList.add(Folder(-1L, "Home", "", false, "", -1L, true, null))
        }
        val folders = getDatabase().folderDao().getVisibleFolders()
        if (baseData.isFolder) {
            // Built from all folders, not only visible ones, so the ancestor walk below can pass
            // through folders that are not listed as targets.
            val parents = getDatabase().folderDao().getAll().associate { it.id to it.parentFolderId }
            for (f in folders) {
                // A folder cannot be moved into itself or into any folder inside it.
                var id: Long? = f.id
                // Walks up the parents from the candidate. For example, moving folder 5 with
                // candidate 9 → 7 → 5: the walk stops at 5 and the candidate is excluded. A chain
                // that reaches an id missing from the map ends in null and is kept.
                while (id != null && id != baseData.getId()) id = parents[id]
                if (id == null) {
                    itemList.add(f)
                }
            }
        } else if (baseData.isDocument) {
            // A document may go to any visible folder except the one it is already in.
            for (f in folders) {
                if (f.id != baseData.getParentFolderId()) {
                    itemList.add(f)
                }
            }
        }
        // Names share indexes with itemList, so the picker's which index maps straight back to the
        // chosen folder.
        val itemNames =
            Array(itemList.size) { itemList[it].name } //copy names to available array
        // An empty list means there is nowhere to move; a toast is shown and no dialog opens.
        if (itemNames.isEmpty()) {
            showToast(R.string.none_folder_found_to_move)
            return
        }

        val adapter = ArrayAdapter(requireContext(), R.layout.move_item, itemNames)

        val title = getString(R.string.move_in_to_folder, baseData.getName())

        AlertDialog.Builder(activity).setTitle(title).setAdapter(adapter) { _, which ->
            moveItemTo(itemList, which)
        }.create().apply {
            window?.attributes?.windowAnimations = R.style.FadeEnterExitAnimation
            show()
        }
    }

    private fun moveItemTo(itemList: List<Folder>, which: Int) {
        val newFolderId = itemList[which].id

        val oldFolderId = baseData.getParentFolderId()

        // The parent is changed on the shared baseData object itself, before it is written back.
        baseData.setParentFolderId(newFolderId) // new parent set

        if (baseData.isFolder) { // folder
            val folder = baseData as Folder
            getDatabase().folderDao().updateFolder(folder)
        } else if (baseData.isDocument) { // document

            val document = baseData as Document
            // set position
            val maxPosition =
                getDatabase().documentDao().getMaxPosition(newFolderId)
            // The document is appended at the end of the target folder: priorities 1 to 4 there
            // give it 5.
            document.setPriority(maxPosition + 1)
            getDatabase().documentDao().updateDocument(document)

            // update position in old folder
            val childs = getDatabase().documentDao().getActiveDocumentsInFolder(oldFolderId)
            var i = 0
            for (child in childs) {
                child.setPriority(++i)
            }
            getDatabase().documentDao().updateDocuments(childs)
        }

        // message for user
        val message = getString(
            R.string.msg_item_moved,
            baseData.getName(),
            itemList[which].name
        )
        // The toast names the item and its target, and the listener is told only whether a folder
        // or a document moved.
        showMessage(message)

        // notify listener
        notifyMoreAction("move", if (baseData.isFolder) "folder" else "document")
    }

    /**
     * Persists the renamed item through the DAO matching its kind, then reports the new name under
     * a kind-specific key.
     */
    private fun applyName(data: BaseData) {
        if (data.isFolder) {
            getDatabase().folderDao().updateFolder(data as Folder)
        } else if (data.isDocument) {
            getDatabase().documentDao().updateDocument(data as Document)
        }

        notifyMoreAction(if (data.isFolder) "name_folder" else "name_document", data.getName())
    }

    /**
     * A denial does nothing, so the sheet stays open; a grant exports the document.
     */
    private fun onPermissionResult(granted: Boolean) {
        if (granted) {
            exportFile(baseData as Document)
            dismiss()
        }
    }

    /**
     * A null file from exportDocument counts as failure and shows a toast. On success the
     * confirmation screen gets the file name, its directory, a count of 1, the thumbnail, the size
     * and the name before the first dot ("scan.v2.pdf" gives "scan"). The sheet is dismissed
     * either way.
     */
    private fun exportFile(data: Document) {
        val file = FileManagerHelper.companion.exportDocument(requireContext(), data)
        if (file != null) {
            AcknowledgeActivity.start(
                requireContext(),
                file.name,
                file.parent!!,
                1,
                data.getThumbPath(),
                data.size,
                file.name.split(".").first(),
                PDFCreateActivity.Companion.ActionType.SAVE
            )
        } else {
            showToast(R.string.file_save_failed)
        }
        dismiss()
    }

    private fun showToast(messageId: Int) {
        Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show()
    }

    private fun showMessage(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Each result bundle holds exactly one action key, so the listener must check which key is
     * present. A result posted while no listener is active is kept until one is, and a later
     * result under the same request key replaces it.
     */
    private fun notifyMoreAction(action: String, value: String) {
        setFragmentResult("onUpdateOnMoreAction", bundleOf(action to value))
        dismiss()
    }

    companion object {
        private val TAG = MoreOptionDialogFragment::class.java.simpleName
        /**
         * Bundle key shared by newInstance, which writes the item, and onCreate, which reads it
         * back.
         */
        private const val BASE_DATA_OBJECT = "base_data_object"

        /**
         * The only place the item argument is attached; BaseData must be Serializable for
         * putSerializable to accept it.
         */
        fun newInstance(baseData: BaseData): MoreOptionDialogFragment {
            return MoreOptionDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(BASE_DATA_OBJECT, baseData)
                }
            }
        }
    }
}
