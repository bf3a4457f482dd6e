/*
 * Exercises the image list, its selection action mode, the full-screen page viewer and the
 * favourites list. Pages are made through ScanStorage.createScanDocument, so their files and sizes
 * come from the app's own storage code, and are then renamed A, B, C and so on. Screens are
 * started through their own launchers from a plain host activity, and the recorded intent is then
 * handed to Robolectric.buildActivity, so the extras are those the launchers write. Here idle
 * defaults to zero fake milliseconds, which runs only tasks already due; tests pass longer times
 * where long-press timeouts or animations must elapse.
 */
package com.daltatec.easyscan

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import app.scan.ScanStorage
import app.storage.Document
import app.storage.Folder
import com.daltatec.easyscan.activity.FavouriteActivity
import com.daltatec.easyscan.activity.ImageListActivity
import com.daltatec.easyscan.activity.ImageViewActivity
import com.daltatec.easyscan.activity.PDFCreateActivity
import com.daltatec.easyscan.db.AppDatabase
import com.scanlibrary.ScanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** J13-J16: image list, selection mode, viewer and favourites. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagesTest {
    private val app = ApplicationProvider.getApplicationContext<AppSingleTon>()
    /**
     * Kotlin runs init blocks and property initializers in declaration order, so the reset happens
     * before db below is built. JUnit creates a new instance for each test, so each test gets its
     * own database.
     */
    init { AppDatabase.setInstance(null) }  // a fresh database for each test
    private val db = AppDatabase.companion.getDatabase(app)
    /**
     * A getter, so every use fetches the DAO from the current db.
     */
    private val docs get() = db.documentDao()

    // Host for the app's launchers, which start activities from an activity context.
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Android creates the manifest's providers (Picasso's) at process start; Robolectric on first use. */
    @Before
    fun createProviders() {
        // This fails with a NullPointerException if no provider is registered under that
        // authority; the client is closed at once because only its creation is needed.
        app.contentResolver.acquireContentProviderClient("${app.packageName}.com.squareup.picasso")!!.close()
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Writes a solid-colour JPEG of the given size into the cache directory. Width comes first, so
     * image(80, 60) is landscape, which the rotate test relies on.
     */
    private fun image(width: Int, height: Int): Uri {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(200, 120, 40))
        val file = File.createTempFile("page", ".jpg", app.cacheDir)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    /** A folder holding pages named A, B, C... stored through the app's scan storage. */
    private fun folderWithPages(vararg names: String): Pair<Long, List<Document>> {
        val folderId = db.folderDao().insertFolder(Folder(0, "Receipts", "today", false, "", -1, true, ""))
        val pages = names.map { name ->
            val page = image(60, 80)
            // The same Uri is passed for both images; the name is then changed and saved with
            // updateDocument, so the stored row and the returned object agree.
            ScanStorage.INSTANCE.createScanDocument(db, app, page, page, folderId).also {
                it.name = name
                docs.updateDocument(it)
            }
        }
        // The pages are returned in creation order, with their stored priorities 1, 2, 3 and so
        // on.
        return folderId to pages
    }

    private fun openList(folderId: Long): ImageListActivity {
        // The launcher starts from the host, so its intent is taken off the host's shadow queue.
        ImageListActivity.start(host, folderId, "Receipts")
        val intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(ImageListActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun rows(activity: Activity, listId: Int): RecyclerView = activity.findViewById(listId)

    /**
     * Only bound children are read, so this reports what is on screen in display order.
     */
    private fun shownNames(list: RecyclerView): List<String> = (0 until list.childCount).map {
        list.getChildAt(it).findViewById<TextView>(R.id.tv_name_document_item).text.toString()
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the given text exactly,
     * which is how the action-mode title is found.
     */
    private fun shows(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { shows(view.getChildAt(it), text) }
        else -> false
    }

    private fun activeNames(folderId: Long) = docs.getActiveDocumentsInFolder(folderId).map { it.name }

    private fun clickAction(activity: Activity, id: Int) {
        // performClick returns true only when the view has a click listener, so the assertion also
        // checks that the action item is present in the decor view.
        assertTrue(activity.window.decorView.findViewById<View>(id).performClick())
        idle()
    }

    private fun confirmDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun listShowsFolderDocumentsInOrderWithSubtitle() {
        val (folderId, pages) = folderWithPages("A", "B", "C")
        // Stored order C, A, B.
        pages[0].priority = 2; pages[1].priority = 3; pages[2].priority = 1
        docs.updateDocuments(pages)

        val activity = openList(folderId)

        assertEquals(listOf("C", "A", "B"), shownNames(rows(activity, R.id.rv_documents_image_list)))
        assertEquals("Receipts", activity.supportActionBar!!.title)
        val size = ScanStorage.INSTANCE.formatTotalSize(pages.toTypedArray())
        assertEquals("3 images, $size", activity.supportActionBar!!.subtitle)
    }

    @Test
    fun dragStoresNewOrder() {
        val (folderId, _) = folderWithPages("A", "B", "C")
        val activity = openList(folderId)
        val list = rows(activity, R.id.rv_documents_image_list)
        val first = list.getChildAt(0)
        val x = first.width / 2f
        val fromY = first.top + first.height / 2f
        val toY = list.getChildAt(2).top + first.height * 0.9f

        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0))
        // Waiting past the long-press timeout, plus 50 ms, lets the drag start before any move
        // arrives.
        idle(ViewConfiguration.getLongPressTimeout() + 50L)
        for (step in 1..10) {
            val y = fromY + (toY - fromY) * step / 10
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0))
            idle(20)
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0))
        // The full second lets the drop animation and the write of the new order finish.
        idle(1000)

        assertEquals(listOf("B", "C", "A"), activeNames(folderId))
        assertEquals(listOf(1, 2, 3), docs.getActiveDocumentsInFolder(folderId).map { it.priority })
    }

    @Test
    fun longPressSelectAllDeleteMovesToTrash() {
        val (folderId, _) = folderWithPages("A", "B", "C")
        val activity = openList(folderId)
        val list = rows(activity, R.id.rv_documents_image_list)

        assertTrue(list.getChildAt(1).performLongClick())
        idle()
        // Selection mode: the picker is hidden and the title counts the long-pressed page.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.common_image_picker_view_main).visibility)
        assertTrue(shows(activity.window.decorView, "1 selected"))
        clickAction(activity, R.id.action_select)
        assertTrue(shows(activity.window.decorView, "3 selected"))
        clickAction(activity, R.id.action_delete)
        confirmDialog()

        assertTrue(docs.getActiveDocumentsInFolder(folderId).isEmpty())
        assertEquals(setOf("A", "B", "C"), docs.getDeletedDocuments().map { it.name }.toSet())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun selectAllTogglesOffDisablingActionsAndTapsToggleRows() {
        val (folderId, _) = folderWithPages("A", "B")
        val activity = openList(folderId)
        val list = rows(activity, R.id.rv_documents_image_list)
        val decor = activity.window.decorView

        list.getChildAt(0).performLongClick(); idle()
        clickAction(activity, R.id.action_select)
        clickAction(activity, R.id.action_select)
        assertTrue(shows(decor, "0 selected"))
        assertFalse(decor.findViewById<View>(R.id.action_delete).isEnabled)

        // In selection mode a tap selects the row instead of opening the viewer.
        list.getChildAt(1).performClick(); idle()
        assertTrue(shows(decor, "1 selected"))
        assertTrue(decor.findViewById<View>(R.id.action_delete).isEnabled)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun shareOfSelectionOpensPdfScreenWithShare() {
        val (folderId, _) = folderWithPages("A", "B", "C")
        val activity = openList(folderId)
        val list = rows(activity, R.id.rv_documents_image_list)

        list.getChildAt(2).performLongClick(); idle()
        list.getChildAt(0).performClick(); idle()
        clickAction(activity, R.id.action_share)

        // Both queues are checked because the start may be recorded on the application or on the
        // activity.
        val started = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
        assertEquals(PDFCreateActivity::class.java.name, started.component!!.className)
        assertEquals(PDFCreateActivity.Companion.ActionType.SHARE, started.getSerializableExtra("arg_action_type"))
        @Suppress("UNCHECKED_CAST")
        val shared = started.getSerializableExtra("arg_document_list") as Array<Document>
        assertEquals(listOf("A", "C"), shared.map { it.name })
        // The action mode ended: the selection is cleared and the picker shows again.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.common_image_picker_view_main).visibility)
    }

    @Test
    fun tapOpensViewerAtThatPage() {
        val (folderId, _) = folderWithPages("A", "B", "C")
        val activity = openList(folderId)

        rows(activity, R.id.rv_documents_image_list).getChildAt(1).performClick()
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        val viewer = Robolectric.buildActivity(ImageViewActivity::class.java, intent).setup().get()
        idle()

        assertEquals(1, viewer.findViewById<ViewPager2>(R.id.view_pager_image_view).currentItem)
        assertEquals("2/3", viewer.findViewById<TextView>(R.id.tv_page_indicate_image_view).text.toString())
    }

    private fun openViewer(folderId: Long, position: Int): ImageViewActivity {
        // Builds the intent directly with the viewer's folder launcher, starting at the given
        // position.
        val intent = ImageViewActivity.createFolderIntent(app, folderId, position, "Receipts")
        return Robolectric.buildActivity(ImageViewActivity::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun viewerFavouriteIsStoredAndDeleteRemovesPage() {
        val (folderId, pages) = folderWithPages("A", "B", "C")
        val viewer = openViewer(folderId, 2)
        val favourite = viewer.findViewById<TextView>(R.id.btn_favourite_image_view)

        favourite.performClick()
        assertTrue(docs.getDocument(pages[2].id).isFavourite)
        assertEquals(viewer.getString(R.string.unfavourite), favourite.text.toString())
        favourite.performClick()
        assertFalse(docs.getDocument(pages[2].id).isFavourite)

        viewer.findViewById<View>(R.id.btn_delete_image_view).performClick()
        confirmDialog()

        assertEquals(listOf("A", "B"), activeNames(folderId))
        // The last page was shown, so the viewer steps back to the new last page.
        assertEquals("2/2", viewer.findViewById<TextView>(R.id.tv_page_indicate_image_view).text.toString())
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).resultCode)

        // Opened with a list of pages, as from favourites, the deleted page leaves the pager too.
        val intent = ImageViewActivity.createDocumentListIntent(app, pages.take(2).toTypedArray(), 1, "Favourites")
        val listed = Robolectric.buildActivity(ImageViewActivity::class.java, intent).setup().get().also { idle() }
        listed.findViewById<View>(R.id.btn_delete_image_view).performClick()
        confirmDialog()
        assertEquals(listOf("A"), activeNames(folderId))
        assertEquals("1/1", listed.findViewById<TextView>(R.id.tv_page_indicate_image_view).text.toString())
    }

    @Test
    fun rotateThroughScanScreenUpdatesResolutionAndFiles() {
        val (folderId, pages) = folderWithPages("A")
        val viewer = openViewer(folderId, 0)
        val scanned = File(pages[0].scannedImagePath)

        viewer.findViewById<View>(R.id.btn_rotate_image_view).performClick()
        val scan = shadowOf(viewer).nextStartedActivityForResult
        assertEquals(ScanActivity::class.java.name, scan.intent.component!!.className)
        assertEquals(Uri.fromFile(scanned), scan.intent.getParcelableExtra<Uri>("uri"))
        // The scan screen hands back the page turned a quarter: 80 x 60.
        shadowOf(viewer).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("scannedResult", image(80, 60)))
        idle()

        val stored = docs.getDocument(pages[0].id)
        assertEquals("80 x 60", stored.resolution)
        // inJustDecodeBounds reads only the width and height, without decoding pixels.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(stored.scannedImagePath, opts)
        assertTrue(opts.outWidth > opts.outHeight)
        assertTrue(File(stored.thumbPath).exists())
    }

    @Test
    fun favouritesListsOnlyFavouritesAndOpensViewer() {
        val (_, pages) = folderWithPages("A", "B", "C")
        pages[1].isFavourite = true
        docs.updateDocument(pages[1])
        FavouriteActivity.start(host)
        val activity = Robolectric.buildActivity(FavouriteActivity::class.java, shadowOf(host).nextStartedActivity)
            .setup().get()
        idle()

        val list = rows(activity, R.id.rv_documents_favourites)
        assertEquals(listOf("B"), shownNames(list))
        list.getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        val viewer = Robolectric.buildActivity(ImageViewActivity::class.java, intent).setup().get()
        idle()
        assertEquals("1/1", viewer.findViewById<TextView>(R.id.tv_page_indicate_image_view).text.toString())
    }

    @Test
    fun folderOptionsAreRefusedAtHome() {
        val page = image(60, 80)
        ScanStorage.INSTANCE.createScanDocument(db, app, page, page, -1L)
        val activity = openList(-1L)
        shadowOf(activity).clickMenuItem(R.id.action_more)
        assertEquals(activity.getString(R.string.can_not_perform_action_home_folder), ShadowToast.getTextOfLatestToast())
    }
}
