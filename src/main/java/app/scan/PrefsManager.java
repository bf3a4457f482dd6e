/*
 * Wraps the default SharedPreferences behind a singleton. init must run first: it stores the
 * preferences and one shared Editor in static fields. After that, the getters read from the
 * preferences and the put methods stage changes on that Editor. Staged changes reach storage only
 * when commit runs. A getter or setter used before init throws an uninitialized-property exception
 * rather than a NullPointerException.
 */
package app.scan;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

public final class PrefsManager {

    public static final PrefsManager INSTANCE = new PrefsManager();


    /**
     * Set once by init and never reset, so every later read goes through the same preferences
     * object.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * One Editor is shared by every put call, so changes from different callers pile up together
     * until the next commit.
     */
    private static SharedPreferences.Editor editor;

    private PrefsManager() {}

    public final boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sharedPreferences = PrefsManager.sharedPreferences;
        if (sharedPreferences == null) {
            // This call always throws, so the null assignment after it is never reached; the same
            // pattern guards every accessor below.
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
            sharedPreferences = null;
        }
        return sharedPreferences.getBoolean(key, defValue);
    }

    public final int getInt(String key, int defValue) {
        SharedPreferences sharedPreferences = PrefsManager.sharedPreferences;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
            sharedPreferences = null;
        }
        return sharedPreferences.getInt(key, defValue);
    }

    public final String getString(String key, String defValue) {
        SharedPreferences sharedPreferences = PrefsManager.sharedPreferences;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
            sharedPreferences = null;
        }
        return sharedPreferences.getString(key, defValue);
    }

    public final void init(Context mContext) {
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        // This guard makes repeated init calls harmless: only the first Context passed decides
        // which preferences are used.
        if (sharedPreferences == null) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            Intrinsics.checkNotNullExpressionValue(defaultSharedPreferences, "getDefaultSharedPreferences(mContext)");
            sharedPreferences = defaultSharedPreferences;
            if (defaultSharedPreferences == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                defaultSharedPreferences = null;
            }
            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "sharedPreferences.edit()");
            editor = edit;
            if (edit == null) {
                Intrinsics.throwUninitializedPropertyAccessException("editor");
                edit = null;
            }
            edit.apply();
        }
    }

    /**
     * Stages the value only; getInt still returns the old value until commit has run.
     */
    public final void putInt(String key, int value) {
        SharedPreferences.Editor editor = PrefsManager.editor;
        if (editor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editor");
            editor = null;
        }
        editor.putInt(key, value);
    }

    public final void putString(String key, String value) {
        SharedPreferences.Editor editor = PrefsManager.editor;
        if (editor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editor");
            editor = null;
        }
        editor.putString(key, value);
    }

    public final void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = PrefsManager.editor;
        if (editor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editor");
            editor = null;
        }
        editor.putBoolean(key, value);
    }

    public final void commit() {
        SharedPreferences.Editor editor = PrefsManager.editor;
        if (editor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editor");
            editor = null;
        }
        // Editor.commit writes every staged change synchronously on the calling thread.
        editor.commit();
    }


}
