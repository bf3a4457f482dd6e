package app.restarter;

import android.view.View;

import ia.m_2;

public abstract class SavedStateViews {

	public static final void setViewTreeSavedStateOwner(View view, SavedStateOwner owner) {
		m_2.e(view, "<this>");

		// Uses a fixed tag id, so a later call replaces the owner stored earlier.
		view.setTag(SavedStateIds.savedStateOwnerId, owner);
	}
}
