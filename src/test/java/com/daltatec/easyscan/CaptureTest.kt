/*
 * Drives the capture flows end to end. Each test taps a button on a real screen, opens the
 * activity the app started, answers the system picker or the camera fragment with a generated
 * JPEG, steps ScanActivity through Rotate and Done, and feeds its result back. It then reads the
 * stored pages and files. Every result travels through Robolectric's record of started activities
 * and receiveResult, so the helpers must be called in the app's own order: picker, then scan, then
 * the checks. setUp resets the shared singletons that every test writes to.
 */
package com.daltatec.easyscan

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.camera.CameraFragment
import app.scan.PrefsManager
import app.storage.Folder
import com.daltatec.easyscan.activity.IdCardActivity
import com.daltatec.easyscan.activity.ImageListActivity
import com.daltatec.easyscan.activity.MainActivity
import com.daltatec.easyscan.activity.SelectImageActivity
import com.daltatec.easyscan.db.AppDatabase
import com.google.mlkit.vision.documentscanner.DocumentScannerStandInActivity
import com.scanlibrary.ScanActivity
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** J8-J12: camera, gallery, shared image, ID card and quick scan, each stored through the app. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureTest {
    private val app = ApplicationProvider.getApplicationContext<AppSingleTon>()
    /**
     * A getter, not a stored value. Each read asks getDatabase again, so it follows the instance
     * that setUp cleared.
     */
    private val db get() = AppDatabase.companion.getDatabase(app)
    /**
     * The parent id these tests use for the top level. pages() defaults to it, and a folder
     * inserted with it as parent appears on the main list.
     */
    private val home = -1L

    /**
     * A device creates the manifest's providers (Picasso's) at start; Robolectric only on request.
     * The database and the preferences are process-wide singletons: each test starts afresh.
     * The user has allowed the camera.
     */
    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        Robolectric.setupContentProvider(PicassoProvider::class.java, "${app.packageName}.com.squareup.picasso")
        AppDatabase.setInstance(null)
        // Two taps on the flash icon in the camera test must end at 1, counted from this starting
        // value. The lens test flips back to front.
        PrefsManager.INSTANCE.putInt("camerax_flash", 2)
        PrefsManager.INSTANCE.putString("camerax_face", "back")
        PrefsManager.INSTANCE.commit()
    }

    /**
     * Runs the work queued on the main thread, where launcher, fragment and database callbacks are
     * delivered.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Writes a solid-colour JPEG of width x height to a new temp file in the cache, so every call
     * gets its own file. Later checks compare these sizes; for example, image(60, 80) reads back
     * as 60 to 80.
     */
    private fun image(width: Int, height: Int): Uri {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(40, 120, 200))
        val file = File.createTempFile("shot", ".jpg", app.cacheDir)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    /**
     * Decodes only the header, because inJustDecodeBounds is set, and returns the width paired
     * with the height.
     */
    private fun size(path: String) =
        BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(path, it) }
            .let { it.outWidth to it.outHeight }

    /** The next activity the app started whose class is [cls] (earlier ones are skipped). */
    private fun started(cls: Class<*>): Intent {
        // Reading consumes each intent, so the skipped ones are gone for later calls. An empty
        // queue fails the test with the class name.
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("${cls.simpleName} not started")
            if (intent.component?.className == cls.name) return intent
        }
    }

    /**
     * The default argument takes the next started intent for cls, so open(X) opens the screen the
     * app just started. idle then delivers work posted during create and resume.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = started(cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

    private fun main(intent: Intent = Intent(app, MainActivity::class.java)) = open(MainActivity::class.java, intent)

    /**
     * Searches the window depth-first for a Button whose text equals the given text exactly. The
     * !! fails the test when there is none.
     */
    private fun button(activity: Activity, text: String): View {
        fun find(v: View): View? = if (v is Button && v.text == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.window.decorView)!!
    }

    /** The scan screen started by [from]: checks it got [original], turns it [turns] times, taps Done. */
    private fun scan(from: Activity, original: Uri, turns: Int = 0) {
        // Takes and consumes the next for-result start. The caller must call scan once for each
        // scan request, and after pick has taken the picker's request.
        val request = shadowOf(from).nextStartedActivityForResult
        assertEquals(ScanActivity::class.java.name, request.intent.component!!.className)
        assertEquals(original, request.intent.getParcelableExtra<Uri>("uri"))
        val scan = Robolectric.buildActivity(ScanActivity::class.java, request.intent).setup().get()
        // Each Rotate is one quarter turn, which swaps the width and height of the scanned page.
        repeat(turns) { button(scan, "Rotate").performClick() }
        button(scan, "Done").performClick()
        // Hands the scan screen's own result code and data back to the caller, as the system does
        // when that screen finishes.
        shadowOf(from).receiveResult(request.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        idle()
    }

    /** The system image picker started by [from] answers with [picked]. */
    private fun pick(from: Activity, picked: Uri) {
        val request = shadowOf(from).nextStartedActivityForResult
        // Confirms this request is the photo picker and not the scan screen. The data Uri of the
        // answer is what PickVisualMedia hands to pickImage.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, request.intent.action)
        shadowOf(from).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        idle()
    }

    /**
     * Active pages only, so trashed pages are never counted.
     */
    private fun pages(folderId: Long = home) = db.documentDao().getActiveDocumentsInFolder(folderId)

    @Test
    fun galleryPageIsScannedStoredInTheOpenFolderAndListOpens() {
        val folderId = db.folderDao().insertFolder(Folder(0L, "Receipts", "2024-01-01", false, "", home, true, null))
        val main = main()
        val list = main.findViewById<RecyclerView>(R.id.rv_folder_fragment)
        // The list is measured and laid out by hand so the RecyclerView creates its rows. Without
        // this, getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Row 0 is the only folder in home, the one inserted above. Tapping it opens it as the
        // current folder.
        list.getChildAt(0).performClick()
        idle()

        main.findViewById<View>(R.id.mediaButton).performClick()
        val select = open(SelectImageActivity::class.java)
        val picked = image(60, 80)
        pick(select, picked)
        // One Rotate turns the 60 x 80 picture a quarter, so the scanned file reads 80 x 60 while
        // the original keeps 60 x 80.
        scan(select, picked, turns = 1)

        assertTrue(select.isFinishing)
        // Home stays empty because the open folder, not the top level, receives the page.
        assertEquals(0, pages().size)
        val page = pages(folderId).single()
        assertEquals(80 to 60, size(page.scannedImagePath))
        assertEquals(60 to 80, size(page.originalImagePath))
        assertTrue(File(page.thumbPath).exists())
        // After storing, the app opens ImageListActivity and passes the folder's id as
        // arg_parent_folder_id.
        assertEquals(folderId, started(ImageListActivity::class.java).getLongExtra("arg_parent_folder_id", 0))
    }

    @Test
    fun cameraScreenCyclesFlashSwitchesLensAndStoresTheShot() {
        val main = main()
        main.findViewById<View>(R.id.cameraButton).performClick()
        val select = open(SelectImageActivity::class.java)
        // With the camera granted in setUp, the request goes straight to the permission callback
        // and CameraFragment. It is the activity's only fragment.
        val camera = select.supportFragmentManager.fragments.single() as CameraFragment
        val view = camera.requireView()
        view.findViewById<View>(R.id.flash_image_camera_fragment).performClick()
        view.findViewById<View>(R.id.flash_image_camera_fragment).performClick()
        // Each tap writes the new flash mode to PrefsManager. Two taps from the 2 set in setUp
        // leave 1.
        assertEquals(1, PrefsManager.INSTANCE.getInt("camerax_flash", 2))
        view.findViewById<View>(R.id.lens_facing_camera_fragment).performClick()
        // One tap on the lens toggle stores front in place of back.
        assertEquals("front", PrefsManager.INSTANCE.getString("camerax_face", "back"))
        idle()

        val shot = image(90, 120)
        // Sends the same result CameraFragment sends after saving a photo, under the key and name
        // SelectImageActivity listens for.
        camera.setFragmentResult("requestKey", bundleOf("image_uri" to shot))
        idle()
        // No turns, so the scanned page keeps 90 x 120.
        scan(select, shot)

        assertEquals(90 to 120, size(pages().single().scannedImagePath))
        started(ImageListActivity::class.java)
    }

    @Test
    fun imageSharedByAnotherAppIsStoredInHome() {
        val shared = image(50, 70)
        // MainActivity receives ACTION_SEND with the image in EXTRA_STREAM and hands it on as a
        // shared image. SelectImageActivity then scans it without a picker.
        main(Intent(Intent.ACTION_SEND).setClass(app, MainActivity::class.java).setType("image/jpeg")
            .putExtra(Intent.EXTRA_STREAM, shared))
        val select = open(SelectImageActivity::class.java)
        scan(select, shared)

        // The share names no folder, so the page goes to home.
        assertEquals(50 to 70, size(pages().single().originalImagePath))
    }

    @Test
    fun cancellingPermissionPickerOrScanStoresNothing() {
        val main = main()
        // Denied only after main is open, so only the camera request in this test is affected.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        main.findViewById<View>(R.id.cameraButton).performClick()
        val noCamera = open(SelectImageActivity::class.java)
        val asked = shadowOf(noCamera).lastRequestedPermission
        // Only CAMERA is requested, the list that SelectImageActivity builds from API 29 on.
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // Answering with a denial gives the permission callback a false value, so the activity
        // finishes without adding CameraFragment.
        noCamera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(noCamera.isFinishing)
        assertTrue(noCamera.supportFragmentManager.fragments.isEmpty())

        main.findViewById<View>(R.id.mediaButton).performClick()
        val picker = open(SelectImageActivity::class.java)
        val request = shadowOf(picker).nextStartedActivityForResult
        // A cancelled picker reaches pickImage as a null Uri, which finishes the activity.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertTrue(picker.isFinishing)

        main.findViewById<View>(R.id.mediaButton).performClick()
        val select = open(SelectImageActivity::class.java)
        val picked = image(60, 80)
        pick(select, picked)
        val scanRequest = shadowOf(select).nextStartedActivityForResult
        val scan = Robolectric.buildActivity(ScanActivity::class.java, scanRequest.intent).setup().get()
        // Back leaves the scan screen with RESULT_CANCELED and no scanned Uri, so no listener call
        // is made.
        scan.onBackPressedDispatcher.onBackPressed()
        shadowOf(select).receiveResult(scanRequest.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        idle()

        assertTrue(select.isFinishing)
        // None of the three cancelled routes stored a page.
        assertEquals(0, pages().size)
    }

    @Test
    fun idCardWithBothSidesStoresFrontBackAndCombinedPage() {
        // Opened directly with a document name. Its ID card button starts IdCardActivity for a
        // result, which is checked at the end.
        val list = open(ImageListActivity::class.java, Intent(app, ImageListActivity::class.java).putExtra("arg_document_name", "Home"))
        list.findViewById<View>(R.id.IdCardButton).performClick()
        val request = shadowOf(list).nextStartedActivityForResult
        val card = open(IdCardActivity::class.java, request.intent)

        // The front side is taken through the gallery route.
        card.findViewById<View>(R.id.textView_gallery).performClick()
        val select = open(SelectImageActivity::class.java)
        val front = image(85, 54)
        pick(select, front)
        scan(select, front)
        // The front arriving switches the card screen's prompts: the large camera prompt hides and
        // the small gallery one shows.
        assertEquals(View.GONE, card.findViewById<View>(R.id.textView_camera).visibility)
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.small_textView_gallery).visibility)

        // The back side is taken through the camera route, answered with the same fragment result
        // the camera test uses.
        card.findViewById<View>(R.id.textView_camera2).performClick()
        val camera = open(SelectImageActivity::class.java)
        val back = image(85, 54)
        (camera.supportFragmentManager.fragments.single() as CameraFragment)
            .setFragmentResult("requestKey", bundleOf("image_uri" to back))
        idle()
        scan(camera, back)
        assertNotNull(card.findViewById<ImageView>(R.id.image_back).drawable)

        card.findViewById<View>(R.id.doneButton).performClick()
        val docs = pages()
        // Three pages are stored: front, back and one combined page.
        assertEquals(3, docs.size)
        // The combined page is 2480 x 3508 even though both sides here are 85 x 54.
        assertEquals(2480 to 3508, size(docs[2].scannedImagePath))
        assertEquals(Activity.RESULT_OK, shadowOf(card).resultCode)
        assertTrue(card.isFinishing)
        // The card's OK result is passed back to the list, which reloads and then shows all three
        // pages.
        shadowOf(list).receiveResult(request.intent, shadowOf(card).resultCode, shadowOf(card).resultIntent)
        idle()
        assertEquals(3, list.findViewById<RecyclerView>(R.id.rv_documents_image_list).adapter!!.itemCount)
    }

    @Test
    fun idCardWithOneSideMissingShowsItsToast() {
        main().findViewById<View>(R.id.IdCardButton).performClick()
        val card = open(IdCardActivity::class.java)
        // Done with neither side asks for the front first and stores nothing.
        card.findViewById<View>(R.id.doneButton).performClick()
        assertEquals(card.getString(R.string.msg_scan_front_side_of_id_card), ShadowToast.getTextOfLatestToast())

        card.findViewById<View>(R.id.textView_gallery).performClick()
        val select = open(SelectImageActivity::class.java)
        val front = image(85, 54)
        pick(select, front)
        scan(select, front)
        // With only the front set, Done asks for the back and still stores nothing.
        card.findViewById<View>(R.id.doneButton).performClick()
        assertEquals(card.getString(R.string.msg_scan_back_side_of_id_card), ShadowToast.getTextOfLatestToast())
        assertEquals(0, pages().size)
    }

    @Test
    fun quickScanIsOfferedWithPlayServicesAndStoresThePickedPages() {
        // With no com.google.android.gms package installed, the quick scan button is not visible.
        assertTrue(main().findViewById<View>(R.id.btn_quick_scan).visibility != View.VISIBLE)
        // Installing a package under that name is enough for a freshly created MainActivity to
        // show the button.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        val main = main()
        val quickScan = main.findViewById<View>(R.id.btn_quick_scan)
        assertEquals(View.VISIBLE, quickScan.visibility)
        quickScan.performClick()
        idle()

        // Quick scan starts through an IntentSender. send starts the activity it wraps, which open
        // then builds.
        val request = shadowOf(main).lastIntentSenderRequest
        request.send()
        val scanner = open(DocumentScannerStandInActivity::class.java)
        val picker = shadowOf(scanner).nextStartedActivityForResult
        val first = image(40, 60)
        val second = image(60, 40)
        val picked = Intent().apply {
            // Two pages come back as ClipData items, in the order they were picked.
            clipData = ClipData.newRawUri("pages", first).apply { addItem(ClipData.Item(second)) }
        }
        shadowOf(scanner).receiveResult(picker.intent, Activity.RESULT_OK, picked)
        // The scanner's result is handed to main under its own request code, the way an
        // IntentSender result returns.
        shadowOf(main).callOnActivityResult(request.requestCode, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        idle()

        // Pages are stored in the order they were picked, and each keeps its own size.
        assertEquals(listOf(40 to 60, 60 to 40), pages().map { size(it.scannedImagePath) })
        started(ImageListActivity::class.java)
    }
}
