/*
 * Lists the contents of one folder, its child folders first and then its active documents, from
 * the app database in a RecyclerView, and shows an empty-state view when there are none. The
 * folder id and name come from the arguments set by newInstance, and the database is chosen in
 * onCreate, so both must be ready before the view is built. The list is rebuilt from scratch on
 * every resume, after a scan is saved and whenever a child dialog posts an "onUpdateOnMoreAction"
 * result. Folder clicks and detaching go through the activity-scoped FolderViewModel, while
 * document clicks and PDF export start other activities.
 */
package app.camera

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.FolderAdapter
import app.files.FolderViewModel
import app.scan.ScanStorage
import app.storage.BaseData
import app.storage.Document
import com.daltatec.easyscan.R
import com.daltatec.easyscan.activity.BaseActivity
import com.daltatec.easyscan.activity.ImageListActivity
import com.daltatec.easyscan.activity.PDFCreateActivity
import com.daltatec.easyscan.activity.PDFCreateActivity.Companion.ActionType
import com.daltatec.easyscan.db.AppDatabase

class FolderFragment : Fragment(), FolderAdapter.FolderCallback {
	private lateinit var appDatabase: AppDatabase
	private lateinit var mRvDataList: RecyclerView
	private lateinit var mViewNoDataFound: View
	private val viewModel: FolderViewModel by activityViewModels()
	
	/**
	 * Stays -1 when the fragment has no arguments or the id key is missing, and that value is then
	 * passed to every folder and document query.
	 */
	var folderId: Long = -1
		private set
	var folderName = ""
		private set
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Reuses the host activity's database when it is a BaseActivity and otherwise asks the
		// AppDatabase companion for one.
		appDatabase = if (requireActivity() is BaseActivity) {
			(requireActivity() as BaseActivity).appDatabase
		} else {
			AppDatabase.companion.getDatabase(requireContext())
		}
		arguments?.let {
			folderId = it.getLong(ARG_FOLDER_ID, -1)
			folderName = it.getString(ARG_FOLDER_NAME, "")
		}
	}
	
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	) = inflater.inflate(R.layout.fragment_folder, container, false)
	
	override fun onDetach() {
		super.onDetach()
		// The model is scoped to the activity, so it outlives this fragment and receives it as the
		// selected folder at the moment the fragment detaches.
		viewModel.setSelectedFolder(this)
	}
	
	override fun onResume() {
		super.onResume()
		// Reloading on every resume brings in changes made while another screen, such as
		// ImageListActivity, was in front.
		refreshData()
	}
	
	fun exportToPdf() {
		val imageArray = appDatabase.documentDao().getActiveDocumentsInFolder(folderId).toTypedArray()
		// With no active documents in the folder, a toast naming the folder is shown and no PDF
		// screen opens.
		if (imageArray.isNotEmpty()) {
			PDFCreateActivity.start(requireContext(), imageArray, folderName, ActionType.NORMAL)
		} else Toast.makeText(
			requireContext(),
			getString(R.string.no_scanned_images_in_folder, folderName),
			Toast.LENGTH_SHORT
		).show()
	}
	
	override fun onItemClicked(baseData: BaseData) {
		// A document click opens the image list for this fragment's whole folder, not only for the
		// clicked document.
		if (baseData.isFolder) {
			viewModel.setBaseData(baseData)
		} else if (baseData.isDocument) {
			val document = baseData as Document
			ImageListActivity.start(requireContext(), folderId, folderName)
		}
	}
	
	fun saveScannedImage(originalImageUri: Uri, scannedImageUri: Uri) {
		// The new scan is stored under this fragment's folderId before the list is reloaded.
		val document = ScanStorage.INSTANCE.createScanDocument(
			appDatabase,
			requireContext(),
			originalImageUri,
			scannedImageUri,
			folderId
		)
		onDataChanged(document)
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		mRvDataList = view.findViewById(R.id.rv_folder_fragment)
		mRvDataList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
		mRvDataList.addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL))
		mViewNoDataFound = view.findViewById(R.id.tv_no_data_folder_fragment)
		// Dialogs shown on childFragmentManager, such as the one from onMoreClicked, post this
		// result key, and tying the listener to viewLifecycleOwner stops it once the view is
		// destroyed.
		childFragmentManager.setFragmentResultListener(
			"onUpdateOnMoreAction",
			viewLifecycleOwner
		) { _, _ -> refreshData() }
	}
	
	fun onDataChanged(baseData: BaseData) {
		refreshData()
	}
	
	override fun onMoreClicked(baseData: BaseData) =
		MoreOptionDialogFragment.newInstance(baseData).show(childFragmentManager, "more_data")
	
	private fun refreshData() {
		val folders = appDatabase.folderDao().getChildFolders(folderId)
		// Each subfolder's position field is overwritten with its active-document count, so a
		// subfolder holding 3 active documents gets position 3 before the adapter sees it.
		for (folder in folders) {
			// Each subfolder's position is read from documentDao by its id before the folders are
			// listed.
			folder.position = appDatabase.documentDao().countActiveInFolder(folder.id)
		}
		val docs = appDatabase.documentDao().getActiveDocumentsInFolder(folderId)
		// Example: 0 subfolders and 0 documents hide the list and clear its adapter, while 2
		// subfolders and 0 documents show the list.
		if (folders.size + docs.size == 0) {
			mViewNoDataFound.visibility = View.VISIBLE
			mRvDataList.adapter = null
			mRvDataList.visibility = View.GONE
		} else {
			mViewNoDataFound.visibility = View.GONE
			mRvDataList.visibility = View.VISIBLE
			val allData = ArrayList<BaseData>()
			// Folders are added before documents, so they always appear above them in the list.
			allData.addAll(folders)
			allData.addAll(docs)
			mRvDataList.adapter = FolderAdapter(allData, this)
		}
	}
	
	companion object {
		private val TAG = FolderFragment::class.java.simpleName
		/**
		 * newInstance and onCreate must use these same keys, or the id falls back to -1 and the
		 * name to empty.
		 */
		private const val ARG_FOLDER_ID = "param1"
		private const val ARG_FOLDER_NAME = "param2"
		
		fun newInstance(id: Long, folderName: String): FolderFragment {
			val fragment = FolderFragment()
			val args = Bundle()
			args.putLong(ARG_FOLDER_ID, id)
			args.putString(ARG_FOLDER_NAME, folderName)
			fragment.arguments = args
			return fragment
		}
	}
}
