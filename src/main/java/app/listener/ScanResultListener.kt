/*
 * A single callback carrying both image URIs of one page.
 */
package app.listener

import android.net.Uri

/**
 * Receives a page from SelectImageActivity: the image as it came in and the image the scan screen
 * returned.
 */
interface ScanResultListener {
    fun onImageScanned(originalImageUri: Uri, scannedImageUri: Uri)
}
