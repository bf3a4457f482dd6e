/*
 * Shows a single scanned document's image in a zoomable SubsamplingScaleImageView. newInstance
 * puts the Document into the arguments as a Serializable, onCreate reads it back, and
 * onViewCreated, which runs after onCreate, loads its scanned image path.
 */
package app.camera

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.storage.Document
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.daltatec.easyscan.R

class ImageFragment : Fragment() {
	private lateinit var document: Document
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.let {
			// On API 33 and up the typed getSerializable is used, and older versions use the
			// deprecated untyped call with a cast. In both cases !! throws when the
			// "document_object" key is missing.
			document = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				it.getSerializable("document_object", Document::class.java)
			} else {
				@Suppress("DEPRECATION")
				it.getSerializable("document_object") as Document?
			}!!
		}
	}
	
	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	) = inflater.inflate(R.layout.fragment_image, container, false)
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val imageView: SubsamplingScaleImageView = view.findViewById(R.id.img_view_image)
		// Relies on document having been set in onCreate, so the fragment must be created through
		// newInstance.
		imageView.setImage(ImageSource.uri(document.scannedImagePath))
	}
	
	companion object {
		@Suppress("unused")
		private val TAG = ImageFragment::class.java.simpleName
		
		fun newInstance(document: Document): ImageFragment {
			val fragment = ImageFragment()
			val args = Bundle()
			args.putSerializable("document_object", document)
			fragment.arguments = args
			return fragment
		}
	}
}
