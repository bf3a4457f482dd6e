/*
 * Robolectric tests that drive the intro, language choice, settings, privacy and trash screens
 * through their real views. They check the results in the views, the started intents, toasts,
 * PrefsManager values, the app locale and the database. Each test gets a database from AppDatabase
 * after setUp clears its instance and stores the installed-state preferences, and tearDown clears
 * the app locale again. Activities come from launch, which runs them to resumed and drains the
 * main looper. Any click whose effect is posted needs idle before its assertions. The trash tests
 * seed rows through the DAOs with trashedFolder and document, and read them back from the
 * RecyclerView with row and rowText.
 */
package com.daltatec.easyscan

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import app.files.FileManagerHelper
import app.scan.PrefsManager
import app.storage.Document
import app.storage.Folder
import com.daltatec.easyscan.activity.IntroActivity
import com.daltatec.easyscan.activity.MainActivity
import com.daltatec.easyscan.activity.PrivacyActivity
import com.daltatec.easyscan.activity.SettingActivity
import com.daltatec.easyscan.activity.TrashActivity
import com.daltatec.easyscan.db.AppDatabase
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Intro, language, trash, settings and privacy screens (S1, J1, J2, J22, J23, J24). */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = ApplicationProvider.getApplicationContext<AppSingleTon>()
    private lateinit var db: AppDatabase

    @Before
    fun setUp() {
        // Cleared before getDatabase below, because the empty-trash test expects no rows carried
        // over from an earlier test.
        AppDatabase.setInstance(null)
        // Robolectric does not create the manifest's providers; Picasso needs its own
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // PrefsManager keeps the first test's preferences for the whole run: start as installed.
        PrefsManager.INSTANCE.putBoolean("once29", true)
        // Stored false here, yet the language test still expects the dialog on its first Intro
        // launch and no new one on the second, so the Intro screen changes this value after a
        // choice.
        PrefsManager.INSTANCE.putBoolean("first_time_language_select", false)
        // Committed before any activity is built, so IntroActivity and the launcher read these
        // values.
        PrefsManager.INSTANCE.commit()
        // Every DAO call in the trash helpers and assertions goes through this instance, the same
        // one the activities are expected to share.
        db = AppDatabase.companion.getDatabase(app)
    }

    @After
    fun tearDown() {
        // The app locale is process-wide; later tests start from the system language again.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    /**
     * Runs the tasks posted to the paused main looper, such as page changes, dialog dismissals and
     * database callbacks, so the assertions that follow see their effects.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T {
        // setup takes the activity through create, start, resume and visible, so its views exist
        // and are attached before idle runs.
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        return activity
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Starts the manifest's launcher as the home screen does and returns the intent it starts. */
    private fun launchApp(): Intent {
        // The launcher is read from the manifest rather than named, so the test follows whatever
        // activity the manifest marks as the entry point; the !! fails the test if there is none.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        // The launcher must only route: it finishes at once and hands over through startActivity.
        assertTrue(launcher.isFinishing)
        // nextStartedActivity removes the intent from Robolectric's queue, so a later call sees
        // only activities started after this one.
        return shadowOf(app).nextStartedActivity
    }

    private fun assertIntroEndedOnHome(intro: Activity) {
        val home = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // CLEAR_TASK must be set so Back from home does not return to the intro.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(intro.isFinishing)
        // The default is true, so this passes only when the intro actually stored false.
        assertFalse(PrefsManager.INSTANCE.getBoolean("once29", true))
    }

    @Test
    fun firstLaunchShowsTheIntroSkipOpensHomeAndLaterLaunchesGoHome() {
        val first = launchApp()
        assertEquals(IntroActivity::class.java.name, first.component!!.className)
        val intro = launch(IntroActivity::class.java, first)
        assertEquals(app.resources.getStringArray(R.array.intro_msg)[0], text(intro, R.id.tv_intro_sub))
        intro.findViewById<View>(R.id.btn_skip_intro).performClick()
        // The home intent is consumed here, so the next launchApp returns the launcher's own new
        // intent and not this one.
        assertIntroEndedOnHome(intro)

        // Because once29 is now false, the same launcher routes straight to MainActivity.
        assertEquals(MainActivity::class.java.name, launchApp().component!!.className)
    }

    @Test
    fun nextWalksTheFivePagesAndTheLastOneOpensHome() {
        val intro = launch(IntroActivity::class.java)
        val pager = intro.findViewById<ViewPager2>(R.id.container)
        val next = intro.findViewById<FloatingActionButton>(R.id.btn_next)
        val messages = app.resources.getStringArray(R.array.intro_msg)
        assertEquals(5, messages.size)
        // ViewPager2's fragment adapter tags each page fragment "f" plus its item id, and with
        // default ids that is the position, so "f0" is page 0.
        val firstPage = intro.supportFragmentManager.findFragmentByTag("f0")!!.requireView()
        assertNotNull(firstPage.findViewById<ImageView>(R.id.img_intro).drawable)
        assertEquals(0xFF0091EA.toInt(), (firstPage.background as ColorDrawable).color)
        // Five clicks in total: the first four move from page 0 to 4 and the fifth, made while on
        // page 4, opens home.
        for (page in 0 until 5) {
            assertEquals(page, pager.currentItem)
            assertEquals(messages[page], text(intro, R.id.tv_intro_sub))
            // Only the last page swaps the next button's icon for a TransitionDrawable; pages 0 to
            // 3 keep a plain drawable.
            assertEquals(page == 4, next.drawable is TransitionDrawable)
            // No activity may start before that fifth click.
            assertNull(shadowOf(app).peekNextStartedActivity())
            next.performClick()
            idle()
        }
        assertIntroEndedOnHome(intro)
    }

    @Test
    fun firstLaunchOffersTheLanguagesOnceAndAChoiceSetsTheAppLocale() {
        launch(IntroActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val list = dialog.listView
        // The 9 entries are the phone's language plus the app's language choices.
        assertEquals(9, list.adapter.count)
        // No app locale yet: the phone's language (English here) heads the list, checked.
        assertEquals("English\n" + app.getString(R.string.phone_language), list.adapter.getItem(0))
        assertEquals(0, list.checkedItemPosition)
        // Position 2 maps to "fr", as the assertion after idle shows. The dialog closes only once
        // the posted work has run.
        list.performItemClick(null, 2, 2L)
        idle()
        assertFalse(dialog.isShowing)
        assertEquals("fr", AppCompatDelegate.getApplicationLocales().toLanguageTags())

        launch(IntroActivity::class.java)
        // The same dialog is still the latest one, so the second Intro launch showed no new
        // language dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun settingsShowsTheLanguageOpensItsListAndThePrivacyPage() {
        var settings = launch(SettingActivity::class.java)
        assertEquals("English", text(settings, R.id.tv_current_language))
        settings.findViewById<View>(R.id.row_language).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 3, 3L)
        idle()
        assertEquals("it", AppCompatDelegate.getApplicationLocales().toLanguageTags())

        settings = launch(SettingActivity::class.java)
        assertEquals("Italian (Italiano)", text(settings, R.id.tv_current_language))
        settings.findViewById<View>(R.id.row_language).performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // With an app locale the list keeps its order and checks that language.
        assertEquals("English", list.adapter.getItem(0))
        assertEquals(3, list.checkedItemPosition)

        settings.findViewById<View>(R.id.row_privacy).performClick()
        assertEquals(PrivacyActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The toolbar's up button finishes the settings screen.
        shadowOf(settings).clickMenuItem(android.R.id.home)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun privacyHidesItsProgressWhenThePageEndsAndClosesWithAToastOnALoadError() {
        var privacy = launch(PrivacyActivity::class.java)
        var web = privacy.findViewById<WebView>(R.id.webView)
        // No page loads under Robolectric, so the test calls the WebView's client callbacks itself
        // with this URL.
        val url = shadowOf(web).lastLoadedUrl
        assertTrue(url.startsWith("https://"))
        val progress = privacy.findViewById<View>(R.id.progressBar)
        assertEquals(View.VISIBLE, progress.visibility)
        shadowOf(web).webViewClient.onPageFinished(web, url)
        assertEquals(View.GONE, progress.visibility)
        assertFalse(privacy.isFinishing)

        // The request object reads this var on each call, so setting it to true below turns the
        // same request into a main-frame failure.
        var mainFrame = false
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders(): Map<String, String> = emptyMap()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription(): CharSequence = "net::ERR_NAME_NOT_RESOLVED"
        }
        // An image or script of the page that fails to load leaves the page readable.
        shadowOf(web).webViewClient.onReceivedError(web, request, error)
        assertEquals(View.VISIBLE, web.visibility)
        assertFalse(privacy.isFinishing)

        // The page's host cannot be reached here: the WebView reports the failed main-frame load.
        mainFrame = true
        // A fresh activity is launched because the first one stayed open after the subresource
        // error.
        privacy = launch(PrivacyActivity::class.java)
        web = privacy.findViewById(R.id.webView)
        shadowOf(web).webViewClient.onReceivedError(web, request, error)
        assertEquals("Connection Error!", ShadowToast.getTextOfLatestToast())
        // A main-frame error both shows the toast and finishes the activity.
        assertTrue(privacy.isFinishing)
    }

    private fun trashedFolder(name: String, pages: Int): Folder {
        // The fifth argument is the date the trash row shows for a folder; the folder is inserted
        // in the trash with its pages outside it.
        val id = db.folderDao().insertFolder(Folder(0L, name, "01 Jan 2024", true, "02 Jan 2024", 1L, true, null))
        // These pages are not deleted, so they are the ones the folder row counts.
        repeat(pages) { document("$name $it", id, false) }
        return db.folderDao().getFolder(id)
    }

    private fun document(name: String, folderId: Long, deleted: Boolean): Long {
        // The trash date is set only for deleted documents; the third argument is the date a
        // document row shows.
        val doc = Document(0L, name, "03 Jan 2024", deleted, if (deleted) "04 Jan 2024" else null, folderId, "", "", "", "1.0 KB", "1 x 1", 1, false)
        return db.documentDao().insertDocument(doc)
    }

    private fun row(trash: Activity, position: Int): View {
        val list = trash.findViewById<RecyclerView>(R.id.rv_trash)
        // Fails the test if the row at that position has not been bound yet.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun rowText(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun confirm() {
        // Presses the positive button of the latest confirmation and drains the looper so the
        // deletion or restore and its toast complete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun trashListsAFolderWithItsCountAndADocumentRestoresOneAndDeletesOneAfterConfirming() {
        val folder = trashedFolder("Receipts", 2)
        document("Receipts old page", folder.id, true)
        // The document sits in folder 1, not in the trashed folder, so it shows as a row of its
        // own.
        val docId = document("Invoice", 1L, true)
        val trash = launch(TrashActivity::class.java)
        val list = trash.findViewById<RecyclerView>(R.id.rv_trash)
        // Folders first (count of the pages still in them, trash date), then documents (created date).
        assertEquals(listOf("Receipts", "Receipts old page", "Invoice"),
            (0 until list.adapter!!.itemCount).map { rowText(row(trash, it), R.id.tv_title_trash_item) })
        // The folder holds three documents but the count is 2, because the deleted "old page" is
        // not counted.
        assertEquals(app.getString(R.string.no_of_scanned_images, 2), rowText(row(trash, 0), R.id.tv_count_trash_item))
        assertEquals("02 Jan 2024", rowText(row(trash, 0), R.id.tv_date_trash_item))
        assertEquals(View.GONE, row(trash, 2).findViewById<View>(R.id.tv_count_trash_item).visibility)
        assertEquals("03 Jan 2024", rowText(row(trash, 2), R.id.tv_date_trash_item))

        row(trash, 2).findViewById<View>(R.id.btn_restore_trash_item).performClick()
        idle()
        assertNotNull(db.documentDao().getDocument(docId))
        assertEquals(app.getString(R.string.no_of_items_restored_successfully, 1), ShadowToast.getTextOfLatestToast())
        // Restoring one document removes its row, so 3 rows become 2.
        assertEquals(2, list.adapter!!.itemCount)

        row(trash, 0).findViewById<View>(R.id.btn_delete_trash_item).performClick()
        // Tapping delete only opens the confirmation; nothing is removed before it is accepted.
        assertNotNull(db.folderDao().getFolder(folder.id))
        confirm()
        assertNull(db.folderDao().getFolder(folder.id))
        // Deleting the folder also removes every document in it, both the live pages and the
        // trashed one.
        assertTrue(db.documentDao().getDocumentsInFolder(folder.id).isEmpty())
        assertEquals(app.getString(R.string.one_item_deleted), ShadowToast.getTextOfLatestToast())
        // When the last row goes, the adapter is dropped and the list hidden, and the empty-trash
        // text takes its place.
        assertTrue(list.adapter == null && list.visibility == View.GONE)
        assertEquals(View.VISIBLE, trash.findViewById<View>(R.id.tv_no_data_trash).visibility)
    }

    @Test
    fun restoreAllAndDeleteAllActOnEverythingInTheTrash() {
        val folder = trashedFolder("Old", 0)
        val docId = document("Page", 1L, true)
        var trash = launch(TrashActivity::class.java)
        shadowOf(trash).clickMenuItem(R.id.action_restore_all)
        confirm()
        assertTrue(db.folderDao().getDeletedFolders().isEmpty())
        assertTrue(db.documentDao().getDeletedDocuments().isEmpty())
        assertEquals(View.VISIBLE, trash.findViewById<View>(R.id.tv_no_data_trash).visibility)

        // Puts both rows back in the trash, so the second launch shows 2 rows again.
        FileManagerHelper.companion.moveToTrash(listOf(db.folderDao().getFolder(folder.id), db.documentDao().getDocument(docId)), db)
        trash = launch(TrashActivity::class.java)
        assertEquals(2, trash.findViewById<RecyclerView>(R.id.rv_trash).adapter!!.itemCount)
        shadowOf(trash).clickMenuItem(R.id.action_delete_all)
        confirm()
        assertNull(db.folderDao().getFolder(folder.id))
        assertTrue(db.documentDao().getDocumentsInFolder(1L).isEmpty())
        // The toast counts the folder and the document as 2 items.
        assertEquals(app.getString(R.string.no_of_items_deleted_successfully, 2), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEmptyTrashShowsItsTextAndTheAllActionsAskNothing() {
        val trash = launch(TrashActivity::class.java)
        assertEquals(View.VISIBLE, trash.findViewById<View>(R.id.tv_no_data_trash).visibility)
        assertEquals(View.GONE, trash.findViewById<View>(R.id.rv_trash).visibility)
        shadowOf(trash).clickMenuItem(R.id.action_delete_all)
        shadowOf(trash).clickMenuItem(R.id.action_restore_all)
        // With nothing in the trash, neither menu action opens a confirmation dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
