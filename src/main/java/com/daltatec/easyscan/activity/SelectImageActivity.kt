/*
 * Runs one capture round from the request code in the starting intent. The code picks one of three
 * ways in: a permission request that leads to CameraFragment, the system photo picker, or scanning
 * a passed Uri at once. Every way ends in scanImage, which keeps the original Uri and opens
 * ScanActivity. The scan callback calls the listener only on an OK result that carries a scanned
 * Uri. Each path calls finish once its last step answers, so a screen serves a single image.
 */
package com.daltatec.easyscan.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import app.camera.CameraFragment
import app.listener.ScanResultListener
import com.daltatec.easyscan.R
import com.scanlibrary.ScanActivity

/**
 * Gets one image (100 camera, 101 system image picker, 102 an image another app shared), sends it
 * through the scan screen and hands the original and the scanned Uri to the listener it was started
 * with. Cancelling at any step finishes without a call.
 */
class SelectImageActivity : BaseActivity() {

    /**
     * Set by scanImage just before the scan screen opens, and read back in the scan callback. The
     * callback calls nothing while it is still null.
     */
    private var originalImageUri: Uri? = null

    // The camera needs its permission; before API 29 saving the photo to the gallery also needs
    // the storage one.
    private val cameraPermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            if (results.isNotEmpty() && results.values.all { it }) showCamera() else finish()
        }

    /**
     * The picker gives a null Uri when it closes without a choice, and that ends the activity. A
     * chosen image goes straight to scanning.
     */
    private val pickImage =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri == null) finish() else scanImage(uri)
        }

    /**
     * Registered as a field, like the other launchers, because registerForActivityResult has to be
     * called before the activity is started.
     */
    private val scanLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val originalImageUri = originalImageUri
            // ScanActivity returns the scanned image under "scannedResult". The value is null when
            // the result carries no data, for example after a cancelled scan.
            val scannedImageUri = result.data?.getParcelableExtra<Uri>("scannedResult")
            // All three must hold before the listener is called. Back on the scan screen gives
            // RESULT_CANCELED, so nothing reaches the listener.
            if (result.resultCode == Activity.RESULT_OK && originalImageUri != null && scannedImageUri != null) {
                // listener is the companion field that start sets. If no start call set it,
                // nothing is called.
                listener?.onImageScanned(originalImageUri, scannedImageUri)
            }
            // Runs whether or not the listener was called, so a cancelled or empty scan also
            // closes this screen.
            finish()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_image)
        // CameraFragment hands the saved photo over as "image_uri" in its "requestKey" result.
        supportFragmentManager.setFragmentResultListener("requestKey", this) { _, bundle ->
            val imageUri = bundle.getParcelable<Uri>("image_uri")
            if (imageUri == null) finish() else scanImage(imageUri)
        }
        // The fragment result listener must be registered before this return, so that a recreated
        // activity still gets the camera fragment's answer. Returning here keeps the request from
        // being launched a second time over a fragment or launcher that is still open.
        if (savedInstanceState != null) {
            return
        }
        // A missing extra reads as 0. That matches no request code, so the activity finishes at
        // once.
        when (intent.getIntExtra(EXTRA_REQUEST_CODE, 0)) {
            REQUEST_CAMERA -> cameraPermissions.launch(
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    arrayOf(Manifest.permission.CAMERA)
                }
            )
            // ImageOnly keeps videos out of the picker. The answer arrives in pickImage.
            REQUEST_GALLERY -> pickImage.launch(
                PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    .build()
            )
            // The Uri comes from the imageUri that start was given. startWithRequestCode passes
            // null, so entering this branch through it only finishes.
            REQUEST_SHARED_IMAGE -> {
                val imageUri = intent.getParcelableExtra<Uri>(EXTRA_IMAGE_URI)
                if (imageUri == null) finish() else scanImage(imageUri)
            }
            else -> finish()
        }
    }

    /**
     * Called only after every requested permission was granted. replace keeps at most one fragment
     * in the container, and the photo comes back through the fragment result listener set up in
     * onCreate.
     */
    private fun showCamera() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.select_image_container, CameraFragment())
            .commit()
    }

    /**
     * Shared by the camera, picker and shared-image paths. ScanActivity reads the image under
     * "uri", and the field keeps the Uri so the callback can hand back the original next to the
     * scanned one.
     */
    private fun scanImage(imageUri: Uri) {
        originalImageUri = imageUri
        scanLauncher.launch(Intent(this, ScanActivity::class.java).putExtra("uri", imageUri))
    }

    companion object {
        private const val REQUEST_CAMERA = 100
        private const val REQUEST_GALLERY = 101
        private const val REQUEST_SHARED_IMAGE = 102
        private const val EXTRA_REQUEST_CODE = "request_code"
        private const val EXTRA_IMAGE_URI = "image_uri"

        /** The caller (an activity) that gets the next scanned page. */
        private var listener: ScanResultListener? = null

        /**
         * Same as start with no image Uri, for the camera and picker requests.
         */
        fun startWithRequestCode(context: Context, requestCode: Int, listener: ScanResultListener) {
            start(context, requestCode, null, listener)
        }

        /**
         * The listener goes into the companion, not into the intent. Every instance therefore
         * shares it, and each start replaces the one before, so the most recent caller is the one
         * called.
         */
        fun start(context: Context, requestCode: Int, imageUri: Uri?, listener: ScanResultListener) {
            this.listener = listener
            val intent = Intent(context, SelectImageActivity::class.java)
                .putExtra(EXTRA_REQUEST_CODE, requestCode)
                .putExtra(EXTRA_IMAGE_URI, imageUri)
            context.startActivity(intent)
        }
    }
}
