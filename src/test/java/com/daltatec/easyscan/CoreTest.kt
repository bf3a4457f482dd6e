/*
 * Exercises the app's storage rules through CoreHostActivity, a bare BaseActivity. Folder and page
 * rows are written straight to the database. The create, rename and delete dialogs of
 * FileManagerHelper are driven through their views, and scans go through ScanStorage. Each test
 * then checks the rows the DAOs return and the image files on disk. setUp clears the database
 * singleton and rebuilds the host, so rows never carry over from one test to the next.
 */
package com.daltatec.easyscan

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import app.files.FileManagerHelper
import app.scan.PrefsManager
import app.scan.ScanStorage
import app.storage.BaseData
import app.storage.Document
import app.storage.Folder
import com.daltatec.easyscan.activity.BaseActivity
import com.daltatec.easyscan.db.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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

/** A screen built on the app's BaseActivity, as every screen of the app is. */
class CoreHostActivity : BaseActivity() {
    /**
     * Counts onDataChanged calls, so a test can check that one removal of several items refreshes
     * only once.
     */
    var changes = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the views and the AlertDialogs shown later in
        // the tests are built with it.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }

    override fun onDataChanged() {
        changes++
    }

    /**
     * Public wrappers that let the tests call BaseActivity's removal and guide dialog directly.
     */
    fun remove(items: List<BaseData>, toTrash: Boolean) = onItemsRemoved(items, toTrash)

    fun guide(screen: String) = showGuideDialog(screen, "How to use this screen")
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoreTest {
    private val app = ApplicationProvider.getApplicationContext<AppSingleTon>()
    private lateinit var db: AppDatabase
    private lateinit var host: CoreHostActivity

    @Before
    fun setUp() {
        // The database is a process-wide singleton; each test runs in a fresh application.
        AppDatabase.setInstance(null)
        host = Robolectric.buildActivity(CoreHostActivity::class.java).setup().get()
        // Taken from the host, which was built after the reset above. The tests' rows and the
        // host's own dialogs and removals therefore share one database.
        db = host.appDatabase
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Uses a fixed name in the cache, so calls with the same name overwrite the same file.
     */
    private fun image(name: String, w: Int, h: Int): Uri {
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(40, 120, 200))
        val file = File(app.cacheDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    private fun folder(name: String, parent: Long = -1L): Folder {
        // The row is inserted and then read back, so the returned Folder carries its generated id.
        val id = db.folderDao().insertFolder(Folder(0L, name, ScanStorage.INSTANCE.formatDate(), false, "", parent, true, null))
        return db.folderDao().getFolder(id)
    }

    private fun page(name: String, folderId: Long, order: Int): Document {
        // Creates a page row with no image files behind it, in folderId at the given order, and
        // reads it back for its id.
        val id = db.documentDao().insertDocument(Document(0L, name, ScanStorage.INSTANCE.formatDate(), false, null, folderId, "", "", "", "1.0 KB", "1 x 1", order, false))
        return db.documentDao().getDocument(id)
    }

    private fun scan(folderId: Long): Document {
        val uri = image("page.jpg", 300, 400)
        // The same Uri is passed as both the original and the scanned image.
        return ScanStorage.INSTANCE.createScanDocument(db, app, uri, uri, folderId)
    }

    /**
     * Types into the newest dialog's rename field and taps save. The dialog is returned so the
     * caller can check whether it stayed open.
     */
    private fun typeInDialog(text: String): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.edt_rename_dialog)!!.setText(text)
        dialog.findViewById<Button>(R.id.tv_rename_save)!!.performClick()
        idle()
        return dialog
    }

    @Test
    fun createFolderDialogStoresTheFolderAndRefusesEmptyAndDuplicateNames() {
        val created = ArrayList<Folder>()
        val parent = folder("Parent")
        // Unit is returned explicitly because ArrayList.add yields a Boolean.
        FileManagerHelper.companion.showCreateFolderDialog(host, parent.id) { created.add(it as Folder); Unit }
        idle()
        // Surrounding spaces are trimmed, so "  Bills " is stored as "Bills".
        val dialog = typeInDialog("  Bills ")
        assertFalse(dialog.isShowing)
        assertEquals(1, created.size)
        val stored = db.folderDao().getFolder(created[0].id)
        assertEquals("Bills", stored.name)
        assertEquals(parent.id, stored.parentFolderId)
        assertEquals(listOf(stored.id), db.folderDao().getChildFolders(parent.id).map { it.id })

        // Another folder with the same name in any case is refused; an empty name does nothing.
        FileManagerHelper.companion.showCreateFolderDialog(host, -1L) { created.add(it as Folder); Unit }
        idle()
        // "BILLS" is refused even though the new folder would go to home while "Bills" lives
        // inside Parent, so the check covers every folder.
        val again = typeInDialog("BILLS")
        assertTrue(again.isShowing)
        // The error repeats the name as it was typed.
        assertEquals(app.getString(R.string.error_duplicate_name, "BILLS"), again.findViewById<EditText>(R.id.edt_rename_dialog)!!.error.toString())
        typeInDialog("   ")
        assertTrue(again.isShowing)
        assertEquals(1, created.size)
        // Two rows remain, Parent and Bills, because neither refusal wrote one.
        assertEquals(2, db.folderDao().getAll().size)
    }

    @Test
    fun renameDialogOfADocumentIsPrefilledAndPassesTheNewName() {
        val doc = page("Scan_1.jpg", -1L, 1)
        val names = ArrayList<String>()
        // The second argument is the text the field starts with.
        FileManagerHelper.companion.showRenameDialog(host, doc.name, doc) { names.add(it as String); Unit }
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Scan_1.jpg", dialog.findViewById<EditText>(R.id.edt_rename_dialog)!!.text.toString())
        typeInDialog("Receipt")
        assertEquals(listOf("Receipt"), names)
    }

    @Test
    fun movingAFolderAndADocumentChangesWhereTheyAreListed() {
        val a = folder("A")
        val b = folder("B")
        val doc = page("p1", a.id, 1)
        a.parentFolderId = b.id
        db.folderDao().updateFolder(a)
        doc.parentFolderId = b.id
        // countActiveInFolder(b.id) is 0 here, so the moved page goes to the end of B with
        // priority 1.
        doc.priority = db.documentDao().countActiveInFolder(b.id) + 1
        db.documentDao().updateDocument(doc)

        assertEquals(listOf(b.id), db.folderDao().getChildFolders(-1L).map { it.id })
        assertEquals(listOf(a.id), db.folderDao().getChildFolders(b.id).map { it.id })
        assertTrue(db.documentDao().getActiveDocumentsInFolder(a.id).isEmpty())
        assertEquals(listOf(doc.id), db.documentDao().getActiveDocumentsInFolder(b.id).map { it.id })
        // The folderId read back follows the parentFolderId written above.
        assertEquals(b.id, db.documentDao().getDocument(doc.id).folderId)
    }

    @Test
    fun trashHidesItemsAndRestoreBringsThemBack() {
        val f = folder("Old")
        // A position set before trashing must survive the move to trash.
        f.position = 3
        db.folderDao().updateFolder(f)
        val doc = page("p1", -1L, 1)
        // A folder and a page go in one call, and the host should see a single onDataChanged for
        // both.
        host.remove(listOf(f, doc), true)

        // The toast counts the items passed in, 2 here.
        assertEquals(app.getString(R.string.no_of_items_moved_to_trash, 2), ShadowToast.getTextOfLatestToast())
        assertEquals(1, host.changes)
        val trashedFolders = db.folderDao().getDeletedFolders()
        val trashedDocs = db.documentDao().getDeletedDocuments()
        assertEquals(listOf(f.id), trashedFolders.map { it.id })
        assertEquals(3, trashedFolders[0].position)
        assertTrue(trashedFolders[0].deletedOnDate.isNotEmpty())
        assertEquals(listOf(doc.id), trashedDocs.map { it.id })
        assertTrue(db.folderDao().getChildFolders(-1L).isEmpty())
        assertTrue(db.folderDao().getVisibleFolders().isEmpty())
        // getDocument leaves out trashed pages and returns null for them.
        assertNull(db.documentDao().getDocument(doc.id))

        // Restore, as the trash screen does: clear the flag and update each batch.
        trashedFolders.forEach { it.isDeleted = false }
        db.folderDao().updateFolders(trashedFolders)
        trashedDocs.forEach { it.isDeleted = false }
        db.documentDao().updateDocuments(trashedDocs)
        assertTrue(db.folderDao().getDeletedFolders().isEmpty())
        assertTrue(db.documentDao().getDeletedDocuments().isEmpty())
        assertEquals(listOf(f.id), db.folderDao().getChildFolders(-1L).map { it.id })
        assertNotNull(db.documentDao().getDocument(doc.id))
    }

    @Test
    fun deleteForGoodRemovesRowsAndThePageFiles() {
        val f = folder("Receipts")
        val doc = scan(f.id)
        // sub lies two levels under f (f, then 2023, then Old), so deleting f must reach its files
        // too.
        val sub = folder("Old", folder("2023", f.id).id)
        val files = listOf(doc, scan(sub.id)).flatMap { listOf(it.originalImagePath, it.scannedImagePath, it.thumbPath) }.map { File(it) }
        assertTrue(files.all { it.exists() })
        // A page in home deleted in the same call, which shows the removal is not limited to f's
        // tree.
        val loose = scan(-1L)

        host.remove(listOf(f, loose), false)

        // The toast counts the two items passed in, not the nested rows removed with them.
        assertEquals(app.getString(R.string.no_of_items_deleted_successfully, 2), ShadowToast.getTextOfLatestToast())
        assertNull(db.folderDao().getFolder(f.id))
        assertTrue(db.folderDao().getVisibleFolders().isEmpty())
        assertTrue(db.documentDao().getDocumentsInFolder(f.id).isEmpty())
        assertTrue(db.documentDao().getDocumentsInFolder(sub.id).isEmpty())
        assertTrue(db.documentDao().getDocumentsInFolder(-1L).isEmpty())
        assertTrue(files.none { it.exists() })
        assertFalse(File(loose.scannedImagePath).exists())
    }

    @Test
    fun deleteDialogRemembersTheMoveToTrashChoice() {
        val answers = ArrayList<Boolean>()
        FileManagerHelper.companion.showConfirmDeleteDialog(host, "Bills") { answers.add(it as Boolean); Unit }
        idle()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val box = dialog.findViewById<CheckBox>(R.id.cb_confirm_delete)!!
        // The box starts checked, and the choice confirmed here becomes the starting state of the
        // next dialog.
        assertTrue(box.isChecked)
        box.isChecked = false
        // The positive button passes the box state, so unchecking it answers false.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(false), answers)

        FileManagerHelper.companion.showConfirmDeleteDialog(host, "Bills") { answers.add(it as Boolean); Unit }
        idle()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(dialog.findViewById<CheckBox>(R.id.cb_confirm_delete)!!.isChecked)
    }

    @Test
    fun guideDialogOkMarksTheScreenVisited() {
        host.guide("home")
        idle()
        // The key is the screen name followed by "visit". Until OK is tapped it is unset, so the
        // default true comes back.
        assertTrue(PrefsManager.INSTANCE.getBoolean("homevisit", true))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(PrefsManager.INSTANCE.getBoolean("homevisit", true))
    }

    @Test
    fun favouritesListOnlyFavouritePagesOutsideTheTrash() {
        val fav = page("p1", -1L, 1)
        val trashedFav = page("p2", -1L, 2)
        page("p3", -1L, 3)
        fav.isFavourite = true
        trashedFav.isFavourite = true
        db.documentDao().updateDocuments(listOf(fav, trashedFav))
        // Trashed pages are left out even though this one is marked favourite.
        FileManagerHelper.companion.moveToTrash(listOf(trashedFav), db)
        assertEquals(listOf(fav.id), db.documentDao().getFavouriteDocuments().map { it.id })
    }

    @Test
    fun scanIsStoredAsThreeFilesAndARowNextInItsFolder() {
        val f = folder("Scans")
        val first = scan(f.id)
        val second = scan(f.id)

        val stored = db.documentDao().getDocument(second.id)
        // Priorities count up from 1 in the order of storing.
        assertEquals(listOf(1, 2), db.documentDao().getActiveDocumentsInFolder(f.id).map { it.priority })
        assertEquals(f.id, stored.folderId)
        assertEquals("300 x 400", stored.resolution)
        // The generated name has the form Scan_ followed by some text and ending in .jpg.
        assertTrue(stored.name.startsWith("Scan_") && stored.name.endsWith(".jpg"))
        val scanned = File(stored.scannedImagePath)
        // size holds the text formatFileSize gives for the scanned file.
        assertEquals(ScanStorage.INSTANCE.formatFileSize(scanned), stored.size)
        assertEquals(ScanStorage.INSTANCE.scannedDir, scanned.parentFile)
        assertTrue(File(stored.originalImagePath).exists())
        // The thumbnail's longer side is 256.
        val thumb = BitmapFactory.decodeFile(stored.thumbPath)
        // 300 x 400 scaled so the longer side is 256: 300 x 256 / 400 = 192.
        assertEquals(192, thumb.width)
        assertEquals(256, thumb.height)
        // Each scan writes its own scanned file, even when the source file is the same.
        assertNotEquals(first.scannedImagePath, second.scannedImagePath)
    }

    @Test
    fun aScanAfterAMiddlePageIsTrashedIsOrderedLast() {
        val f = folder("Scans")
        // Three scans take priorities 1, 2 and 3, and the middle one is trashed.
        val middle = (1..3).map { scan(f.id) }[1]
        FileManagerHelper.companion.moveToTrash(listOf(middle), db)
        val added = scan(f.id)
        val pages = db.documentDao().getActiveDocumentsInFolder(f.id)
        // The new page gets 4, not the 3 that two active pages plus one would give, so the gap at
        // 2 stays.
        assertEquals(listOf(1, 3, 4), pages.map { it.priority })
        assertEquals(added.id, pages.last().id)
    }

    @Test
    fun idCardStoresFrontBackAndACombinedA4Page() {
        val f = folder("Cards")
        val front = image("front.jpg", 500, 300)
        val back = image("back.jpg", 500, 300)
        // Front and back are each passed as both original and scanned Uri, and the result holds
        // three Documents.
        val docs = ScanStorage.INSTANCE.createScanDocuments(db, app, front, front, back, back, f.id).map { it as Document }

        assertEquals(3, docs.size)
        assertEquals(listOf(1, 2, 3), docs.map { it.priority })
        // The sides keep their 500 x 300, and the combined page is 2480 x 3508.
        assertEquals(listOf("500 x 300", "500 x 300", "2480 x 3508"), docs.map { it.resolution })
        assertEquals(docs.map { it.id }, db.documentDao().getActiveDocumentsInFolder(f.id).map { it.id })
        // Three distinct scanned files, even though front and back are the same image.
        assertEquals(3, docs.map { it.scannedImagePath }.toSet().size)
        assertTrue(docs.all { File(it.scannedImagePath).exists() && File(it.thumbPath).exists() })
    }

    @Test
    fun sizeTextsFollowTheUnitRules() {
        val s = ScanStorage.INSTANCE
        // Units change only above 1024. Exactly 1024 stays in bytes; 1500 / 1024 gives 1.46 KB;
        // 1572864 is 1.5 x 1024 x 1024, shown as 1.5 MB; and MB is the largest unit, so 2 x 1024³
        // reads 2048.0 MB.
        assertEquals("0.0 bytes", s.formatSize(0))
        assertEquals("1024.0 bytes", s.formatSize(1024))
        assertEquals("1.46 KB", s.formatSize(1500))
        assertEquals("1.5 MB", s.formatSize(1572864))
        assertEquals("2048.0 MB", s.formatSize(2L * 1024 * 1024 * 1024))

        fun sized(vararg sizes: String) = sizes.map { Document(0L, "p", "d", false, "", 1L, "", "", "", it, "", 0, false) }.toTypedArray()
        // Each text is parsed back to bytes and the sum is formatted: 1.5 KB plus 512 bytes is
        // 2048 bytes, which prints as 2.0 KB.
        assertEquals("2.0 KB", s.formatTotalSize(sized("1.5 KB", "512.0 bytes")))
        // 1.5 MB plus 512 KB is 2 x 1024 x 1024 bytes, which prints as 2.0 MB.
        assertEquals("2.0 MB", s.formatTotalSize(sized("1.5 MB", "512.0 KB")))
        assertEquals("0.0 bytes", s.formatTotalSize(sized()))
        // A unit it does not parse, GB here, makes formatTotalSize throw with the message "Unknown
        // String".
        val failure = runCatching { s.formatTotalSize(sized("3 GB")) }.exceptionOrNull()
        assertEquals("Unknown String", failure?.message)
    }
}
