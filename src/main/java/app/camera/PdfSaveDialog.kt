/*
 * A bottom sheet that shows the pending export's name, image count and file size and lets the user
 * rename it and pick PDF or JPG output. newInstance packs the name, count, size and ActionType
 * into arguments, and onCreate reads them back, with !! making the name, size and action type
 * required. The save button's icon and label are rebuilt from the action type and chosen format on
 * every format change. Pressing save posts an "onSaveClickedOnPDFSave" fragment result with the
 * name, action type and format, then dismisses the sheet.
 */
package app.camera

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import app.files.FileManagerHelper
import com.daltatec.easyscan.R
import com.daltatec.easyscan.activity.PDFCreateActivity.Companion.ActionType
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class PdfSaveDialog : BottomSheetDialogFragment(), View.OnClickListener {
	private lateinit var mTvPDFName: TextView
	private lateinit var mTvDocInfo: TextView
	private lateinit var mTvSaveAs: TextView
	private lateinit var mBtnSave: Button
	private lateinit var mPDFName: String
	private lateinit var mFileSize: String
	private lateinit var mActionType: ActionType
	/**
	 * Replaced from arguments in onCreate; getInt yields 0 if the key is absent.
	 */
	private var noOfDocs = 1
	/**
	 * Starts as PDF, and the initial updateSaveButton call in onViewCreated labels the button to
	 * match.
	 */
	private var saveAsType = SaveActionType.PDF
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.let {
			mPDFName = it.getString(PDF_NAME)!!
			noOfDocs = it.getInt(NO_OF_DOCS)
			mFileSize = it.getString(FILE_SIZE)!!
			mActionType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				it.getSerializable(ACTION_TYPE, ActionType::class.java)
			} else {
				@Suppress("DEPRECATION")
				it.getSerializable(ACTION_TYPE) as ActionType
			}!!
		}
	}
	
	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	) = inflater.inflate(R.layout.fragment_pdf_save_dialog, container, false)
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Gives the sheet's window the slide-up/down animation style.
		dialog?.window?.attributes?.windowAnimations = R.style.SlideUpDownAnimation
		mTvPDFName = view.findViewById(R.id.tv_name_pdf_save)
		mTvDocInfo = view.findViewById(R.id.tv_doc_info_pdf_save)
		mTvSaveAs = view.findViewById(R.id.tv_save_as_pdf_save)
		mBtnSave = view.findViewById(R.id.tv_save_to_pdf_save)
		mTvPDFName.text = mPDFName
		mTvDocInfo.text = getString(R.string.no_of_images_and_file_size, noOfDocs, mFileSize)
		view.findViewById<View>(R.id.tv_rename_pdf_save).setOnClickListener(this)
		view.findViewById<View>(R.id.tv_pdf_password_pdf_save).setOnClickListener(this)
		mBtnSave.setOnClickListener(this)
		view.findViewById<RadioGroup>(R.id.rg_save_as_pdf_save)
			.setOnCheckedChangeListener { _, i ->
				when (i) {
					R.id.rb_save_as_pdf_pdf_save -> saveAsType = SaveActionType.PDF
					R.id.rb_save_as_jpg_pdf_save -> saveAsType = SaveActionType.JPG
				}
				updateSaveButton()
			}
		updateSaveButton()
	}
	
	private fun updateSaveButton() {
		val tempSaveAsType: String
		val icon: Int
		// Example: SHARE with JPG gives the share_as text followed by "JPG" and the share icon,
		// while any other action type uses save_as and the save icon. The text is joined with no
		// separator, so any spacing must come from the string resource.
		if (mActionType === ActionType.SHARE) {
			tempSaveAsType = getString(R.string.share_as)
			icon = R.drawable.round_share_24
		} else {
			tempSaveAsType = getString(R.string.save_as)
			icon = R.drawable.round_save_24
		}
		mBtnSave.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
		val saveAsTxt =
			tempSaveAsType + if (saveAsType === SaveActionType.PDF) "PDF" else "JPG"
		mTvSaveAs.text = saveAsTxt
		mBtnSave.text = saveAsTxt
	}
	
	override fun onClick(view: View) {
		when (view.id) {
			R.id.tv_rename_pdf_save -> {
				FileManagerHelper.companion.showSaveAsDialog(
					requireContext(),
					if (mPDFName.endsWith(".jpg")) mPDFName.substring(
						0,
						mPDFName.length - 4
					) else mPDFName
				) { newName ->
					mPDFName = newName as String
					mTvPDFName.text = newName
				}
			}
			
			R.id.tv_save_to_pdf_save -> {
				// setFragmentResult delivers to the parent fragment manager, so the listener there
				// must use this key. The enums go into the bundle as Serializable values.
				setFragmentResult(
					"onSaveClickedOnPDFSave", bundleOf(
						PDF_NAME to mPDFName,
						"type" to mActionType,
						"save_as" to saveAsType
					)
				)
				dismiss()
			}
		}
	}
	
	companion object {
		/**
		 * newInstance and onCreate must use these same keys, and the !! reads in onCreate throw if
		 * a required value is missing.
		 */
		private const val PDF_NAME = "pdf_name"
		private const val NO_OF_DOCS = "no_of_docs"
		private const val FILE_SIZE = "file_size"
		private const val ACTION_TYPE = "action_type"
		fun newInstance(
			fileName: String,
			noOfDocuments: Int,
			fileSize: String,
			actionType: ActionType
		): PdfSaveDialog {
			val fragment = PdfSaveDialog()
			val args = Bundle()
			args.putString(PDF_NAME, fileName)
			args.putString(FILE_SIZE, fileSize)
			args.putInt(NO_OF_DOCS, noOfDocuments)
			args.putSerializable(ACTION_TYPE, actionType)
			fragment.arguments = args
			return fragment
		}
		
		enum class SaveActionType {
			PDF, JPG
		}
	}
}
