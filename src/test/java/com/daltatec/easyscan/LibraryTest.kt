/*
 * Unit tests that run under Robolectric and drive small library pieces through their public calls.
 * The pieces are a coroutine bridge for gms Tasks, exception helpers, datastore corruption
 * handlers, a saved-state restarter bound to an owner's lifecycle, a view tag, a camera quirk
 * registry, a collection-to-array copier and a showcase overlay sequence. Each test builds its own
 * inputs and checks results by value or by identity. Inside a test the order of steps matters,
 * because the Recreated companion and the showcase keys carry state from one step to the next.
 */
package com.daltatec.easyscan

import android.app.Activity
import android.app.Application
import android.graphics.Typeface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.core.impl.Quirk
import androidx.camera.core.internal.compat.quirk.SurfaceOrderQuirk
import androidx.core.os.bundleOf
import androidx.datastore.core.CorruptionException
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner
import app.registry.ClassRegistry
import app.restarter.SavedStateOwner
import app.restarter.SavedStateRestarter
import app.restarter.SavedStateViews
import app.showcase.attachedShowCase
import app.showcase.rootView
import app.util.collectionToArray
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import coroutines.TaskAwaiter
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import reflection.SuppressionHelper
import showcase.ShapeType
import showcase.ShowCaseSequence
import showcase.ShowCaseView
import validation.CodedException
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CancellationException
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** JOBS.md L1-L8: the library pieces of the first commit, each through its public call. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryTest {

    /**
     * The block has to return either the value or COROUTINE_SUSPENDED, and TaskAwaiter.await's
     * return is passed through as that, so a finished task gives its outcome without suspending.
     * Because the continuation is not intercepted, it resumes on whatever thread completes the
     * task.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> awaitTask(task: Task<T>): T =
        suspendCoroutineUninterceptedOrReturn<T> { TaskAwaiter.await(task, it) }

    /**
     * Runs the await to its end on the calling thread and keeps either the value or the thrown
     * exception in a Result, so callers can compare the exact exception instance.
     */
    private fun outcome(task: Task<String>) = runCatching { runBlocking { awaitTask(task) } }

    @Test
    fun awaitReturnsOrThrowsTheOutcomeOfACompleteTask() {
        assertEquals("page 1", outcome(Tasks.forResult("page 1")).getOrThrow())
        val failure = IOException("disk full")
        // assertSame shows that the task's own exception is rethrown, not a wrapper around it.
        assertSame(failure, outcome(Tasks.forException(failure)).exceptionOrNull())
        // On the JVM, kotlinx's CancellationException is an alias of this java.util.concurrent
        // type, so either form would pass this check.
        assertTrue(outcome(Tasks.forCanceled()).exceptionOrNull() is CancellationException)
    }

    @Test
    fun awaitSuspendsOnAPendingTaskAndResumesWithItsOutcome() = runBlocking {
        val done = TaskCompletionSource<String>()
        // UNDISPATCHED runs the coroutine at once up to its first suspension, so the await is
        // already parked on the pending task when isCompleted is checked.
        val result = async(start = CoroutineStart.UNDISPATCHED) { awaitTask(done.task) }
        assertFalse(result.isCompleted)
        // Completing the source is what resumes the parked await with this value.
        done.setResult("scanned")
        assertEquals("scanned", result.await())

        val failing = TaskCompletionSource<String>()
        // runCatching inside the async keeps the failure as a value, so it does not cancel the
        // enclosing runBlocking scope.
        val failed = async(start = CoroutineStart.UNDISPATCHED) { runCatching { awaitTask(failing.task) } }
        val failure = IOException("no camera")
        failing.setException(failure)
        assertSame(failure, failed.await().exceptionOrNull())

        val token = CancellationTokenSource()
        // The source is bound to a token, so cancelling the token cancels the task that the await
        // is parked on.
        val cancelling = TaskCompletionSource<String>(token.token)
        val cancelled = async(start = CoroutineStart.UNDISPATCHED) { runCatching { awaitTask(cancelling.task) } }
        assertFalse(cancelled.isCompleted)
        token.cancel()
        shadowOf(Looper.getMainLooper()).idle() // the token tells its task on the main looper
        assertTrue(cancelled.await().exceptionOrNull() is CancellationException)
    }

    @Test
    fun suppressionHelperAttachesTheSuppressedExceptionAndGivesARandom() {
        val helper = SuppressionHelper()
        val cause = IllegalStateException("save failed")
        val closing = IOException("close failed")
        // suppress attaches the second throwable to the first, so closing becomes the only entry
        // in cause.suppressed.
        helper.suppress(cause, closing)
        assertArrayEquals(arrayOf<Throwable>(closing), cause.suppressed)
        // addSuppressed refuses self-suppression; that failure comes out as it was thrown
        val selfSuppressed = assertThrows(InvocationTargetException::class.java) { helper.suppress(cause, cause) }
        // The failure arriving inside an InvocationTargetException shows that suppress reaches
        // addSuppressed by reflection.
        assertTrue(selfSuppressed.cause is IllegalArgumentException)
        // Whatever newStrategy returns answers nextInt(bound) within 0 until bound, so 6 gives a
        // value from 0 to 5.
        assertTrue(helper.newStrategy().nextInt(6) in 0..5)
    }

    @Test
    fun codedExceptionKeepsMessageAndCodeAndRefusesAnEmptyMessage() {
        val cause = IOException("io")
        val error = CodedException("model missing", -3, cause)
        // The code field is read by reflection, with access forced open.
        val code = CodedException::class.java.getDeclaredField("code").apply { isAccessible = true }
        assertEquals("model missing", error.message)
        assertEquals(-3, code.getInt(error))
        assertSame(cause, error.cause)
        // The constructor without a cause also works, and zero is an accepted code.
        assertEquals(0, code.getInt(CodedException("ok", 0)))
        // An empty message is refused with this exact text, and the form with a cause refuses it
        // too.
        val refused = assertThrows(IllegalArgumentException::class.java) { CodedException("", 7) }
        assertEquals("Provided message must not be empty.", refused.message)
        assertThrows(IllegalArgumentException::class.java) { CodedException("", 7, cause) }
    }

    @Test
    fun corruptionHandlersRethrowOrReplaceWithNewData() {
        val corrupt = CorruptionException("bad bytes")
        // NoOpCorruptionHandler rethrows the very exception it is given; runCatching captures it
        // so its identity can be checked.
        assertSame(corrupt, runCatching { runBlocking { datastore.NoOpCorruptionHandler().handleCorruption(corrupt) } }.exceptionOrNull())
        // The replacing handler returns whatever its lambda builds from the exception, here a
        // string made from the message.
        val replace = datastore.ReplaceFileCorruptionHandler { e -> "reset after " + (e as CorruptionException).message }
        assertEquals("reset after bad bytes", runBlocking { replace.handleCorruption(corrupt) })
    }

    /**
     * A minimal saved-state owner whose savedStateRegistry is always the restarter's. registry is
     * declared first, so the lifecycle already exists when create(this) runs during construction,
     * while the state is still INITIALIZED.
     */
    private class Owner : SavedStateOwner {
        val registry = LifecycleRegistry(this)
        val restarter: SavedStateRestarter = SavedStateRestarter.create(this)
        override val lifecycle: Lifecycle get() = registry
        override val savedStateRegistry: SavedStateRegistry get() = restarter.savedStateRegistry
    }

    /**
     * Target of runOnNextRecreation. The registry creates it by class through a public no-argument
     * constructor after a restore and calls onRecreated, so the owner it receives is kept where
     * the test can read it.
     */
    class Recreated : SavedStateRegistry.AutoRecreated {
        override fun onRecreated(owner: SavedStateRegistryOwner) {
            recreatedIn = owner
        }

        companion object {
            /**
             * Static, so the value outlives the registry's own instance; nothing resets it between
             * tests.
             */
            var recreatedIn: SavedStateRegistryOwner? = null
        }
    }

    @Test
    fun restarterSavesAndRestoresStateOnTheOwnersLifecycle() {
        val first = Owner()
        // A null restore before any state change attaches the restarter while the owner is still
        // INITIALIZED.
        first.restarter.performRestore(null)
        first.registry.currentState = Lifecycle.State.RESUMED
        first.savedStateRegistry.registerSavedStateProvider("page") { bundleOf("index" to 4) }
        // Recorded into the saved bundle, so whichever owner restores that bundle will recreate
        // Recreated.
        first.savedStateRegistry.runOnNextRecreation(Recreated::class.java)
        val saved = Bundle()
        // The provider's bundle and the recreation request both go into saved.
        first.restarter.performSave(saved)

        val second = Owner()
        second.restarter.performRestore(saved)
        // Reaching CREATED runs the recreation and makes the restored state readable, which the
        // two checks below rely on.
        second.registry.currentState = Lifecycle.State.CREATED
        assertSame(second, Recreated.recreatedIn)
        // The bundle written by the first owner's provider comes back under the same key; !!
        // because the call gives null for a key it does not know.
        assertEquals(4, second.savedStateRegistry.consumeRestoredStateForKey("page")!!.getInt("index"))

        // Attaching once the owner has left INITIALIZED is refused.
        val lateAttach = assertThrows(IllegalStateException::class.java) { second.restarter.performAttach() }
        assertEquals("Restarter must be created only during owner's initialization stage", lateAttach.message)
        second.registry.currentState = Lifecycle.State.STARTED
        // A restore is refused once the owner is STARTED, and the message names that state.
        val lateRestore = assertThrows(IllegalStateException::class.java) { second.restarter.performRestore(saved) }
        assertEquals("performRestore cannot be called when owner is STARTED", lateRestore.message)
        // never attached, created past INITIALIZED: restore attaches first and is refused there
        val late = Owner().apply { registry.currentState = Lifecycle.State.CREATED }
        assertThrows(IllegalStateException::class.java) { late.restarter.performRestore(null) }
    }

    @Test
    fun viewTagHoldsTheLastOwnerSet() {
        // The activity is only built, not set up; it serves as a context for the view.
        val view = View(Robolectric.buildActivity(Activity::class.java).get())
        val first = Owner()
        val second = Owner()
        SavedStateViews.setViewTreeSavedStateOwner(view, first)
        assertSame(first, view.getTag(R.id.compose_SavedStateOwnerId))
        // The owner lives under one fixed tag id, so a second set overwrites the first rather than
        // adding to it.
        SavedStateViews.setViewTreeSavedStateOwner(view, second)
        assertSame(second, view.getTag(R.id.compose_SavedStateOwnerId))
    }

    /**
     * A quirk type that the registry answers with null.
     */
    private class NotOnThisDevice : Quirk

    @Test
    fun classRegistryLooksUpCameraDeviceQuirksInOneSharedCache() {
        // The lookup returns an instance of the class asked for.
        val quirk = ClassRegistry.lookup(SurfaceOrderQuirk::class.java)
        assertTrue(quirk is SurfaceOrderQuirk)
        // A repeat lookup gives back the identical instance, so instances are cached rather than
        // built on each call.
        assertSame(quirk, ClassRegistry.lookup(SurfaceOrderQuirk::class.java))
        assertNull(ClassRegistry.lookup(NotOnThisDevice::class.java))
    }

    @Test
    fun collectionToArrayCopiesIntoNewOrGivenArrays() {
        val pages = listOf("a", "b", "c")
        // With no target array, the result is a new array holding the elements in iteration order.
        assertArrayEquals(arrayOf<Any?>("a", "b", "c"), collectionToArray(pages))
        // Every empty collection gives the same shared empty array, whatever its element type.
        assertSame(collectionToArray(emptyList<String>()), collectionToArray(emptySet<Int>()))
        // the size is only a hint: more elements grow the array, fewer trim it
        assertArrayEquals(arrayOf<Any?>(1, 2, 3, 4, 5), collectionToArray(sized(2, 1..5)))
        assertArrayEquals(arrayOf<Any?>(1, 2), collectionToArray(sized(4, 1..2)))

        // A target with enough room is filled in place and returned itself. The slot right after
        // the last element is set to null and later slots keep their values, so five slots for
        // three elements end as a, b, c, null, x.
        val roomy = arrayOf<Any?>("x", "x", "x", "x", "x")
        assertSame(roomy, collectionToArray(pages, roomy))
        assertArrayEquals(arrayOf<Any?>("a", "b", "c", null, "x"), roomy)
        // A target too short for the elements is left as it is, and a new array of exactly the
        // element count comes back.
        val small = arrayOfNulls<Any>(1)
        val grown = collectionToArray(pages, small)
        assertNotSame(small, grown)
        assertArrayEquals(arrayOf<Any?>("a", "b", "c"), grown)
        // With a size hint of 2 and five real elements, a one-slot target still yields all five.
        assertArrayEquals(arrayOf<Any?>(1, 2, 3, 4, 5), collectionToArray(sized(2, 1..5), arrayOfNulls(1)))
        val untouched = arrayOf<Any?>("y", "y")
        // An empty collection writes null into slot 0 of a non-empty target and leaves the rest of
        // the array alone.
        assertArrayEquals(arrayOf<Any?>(null, "y"), collectionToArray(emptyList<String>(), untouched))
    }

    /**
     * A collection whose reported size differs from what its iterator yields; the copier has to
     * follow the iteration.
     */
    private fun sized(hint: Int, items: IntRange) = object : AbstractCollection<Int>() {
        override val size = hint
        override fun iterator() = items.iterator()
    }

    @Test
    fun showcaseOverlaysShowInSequenceOncePerKeyAndCloseOnTap() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val camera = Button(activity).apply { text = "Camera" }
        val gallery = Button(activity).apply { text = "Gallery" }
        activity.setContentView(LinearLayout(activity).apply { addView(camera); addView(gallery) })
        // Each step circles one view with a title and carries a showOnce key; that key marks the
        // step as already shown.
        fun step(view: View, key: String, title: String) = ShowCaseView.Builder(activity)
            .focusOn(view).backgroundColor(R.color.colorPrimary).typeface(Typeface.DEFAULT)
            .showOnce(key).shape(ShapeType.CIRCLE).radiusFactor(0.5).title(title).build()
        // Reads the title from the overlay's first child, or gives null when no overlay is
        // attached.
        fun shownTitle() = activity.attachedShowCase()?.let { (it.getChildAt(0) as TextView).text.toString() }

        assertNull(activity.attachedShowCase())
        // show puts up only the first step; the next step waits until the current overlay is
        // dismissed.
        ShowCaseSequence().add(step(camera, "tour1", "Take a photo")).add(step(gallery, "tour2", "Import")).show()
        val first = activity.attachedShowCase()!!
        // The overlay hangs from the activity's root view at full width, covering the screen.
        assertSame(activity.rootView(), first.parent)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, first.layoutParams.width)
        assertEquals("Take a photo", shownTitle())
        // Tapping the overlay closes it and brings up the next step.
        first.performClick()
        assertEquals("Import", shownTitle())
        activity.attachedShowCase()!!.performClick()
        // After the last step no overlay is left attached.
        assertNull(activity.attachedShowCase())

        // keys already shown are passed over; only the new one shows
        ShowCaseSequence().add(step(camera, "tour1", "Take a photo")).add(step(gallery, "tour3", "Scan ID")).show()
        // tour1 was used up above, so this sequence opens on its tour3 step.
        assertEquals("Scan ID", shownTitle())
        // a second tour does not stack on the one on screen
        ShowCaseSequence().add(step(camera, "tour4", "Quick scan")).show()
        assertEquals("Scan ID", shownTitle())
    }
}
