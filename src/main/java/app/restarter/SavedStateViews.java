/*
 * Stores the owner on the view as a tag under SavedStateIds.savedStateOwnerId; only the view is
 * checked for null.
 */
package app.restarter;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public abstract class SavedStateViews {

	public static final void setViewTreeSavedStateOwner(View view, SavedStateOwner owner) {
		Intrinsics.checkNotNullParameter(view, "<this>");

		view.setTag(SavedStateIds.savedStateOwnerId, owner);
	}
}
