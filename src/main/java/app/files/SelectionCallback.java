/*
 * Drives a contextual action bar for multi-selecting documents. Constructing it starts a support
 * action mode with itself as the callback, which inflates the select, delete, PDF and share menu.
 * Selection counts arrive through onSelectionChanged, which updates the title, derives a
 * SelectionState and refreshes the select icon and whether the actions are enabled. Toolbar taps
 * are forwarded to the DocumentActionListener. Delete, PDF and share also finish the mode, and
 * ending the mode notifies the listener.
 */
package app.files;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import app.adapter.DocumentAdapter.FolderCallback;
import app.files.SelectionCallback.Companion.SelectionState;
import app.listener.DocumentActionListener;
import com.daltatec.easyscan.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SelectionCallback
		implements ActionMode.Callback, FolderCallback {

	public static final Companion companion = new Companion(null);
	private static final String TAG = SelectionCallback.class.getSimpleName();
	private final DocumentActionListener listener;
	private ActionMode actionMode;

	private Menu menu;
	/**
	 * Starts as NONE. It is flipped by toggleSelection and recomputed on every onSelectionChanged.
	 */
	private SelectionState selectionState = SelectionState.NONE;

	private Context context;

	public SelectionCallback(AppCompatActivity activity, DocumentActionListener listener) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		Intrinsics.checkNotNullParameter(listener, "listener");

		this.listener = listener;
		this.context = activity;
		// Starting the mode here leads to onCreateActionMode, which stores the actionMode and menu
		// that the other methods read.
		activity.startSupportActionMode(this);
	}

	/**
	 * NONE and PARTIAL both go to ALL, and only ALL goes back to NONE. Only the state changes
	 * here; the icon is refreshed only when onSelectionChanged next runs.
	 */
	private final void toggleSelection() {
		if (selectionState != SelectionState.ALL) {
			selectionState = SelectionState.ALL;
		} else {
			selectionState = SelectionState.NONE;
		}
	}

	private final void updateTitle(int count) {
		// actionMode is set only after onCreateActionMode, onPrepareActionMode, onActionItemClicked
		// or onDestroyActionMode has run, so calling this earlier finds it null.
		ActionMode mode = actionMode;
		if (mode == null)
			Intrinsics.throwUninitializedPropertyAccessException("actionMode");
		mode.setTitle(context.getString(R.string.no_of_selected, Integer.valueOf(count)));
	}

	/**
	 * Enables or disables delete, PDF and share together. It throws if onCreateActionMode or
	 * onPrepareActionMode has not stored the menu yet.
	 */
	private final void setActionsEnabled(boolean enabled) {
		Menu menu = this.menu;
		if (menu == null)
			Intrinsics.throwUninitializedPropertyAccessException("menu");
		menu.findItem(R.id.action_delete).setEnabled(enabled);
		menu = this.menu;
		if (menu == null)
			Intrinsics.throwUninitializedPropertyAccessException("menu");
		menu.findItem(R.id.action_pdf).setEnabled(enabled);
		menu = this.menu;
		if (menu == null)
			Intrinsics.throwUninitializedPropertyAccessException("menu");
		menu.findItem(R.id.action_share).setEnabled(enabled);
	}

	private final void updateSelectIcon() {

		// Only ALL shows the checked icon. NONE disables the three actions, while PARTIAL and ALL
		// enable them.
		switch (selectionState) {
			case NONE: {
				Menu menu = this.menu;
				if (menu == null)
					Intrinsics.throwUninitializedPropertyAccessException("menu");
				menu.findItem(R.id.action_select).setIcon(R.drawable.round_radio_button_unchecked_24);
				setActionsEnabled(false);
				break;
			}
			case ALL: {
				Menu menu = this.menu;
				if (menu == null)
					Intrinsics.throwUninitializedPropertyAccessException("menu");

				menu.findItem(R.id.action_select).setIcon(R.drawable.round_check_circle_24);
				setActionsEnabled(true);
				break;
			}
			case PARTIAL: {
				Menu menu = this.menu;
				if (menu == null)
					Intrinsics.throwUninitializedPropertyAccessException("menu");
				menu.findItem(R.id.action_select).setIcon(R.drawable.round_radio_button_unchecked_24);
				setActionsEnabled(true);
				break;
			}
		}
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		Intrinsics.checkNotNullParameter(mode, "mode");
		// Keeps the ending mode so finishActionMode still has a reference, then tells the listener
		// that selection mode ended.
		actionMode = mode;
		listener.onSelectionModeEnded();

	}

	@Override
	public void onSelectionChanged(int selected, int total) {
		updateTitle(selected);
		// Worked cases: 3 of 10 gives PARTIAL, 0 of 10 gives NONE and 10 of 10 gives ALL. 0 of 0
		// gives ALL, because equality with total is tested first. The title is set before the
		// state is derived.
		selectionState = selected == total ? SelectionState.ALL
				: selected == 0 ? SelectionState.NONE : SelectionState.PARTIAL;
		updateSelectIcon();
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		Intrinsics.checkNotNullParameter(mode, "mode");
		Intrinsics.checkNotNullParameter(menu, "menu");
		actionMode = mode;
		mode.getMenuInflater().inflate(R.menu.menu_main_select, menu);
		// All four items are forced onto the bar rather than the overflow menu.
		menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.findItem(R.id.action_pdf).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.findItem(R.id.action_select).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.findItem(R.id.action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		this.menu = menu;
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		Intrinsics.checkNotNullParameter(mode, "mode");
		Intrinsics.checkNotNullParameter(menu, "menu");
		actionMode = mode;
		this.menu = menu;
		return true;
	}

	public final void finishActionMode() {
		ActionMode mode = actionMode;
		if (mode == null)
			Intrinsics.throwUninitializedPropertyAccessException("actionMode");
		mode.finish();
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode,
	                 MenuItem item) {
		Intrinsics.checkNotNullParameter(mode, "mode");
		Intrinsics.checkNotNullParameter(item, "item");
		actionMode = mode;
		switch (item.getItemId()) {
			case R.id.action_select:
				toggleSelection();
				// Select-all tells the listener whether everything should now be selected and
				// leaves the mode open.
				boolean allSelected = selectionState == SelectionState.ALL;
				listener.onSelectAllToggled(allSelected);
				return false;
			case R.id.action_delete:
				listener.onDeleteClicked();
				break;
			case R.id.action_pdf:
				listener.onPdfClicked();
				break;
			case R.id.action_share:
				listener.onShareClicked();
				break;
			default:
				return false;
		}
		// Delete, PDF and share end the mode after notifying the listener; finishing leads to
		// onDestroyActionMode.
		finishActionMode();
		return false;
	}

	public static final class Companion {

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		private Companion() {
		}

		public enum SelectionState {
			ALL,
			NONE,
			PARTIAL
		}
	}
}
