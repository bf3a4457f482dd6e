// Stand-in for the showcase tour library's queue of tour steps (the library is not served here),
// written from the app's calls only (`ShowCaseSequence().add(view)...show()`): shows its views one
// after another, the next one when the shown one is closed; steps whose showOnce key was already
// shown are passed over.
package showcase

class ShowCaseSequence {
    private val views = ArrayDeque<ShowCaseView>()

    fun add(view: ShowCaseView): ShowCaseSequence {
        views.addLast(view)
        return this
    }

    fun show() {
        val next = views.removeFirstOrNull() ?: return
        next.show { show() }
    }
}
