/*
 * Supplies helpers shared by the app's screens: a database handle, short toasts, a reusable
 * progress dialog, a guide dialog and a routine that trashes or deletes selected items. The
 * database is fetched in onCreate and again on demand by getAppDatabase. onItemsRemoved ties the
 * helpers together. It hands the items and the database to FileManagerHelper, shows a toast with
 * the item count, then calls the onDataChanged hook, which subclasses override to refresh what
 * they show. The progress dialog is kept in a field, so show and hide calls pair up within one
 * activity instance.
 */
package com.daltatec.easyscan.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.daltatec.easyscan.R;
import com.daltatec.easyscan.db.AppDatabase;

import app.files.FileManagerHelper;
import app.scan.PrefsManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Holds no state; the public constructor only delegates to the private one, ignoring the
     * marker it is given.
     */
    public static final BaseActivityCompanion companion = new BaseActivityCompanion(null);
    /**
     * Set once in the static block to the class's simple name, "BaseActivity".
     */
    private static final String TAG;
    /**
     * Set in onCreate and refilled by getAppDatabase when null; both read the single instance that
     * AppDatabase keeps for the process.
     */
    private AppDatabase appDatabase;
    /**
     * Null until the first showProgressDialog call, then reused; hideProgressDialog checks for
     * that null.
     */
    private AlertDialog progressDialog;

    /**
     * Both branches format the message with selectedData.size(), so three items give a toast
     * reporting 3 moved or deleted; onDataChanged runs last, after the store has been changed.
     */
    protected final void onItemsRemoved(List selectedData, boolean movedToTrash) {
        String msg;
        Intrinsics.checkNotNullParameter(selectedData, "selectedData");
        if (movedToTrash) {
            FileManagerHelper.companion.moveToTrash(selectedData, getAppDatabase());
            msg = getString(R.string.no_of_items_moved_to_trash, Integer.valueOf(selectedData.size()));
            Intrinsics.checkNotNullExpressionValue(msg, "getString(R.string.no_of\u2026trash, selectedData.size)");
        } else {
            FileManagerHelper.companion.deleteItems(selectedData, getAppDatabase());
            msg = getString(R.string.no_of_items_deleted_successfully, Integer.valueOf(selectedData.size()));
            Intrinsics.checkNotNullExpressionValue(msg, "getString(R.string.no_of\u2026fully, selectedData.size)");
        }
        showToastText(msg);
        onDataChanged();
    }

    /**
     * The dialog cannot be dismissed by back press or an outside touch, so OK is the only way out,
     * and pressing it records the screen through markScreenVisited.
     */
    protected final void showGuideDialog(final String screenName, String msg) {
        Intrinsics.checkNotNullParameter(screenName, "screenName");
        Intrinsics.checkNotNullParameter(msg, "msg");
        AlertDialog create = new AlertDialog.Builder(this).setTitle(R.string.guide).setMessage(msg).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.this.markScreenVisited(screenName);
            }
        }).setCancelable(false).create();
        Intrinsics.checkNotNullExpressionValue(create, "Builder(this).setTitle(R\u2026ancelable(false).create()");
        // The fade animation is set on the window attributes before show, so it also applies to
        // the dialog's entrance.
        if (create.getWindow() != null) {
            Window window = create.getWindow();
            WindowManager.LayoutParams attributes = window == null ? null : window.getAttributes();
            if (attributes != null) {
                attributes.windowAnimations = R.style.FadeEnterExitAnimation;
            }
        }
        create.show();
    }

    /**
     * Writes false under the key made of screenName followed by "visit", so "home" gives
     * "homevisit", then calls commit on the shared PrefsManager.
     */
    private void markScreenVisited(String screenName) {
        PrefsManager prefsManager = PrefsManager.INSTANCE;
        prefsManager.putBoolean(screenName + "visit", false);
        prefsManager.commit();
    }

    /**
     * Falls back to the shared AppDatabase when the field is still null; getDatabase hands back
     * the same instance as onCreate does.
     */
    public final AppDatabase getAppDatabase() {
        if (this.appDatabase == null) {
            this.appDatabase = AppDatabase.companion.getDatabase(this);
        }
        AppDatabase appDatabase = this.appDatabase;
        if (appDatabase != null) {
            return appDatabase;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appDatabase");
        return null;
    }

    /**
     * Empty hook that onItemsRemoved calls after a removal; subclasses override it to reload their
     * data.
     */
    public void onDataChanged() {
    }

    public final void showToastRes(int res) {
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }

    public final void showToastText(String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the dialog once, with the progress layout and fade animation, and later calls only
     * show it again; the isShowing check stops a second show on a dialog already visible.
     */
    protected final void showProgressDialog() {
        if (this.progressDialog == null) {
            AlertDialog create = new AlertDialog.Builder(this).setView(R.layout.progress_dialog_view).create();
            this.progressDialog = create;
            if (create.getWindow() != null) {
                Dialog createdDialog = this.progressDialog;
                Window window = createdDialog.getWindow();
                WindowManager.LayoutParams layoutParams = window == null ? null : window.getAttributes();
                if (layoutParams != null) {
                    layoutParams.windowAnimations = R.style.FadeEnterExitAnimation;
                }
            }
        }
        Dialog dialog = this.progressDialog;
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    protected final void hideProgressDialog() {
        Dialog dialog;
        Dialog dialog2 = this.progressDialog;
        if (dialog2 != null && dialog2.isShowing() && (dialog = this.progressDialog) != null) {
            dialog.dismiss();
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetches the database here so that later getAppDatabase calls return the field directly.
        this.appDatabase = AppDatabase.companion.getDatabase(this);
    }

    public static final class BaseActivityCompanion {
        public BaseActivityCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private BaseActivityCompanion() {
        }
    }

    static {
        String simpleName = BaseActivity.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "BaseActivity::class.java.simpleName");
        TAG = simpleName;
    }
}
