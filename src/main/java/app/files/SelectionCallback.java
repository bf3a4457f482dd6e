package app.files;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.c_2;
import androidx.appcompat.view.b_2;

import app.adapter.DocumentAdapter.FolderCallback;
import app.files.SelectionCallback.Companion.SelectionState;
import app.listener.DocumentActionListener;
import com.daltatec.easyscan.R;
import ia.g_2;
import ia.m_2;

/**
 * Drives multi-select mode. The title shows the selected count, and the select icon and delete,
 * pdf and share items follow SelectionState.
 */
public final class SelectionCallback
		implements b_2.a_2, FolderCallback {

	public static final Companion companion = new Companion(null);
	private static final String TAG = SelectionCallback.class.getSimpleName();
	private final DocumentActionListener listener;
	private b_2 actionMode;

	private Menu menu;
	private SelectionState selectionState = SelectionState.NONE;

	private Context context;

	public SelectionCallback(c_2 activity, DocumentActionListener listener) {
		m_2.e(activity, "activity");
		m_2.e(listener, "listener");

		this.listener = listener;
		this.context = activity;
		activity.J0(this);
	}

	/**
	 * Any state other than ALL goes to ALL, so PARTIAL toggles to select-all rather than to none.
	 */
	private final void toggleSelection() {
		if (selectionState != SelectionState.ALL) {
			selectionState = SelectionState.ALL;
		} else {
			selectionState = SelectionState.NONE;
		}
	}

	private final void updateTitle(int count) {
		// actionMode is set only after a, c, d or e has run, so calling this earlier finds it
		// null.
		b_2 mode = actionMode;
		if (mode == null)
			m_2.p("actionMode");
		mode.r(context.getString(R.string.no_of_selected, Integer.valueOf(count)));
	}

	private final void setActionsEnabled(boolean enabled) {
		Menu menu = this.menu;
		if (menu == null)
			m_2.p("menu");
		menu.findItem(R.id.action_delete).setEnabled(enabled);
		menu = this.menu;
		if (menu == null)
			m_2.p("menu");
		menu.findItem(R.id.action_pdf).setEnabled(enabled);
		menu = this.menu;
		if (menu == null)
			m_2.p("menu");
		menu.findItem(R.id.action_share).setEnabled(enabled);
	}

	private final void updateSelectIcon() {

		// PARTIAL shows the same unchecked icon as NONE but keeps the actions enabled; only NONE
		// disables them.
		switch (selectionState) {
			case NONE: {
				Menu menu = this.menu;
				if (menu == null)
					m_2.p("menu");
				menu.findItem(R.id.action_select).setIcon(R.drawable.round_radio_button_unchecked_24);
				setActionsEnabled(false);
				break;
			}
			case ALL: {
				Menu menu = this.menu;
				if (menu == null)
					m_2.p("menu");

				menu.findItem(R.id.action_select).setIcon(R.drawable.round_check_circle_24);
				setActionsEnabled(true);
				break;
			}
			case PARTIAL: {
				Menu menu = this.menu;
				if (menu == null)
					m_2.p("menu");
				menu.findItem(R.id.action_select).setIcon(R.drawable.round_radio_button_unchecked_24);
				setActionsEnabled(true);
				break;
			}
		}
	}

	@Override
	public void a(b_2 mode) {
		m_2.e(mode, "mode");
		actionMode = mode;
		listener.onSelectionModeStarted();

	}

	@Override
	public void onSelectionChanged(int selected, int total) {
		updateTitle(selected);
		// selected == total is tested first, so 0 of 0 counts as ALL and the actions stay enabled.
		selectionState = selected == total ? SelectionState.ALL
				: selected == 0 ? SelectionState.NONE : SelectionState.PARTIAL;
		updateSelectIcon();
	}

	@Override
	public boolean c(b_2 mode, Menu menu) {
		m_2.e(mode, "mode");
		m_2.e(menu, "menu");
		actionMode = mode;
		mode.f().inflate(R.menu.menu_main_select, menu);
		menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.findItem(R.id.action_pdf).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.findItem(R.id.action_select).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.findItem(R.id.action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The menu is kept so later selection changes can update its items; before this point menu
		// is null.
		this.menu = menu;
		return true;
	}

	@Override
	public boolean d(b_2 mode, Menu menu) {
		m_2.e(mode, "mode");
		m_2.e(menu, "menu");
		actionMode = mode;
		this.menu = menu;
		return true;
	}

	public final void finishActionMode() {
		b_2 mode = actionMode;
		if (mode == null)
			m_2.p("actionMode");
		mode.c();
	}

	@Override
	public boolean e(b_2 mode,
	                 MenuItem item) {
		m_2.e(mode, "mode");
		m_2.e(item, "item");
		actionMode = mode;
		// Select toggles and keeps the mode open. Delete, pdf and share notify the listener and
		// then finish the action mode.
		switch (item.getItemId()) {
			case R.id.action_select:
				toggleSelection();
				// The listener gets true only when the toggle landed on ALL.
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
		finishActionMode();
		return false;
	}

	public static final class Companion {

		public Companion(g_2 marker) {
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
