/*
 * Drives the home screen end to end under Robolectric: each test seeds a fresh database through
 * the folder and document DAOs, launches MainActivity, then reads and taps the FolderFragment's
 * rows, the options sheet, dialogs and menu items. The helpers build on each other. folder and
 * document insert rows, launch builds the activity and settles it, rows forces a layout so row
 * views exist, and sheet, enterName and pick act on the newest fragment or dialog. Every UI action
 * is followed by idle(), because posted work such as queries, fragment transactions and dialog
 * dismissal runs only when the paused main looper advances. Assertions then check both the screen
 * and the stored rows.
 */
package com.daltatec.easyscan

import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.camera.FolderFragment
import app.camera.MoreOptionDialogFragment
import app.scan.PrefsManager
import app.storage.Document
import app.storage.Folder
import com.daltatec.easyscan.activity.FavouriteActivity
import com.daltatec.easyscan.activity.IdCardActivity
import com.daltatec.easyscan.activity.ImageListActivity
import com.daltatec.easyscan.activity.MainActivity
import com.daltatec.easyscan.activity.SelectImageActivity
import com.daltatec.easyscan.activity.SettingActivity
import com.daltatec.easyscan.activity.TrashActivity
import com.daltatec.easyscan.db.AppDatabase
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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

/** Home screen (J3-J7): MainActivity with its FolderFragment, FolderAdapter and options sheet. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {
    /**
     * The application context, used to open the database and to read strings, started activities
     * and the content resolver in assertions.
     */
    private val app = ApplicationProvider.getApplicationContext<AppSingleTon>()
    /**
     * lateinit because freshDatabase assigns it again before every test.
     */
    private lateinit var db: AppDatabase

    @Before
    fun freshDatabase() {
        // Clearing the held instance first makes getDatabase below return a database for this
        // test, so rows from an earlier test never show up in lists or counts.
        AppDatabase.setInstance(null)
        // Robolectric does not create the manifest's providers; Picasso needs its own
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Must run after the provider setup and the reset, so the activities launched later share
        // this same instance.
        db = AppDatabase.companion.getDatabase(app)
    }

    /**
     * Advances the paused main looper by two seconds of fake time, running everything posted or
     * delayed within that window; every helper that changes the UI calls it before the test reads
     * the screen.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Inserts a folder under the given parent (-1 is the root that the screen shows as Home) and
     * reads it back, so the returned object carries the generated id. The fourth argument false
     * keeps it out of the trash, which the Trashed folder in the move test sets to true.
     */
    private fun folder(name: String, parent: Long = -1L): Folder {
        val id = db.folderDao().insertFolder(Folder(0L, name, "2024-01-01", false, "", parent, true, null))
        return db.folderDao().getFolder(id)
    }

    private fun document(name: String, folderId: Long, favourite: Boolean = false): Document {
        // Real image files are written so that image loading and the later file-existence checks
        // have something on disk.
        val dir = File(app.filesDir, "pages").apply { mkdirs() }
        val files = listOf("o", "s", "t").map { kind ->
            File(dir, "$name-$kind.png").apply {
                outputStream().use { Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        // The new document's priority is one past the active count in its folder, so pages are
        // appended in order. Two documents in one folder get priorities 1 and 2.
        val count = db.documentDao().countActiveInFolder(folderId)
        val doc = Document(0L, name, "2024-02-03", false, "", folderId, files[0].path, files[1].path, files[2].path,
            "1.2 KB", "20 x 30", count + 1, favourite)
        // insertDocument returns the new id, which is read back so the caller gets the stored row
        // with its id.
        return db.documentDao().getDocument(db.documentDao().insertDocument(doc))
    }

    private fun launch(): MainActivity {
        // setup() runs the activity through create, start and resume; the idle that follows lets
        // the fragment and its data loading settle.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    /**
     * After navigating into a folder, the container holds that folder's fragment, so this lookup
     * always gives the level on screen, and the tests read folderId from it.
     */
    private fun current(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.fragment_container_main) as FolderFragment

    /** The rows on screen of the current folder: title -> row view. */
    private fun rows(activity: MainActivity): Map<String, View> {
        val rv = current(activity).requireView().findViewById<RecyclerView>(R.id.rv_folder_fragment)
        // An explicit 1080 by 4000 measure and layout makes the RecyclerView bind its rows;
        // without this pass it can have no children to read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.tv_title_folder_item).text.toString() }
    }

    private fun nav(activity: MainActivity) = activity.findViewById<TextView>(R.id.tv_folder_nav_main).text.toString()

    /**
     * Kotlin's infix and binds tighter than !=, so this tests whether the home-as-up bit is set in
     * the action bar's display options.
     */
    private fun upArrow(activity: MainActivity) = activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0

    private fun tap(view: View) {
        view.performClick()
        idle()
    }

    /**
     * The cast throws if the newest dialog is not an AlertDialog, which makes a wrong dialog fail
     * the test at once.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Types a name into the app's name dialog and taps its save button. */
    private fun enterName(name: String): AlertDialog {
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.edt_rename_dialog)!!.setText(name)
        tap(dialog.findViewById<View>(R.id.tv_rename_save)!!)
        return dialog
    }

    /** Opens the options sheet of a row and returns its view. */
    private fun sheet(activity: MainActivity, title: String): View {
        // The sheet is a child fragment of the current FolderFragment, found by its tag once the
        // tap has been idled through.
        tap(rows(activity).getValue(title).findViewById(R.id.btn_more_folder_item))
        val sheet = current(activity).childFragmentManager.findFragmentByTag("more_data") as MoreOptionDialogFragment
        return sheet.requireView()
    }

    /**
     * The choice labels come from the dialog's list adapter through toString, in list order.
     */
    private fun moveChoices(dialog: AlertDialog) = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }

    private fun pick(dialog: AlertDialog, which: Int) {
        val list = dialog.listView
        // performItemClick calls the dialog's item listener as a tap on that row would, without
        // needing the list to be laid out.
        list.performItemClick(list.adapter.getView(which, null, list), which, which.toLong())
        idle()
    }

    @Test
    fun rootListsFoldersWithCountsThenDocumentsWithFavouriteMark() {
        val a = folder("A")
        document("inA1", a.id)
        document("inA2", a.id)
        document("Receipt", -1L, favourite = true)
        document("Letter", -1L)
        val activity = launch()

        val rows = rows(activity)
        // Receipt comes before Letter because it was inserted first at the root and so has the
        // lower priority (1 against 2).
        assertEquals(listOf("A", "Receipt", "Letter"), rows.keys.toList())
        val folderRow = rows.getValue("A")
        assertEquals("2 images", folderRow.findViewById<TextView>(R.id.tv_count_folder_item).text.toString())
        assertEquals(View.GONE, folderRow.findViewById<View>(R.id.img_favourite_folder_item).visibility)
        val receipt = rows.getValue("Receipt")
        assertEquals("2024-02-03", receipt.findViewById<TextView>(R.id.tv_date_folder_item).text.toString())
        assertEquals(View.GONE, receipt.findViewById<View>(R.id.tv_count_folder_item).visibility)
        assertEquals(View.VISIBLE, receipt.findViewById<View>(R.id.img_favourite_folder_item).visibility)
        assertEquals(View.GONE, rows.getValue("Letter").findViewById<View>(R.id.img_favourite_folder_item).visibility)
        assertEquals("Home", nav(activity))
        assertEquals(app.getString(R.string.app_name), activity.supportActionBar!!.title)
    }

    @Test
    fun emptyFolderShowsNoDataTextAndTheUpdateCheckLeavesTheBannerHidden() {
        val activity = launch()
        val view = current(activity).requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tv_no_data_folder_fragment).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.rv_folder_fragment).visibility)
        // no store on this host: the update check finds nothing and nothing crashes
        assertEquals(View.GONE, activity.findViewById<View>(R.id.update_main).visibility)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun openingFoldersShowsTheirContentAndNavPathAndBackReturns() {
        val a = folder("A")
        val b = folder("B", a.id)
        document("Page", b.id)
        folder("Top")
        val activity = launch()

        tap(rows(activity).getValue("A"))
        assertEquals("Home > A", nav(activity))
        assertEquals("A", activity.supportActionBar!!.title)
        assertEquals(a.id, current(activity).folderId)
        assertTrue(upArrow(activity))
        assertEquals(listOf("B"), rows(activity).keys.toList())

        tap(rows(activity).getValue("B"))
        assertEquals("Home > A > B", nav(activity))
        assertEquals(listOf("Page"), rows(activity).keys.toList())

        // Clicking the home item pops from B to A, just as back does.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        idle()
        assertEquals("Home > A", nav(activity))
        assertEquals("A", activity.supportActionBar!!.title)
        assertEquals(listOf("B"), rows(activity).keys.toList())

        // Back from A returns to the root. The activity stays open because a level was popped,
        // unlike back at the root.
        activity.onBackPressed()
        idle()
        assertEquals("Home", nav(activity))
        assertEquals(app.getString(R.string.app_name), activity.supportActionBar!!.title)
        assertEquals(listOf("A", "Top"), rows(activity).keys.toList())
        assertFalse(upArrow(activity))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun tappingADocumentOpensItsFolderImageList() {
        val a = folder("A")
        document("Page", a.id)
        val activity = launch()
        tap(rows(activity).getValue("A"))
        tap(rows(activity).getValue("Page"))

        val started = shadowOf(app).nextStartedActivity
        assertEquals(ImageListActivity::class.java.name, started.component!!.className)
        assertEquals(a.id, started.getLongExtra("arg_parent_folder_id", 0L))
        assertEquals("A", started.getStringExtra("arg_document_name"))
    }

    @Test
    fun captureButtonsAndMenuReachTheirScreensAndScansLandInTheCurrentFolder() {
        val a = folder("A")
        val activity = launch()
        tap(rows(activity).getValue("A"))
        // Each call takes the next started intent off the application's queue, so the calls must
        // follow the order of the taps.
        fun started() = shadowOf(app).nextStartedActivity

        tap(activity.findViewById(R.id.cameraButton))
        var intent = started()
        assertEquals(SelectImageActivity::class.java.name, intent.component!!.className)
        assertEquals(100, intent.getIntExtra("request_code", 0))
        tap(activity.findViewById(R.id.mediaButton))
        assertEquals(101, started().getIntExtra("request_code", 0))
        tap(activity.findViewById(R.id.IdCardButton))
        intent = started()
        assertEquals(IdCardActivity::class.java.name, intent.component!!.className)
        assertEquals(a.id, intent.getLongExtra("parent_folder_id", 0L))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_quick_scan).visibility)
        for ((item, screen) in listOf(R.id.action_trash to TrashActivity::class.java,
            R.id.action_favourite to FavouriteActivity::class.java, R.id.action_settings to SettingActivity::class.java)) {
            shadowOf(activity).clickMenuItem(item)
            assertEquals(screen.name, started().component!!.className)
        }

        // the page SelectImageActivity hands back is stored in the open folder, whose image list opens
        val image = File(app.filesDir, "page.png")
        image.outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The same file serves as both Uri arguments; the stored page is then counted in A and
        // shown as a single row.
        activity.onImageScanned(Uri.fromFile(image), Uri.fromFile(image))
        idle()
        assertEquals(1, db.documentDao().countActiveInFolder(a.id))
        intent = started()
        assertEquals(ImageListActivity::class.java.name, intent.component!!.className)
        assertEquals(a.id, intent.getLongExtra("arg_parent_folder_id", 0L))
        assertEquals(1, rows(activity).size)
    }

    @Test
    fun newFolderIsStoredInsideTheCurrentFolderUnlessEmptyOrTaken() {
        val a = folder("A")
        folder("Bills", a.id)
        val activity = launch()
        tap(rows(activity).getValue("A"))

        shadowOf(activity).clickMenuItem(R.id.action_create_new_folder)
        idle()
        var dialog = enterName("   ")
        assertTrue(dialog.isShowing)
        // Two folders, A and Bills, remain, so the blank name added nothing.
        assertEquals(2, db.folderDao().getAll().size)

        // The rejected dialog is still the newest one, so enterName types into it again.
        enterName("bILLS")
        assertEquals(app.getString(R.string.error_duplicate_name, "bILLS"),
            dialog.findViewById<EditText>(R.id.edt_rename_dialog)!!.error.toString())
        assertEquals(2, db.folderDao().getAll().size)

        dialog = enterName(" Tax ")
        assertFalse(dialog.isShowing)
        val created = db.folderDao().getAll().single { it.name == "Tax" }
        assertEquals(a.id, created.parentFolderId)
        assertEquals(listOf("Bills", "Tax"), rows(activity).keys.toList())
    }

    @Test
    fun sheetRenamesFolderAndDocument() {
        val a = folder("A")
        val doc = document("Page", -1L)
        val activity = launch()

        var sheet = sheet(activity, "A")
        assertEquals("A", sheet.findViewById<TextView>(R.id.tv_name_more_option).text.toString())
        assertEquals("0 images", sheet.findViewById<TextView>(R.id.tv_doc_info_more_option).text.toString())
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.tv_favourite_more_option).visibility)
        tap(sheet.findViewById(R.id.tv_rename_more_option))
        enterName("Bills")
        assertEquals("Bills", db.folderDao().getFolder(a.id).name)

        sheet = sheet(activity, "Page")
        tap(sheet.findViewById(R.id.tv_rename_more_option))
        assertEquals("Page", latestDialog().findViewById<EditText>(R.id.edt_rename_dialog)!!.text.toString())
        enterName("Invoice")
        assertEquals("Invoice", db.documentDao().getDocument(doc.id).name)
        assertEquals(listOf("Bills", "Invoice"), rows(activity).keys.toList())
    }

    @Test
    fun sheetMovesItemsHomeOfferedOnlyAwayFromRootAndNeverIntoItself() {
        val a = folder("A")
        val c = folder("C")
        // a folder inside A is no place to move A to
        folder("Sub", a.id)
        val other = document("Other", c.id)
        val page = document("Page", a.id)
        // a folder in the trash is no place to move to
        db.folderDao().insertFolder(Folder(0L, "Trashed", "2024-01-01", true, "2024-01-05", -1L, true, null))
        val activity = launch()

        tap(sheet(activity, "A").findViewById(R.id.tv_move_more_option))
        var dialog = latestDialog()
        // Only C is offered for A at the root: Home is where A already is, Sub lies inside A, and
        // Trashed is in the trash.
        assertEquals(listOf("C"), moveChoices(dialog))
        pick(dialog, 0)
        assertEquals(c.id, db.folderDao().getFolder(a.id).parentFolderId)
        assertEquals(listOf("C"), rows(activity).keys.toList())

        tap(rows(activity).getValue("C"))
        tap(rows(activity).getValue("A"))
        tap(sheet(activity, "Page").findViewById(R.id.tv_move_more_option))
        dialog = latestDialog()
        // For Page in A, which now sits in C, A is left out as the current folder, while Home, C
        // and Sub remain.
        assertEquals(listOf("Home", "C", "Sub"), moveChoices(dialog))
        pick(dialog, 1)
        val moved = db.documentDao().getDocument(page.id)
        assertEquals(c.id, moved.folderId)
        // Other already has priority 1 in C, so the moved Page gets 2.
        assertEquals(db.documentDao().getDocument(other.id).priority + 1, moved.priority)
        assertEquals(listOf("Sub"), rows(activity).keys.toList())
    }

    @Test
    fun sheetDeletesToTrashOrForGoodAndRemembersTheBox() {
        val first = document("First", -1L)
        val second = document("Second", -1L)
        val activity = launch()

        tap(sheet(activity, "First").findViewById(R.id.tv_delete_more_option))
        var dialog = latestDialog()
        assertTrue(dialog.findViewById<CheckBox>(R.id.cb_confirm_delete)!!.isChecked)
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(listOf(first.id), db.documentDao().getDeletedDocuments().map { it.id })
        assertTrue(File(first.scannedImagePath).exists())
        assertEquals(listOf("Second"), rows(activity).keys.toList())

        tap(sheet(activity, "Second").findViewById(R.id.tv_delete_more_option))
        dialog = latestDialog()
        dialog.findViewById<CheckBox>(R.id.cb_confirm_delete)!!.isChecked = false
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        // The root's document list still holds the trashed First but not Second, so Second has
        // left the database entirely.
        assertEquals(listOf(first.id), db.documentDao().getDocumentsInFolder(-1L).map { it.id })
        assertFalse(File(second.scannedImagePath).exists())
        assertFalse(File(second.thumbPath).exists())
        assertFalse(PrefsManager.INSTANCE.getBoolean("delete_move_to_trash", true))
        // With First in the trash and Second gone, the root shows its no-data text.
        assertEquals(View.VISIBLE, current(activity).requireView().findViewById<View>(R.id.tv_no_data_folder_fragment).visibility)
    }

    @Test
    fun sheetTogglesFavouriteAndShowsDetails() {
        val doc = document("Page", -1L)
        val activity = launch()

        var sheet = sheet(activity, "Page")
        assertEquals(app.getString(R.string.home_add_favourite), sheet.findViewById<TextView>(R.id.tv_favourite_more_option).text.toString())
        tap(sheet.findViewById(R.id.tv_favourite_more_option))
        assertTrue(db.documentDao().getDocument(doc.id).isFavourite)
        assertEquals(View.VISIBLE, rows(activity).getValue("Page").findViewById<View>(R.id.img_favourite_folder_item).visibility)

        sheet = sheet(activity, "Page")
        assertEquals(app.getString(R.string.unfavourite), sheet.findViewById<TextView>(R.id.tv_favourite_more_option).text.toString())
        tap(sheet.findViewById(R.id.tv_detail_more_option))
        val details = message(latestDialog())
        for (part in listOf("Page", "2024-02-03", "1.2 KB", "20 x 30")) assertTrue(details, details.contains(part))

        // A page whose scanned image is gone is not reported as saved and leaves no gallery entry.
        File(doc.scannedImagePath).delete()
        tap(sheet(activity, "Page").findViewById(R.id.tv_save_to_gallery_more_option))
        assertEquals(app.getString(R.string.file_save_failed), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { assertEquals(0, it.count) }
    }

    @Test
    fun guideDialogJoinsTheGuideMessages() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.action_how_to_use)
        idle()
        assertEquals(app.resources.getStringArray(R.array.main_guide_msg).joinToString("\n\n"), message(latestDialog()))
    }

    @Test
    fun showcaseTourShowsOverTheCaptureButtonsOnce() {
        fun overlay(activity: MainActivity): ViewGroup? =
            activity.window.decorView.findViewWithTag("ShowCaseViewTag")
        fun title(view: ViewGroup) = (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<TextView>().single().text.toString()

        val activity = launch()
        val titles = mutableListOf<String>()
        while (true) {
            val shown = overlay(activity) ?: break
            titles += title(shown)
            tap(shown)
        }
        assertEquals(listOf(R.string.main_show_case_guide_1, R.string.main_show_case_guide_2, R.string.main_show_case_guide_3).map { app.getString(it) }, titles.take(3))
        assertNull(overlay(launch()))
    }

    @Test
    fun backAtHomeShowsTheExitDialogAndExitFinishes() {
        val activity = launch()
        activity.onBackPressed()
        idle()
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.findViewById<View>(R.id.adView))
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        assertTrue(activity.isFinishing)
    }
}
