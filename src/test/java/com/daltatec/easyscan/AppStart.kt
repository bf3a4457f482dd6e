/*
 * Walks the launch chain starting from the package's launch intent. Each intent is built into its
 * activity with Robolectric, and the main looper is drained so that starts queued on it get
 * recorded. The next started intent is then taken, until an activity starts nothing more. Only the
 * last activity is laid out at 1080 x 1920, walked depth-first for its visible texts and drawn
 * into the PNG.
 */
package com.daltatec.easyscan

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * README's start command (`mvn -B -q test -Dtest=AppStart`): opens the app from its manifest's
 * launcher as a person tapping its icon would, follows the activities it starts, prints the texts
 * the first screen shows and writes a PNG of it to target/first-screen.png. Not one of the tests
 * (surefire's default pattern leaves it out).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<AppSingleTon>()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent != null) {
            // The !! fails for an intent that names no explicit component. Class.forName then
            // loads the named activity class, and setup takes it through create, start and resume.
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            // Runs work posted to the main thread, so any activity started from it is recorded
            // before nextStartedActivity is read.
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity removes the intent it returns, so the loop ends after the first
            // activity that starts nothing.
            intent = shadowOf(app).nextStartedActivity
        }
        // activity is non-null whenever the package has a launch intent, because the loop then
        // runs at least once.
        val root = activity!!.window.decorView
        // EXACTLY forces the decor view to 1080 x 1920 whatever its content asks for, matching the
        // bitmap it is drawn into below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        println("Screen: " + activity.javaClass.simpleName + " \"" + activity.title + "\"")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/first-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG: " + png.absolutePath)
    }

    private fun printTexts(view: View) {
        // An INVISIBLE or GONE view hides its whole subtree, so the walk stops at it and prints
        // none of its children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
