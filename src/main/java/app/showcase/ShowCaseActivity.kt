/*
 * Activity helpers for finding the showcase overlay: they search the view group two parents above
 * the content view for the view tagged ShowCaseViewTag.
 */
package app.showcase

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import showcase.ShowCaseView

/**
 * Returns null when no view under the root carries this tag.
 */
fun Activity.rootView(): ViewGroup = (this.findViewById<View>(android.R.id.content) as ViewGroup).parent.parent as ViewGroup

fun Activity.attachedShowCase(): ShowCaseView? =
    rootView().findViewWithTag("ShowCaseViewTag")
