/*
 * Lets the user pick the app language from a fixed table of display names and language codes, and
 * reports the name of the language in use. The public entry points live on Companion.
 * showLanguageSelector reads the per-app locale, builds an ordered option array, shows a
 * single-choice dialog and, only for a new choice, applies that row's code through
 * AppCompatDelegate.setApplicationLocales. getCurrentLanguageName resolves the app locale, then
 * the system locale, to a name from the table. showLanguageOnFirstLaunch opens the selector once,
 * guarded by a stored preference flag.
 */
package app.files;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.scan.PrefsManager;
import com.daltatec.easyscan.AppSingleTon;
import com.daltatec.easyscan.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.TuplesKt;
import kotlin.Unit;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;

public abstract class LanguageHelper {

	public static final Companion Companion = new Companion(null);
	private static final String TAG = LanguageHelper.class.getSimpleName();
	/**
	 * Maps display name to language code. Kotlin's mapOf keeps insertion order, so both option
	 * builders see English first and Spanish last.
	 */
	private static final Map<String, String> LANGUAGES = MapsKt.mapOf(
			TuplesKt.to("English", "en"),
			TuplesKt.to("Arabic (العربية)", "ar"),
			TuplesKt.to("French (Français)", "fr"),
			TuplesKt.to("Italian (Italiano)", "it"),
			TuplesKt.to("Hindi (हिन्दी)", "hi"),
			TuplesKt.to("Marathi (मराठी)", "mr"),
			TuplesKt.to("Persian (فارسی)", "fa"),
			TuplesKt.to("Portuguese (Português)", "pt"),
			TuplesKt.to("Spanish (Español)", "es")
	);

	public static final Map<String, String> getLanguages() {
		return LANGUAGES;
	}

	public static final class Companion {

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		private Companion() {
		}

		private final void showLanguageDialog(AppCompatActivity context, final int selectedLan, String[] arrayOfLanguage, final kotlin.jvm.functions.Function1 callBack) {
			// The checked row is selectedLan; AlertDialog treats -1 as no row checked, which
			// happens when the current code is not in the table. Cancel has no listener, so it
			// only closes the dialog.
			Dialog languageDialog = (new androidx.appcompat.app.AlertDialog.Builder(context)).setTitle(R.string.app_language).setSingleChoiceItems(arrayOfLanguage, selectedLan, (dialog, which) ->
			{
				onLanguageItemClick(arrayOfLanguage, selectedLan, callBack, dialog, which);
			}).setNegativeButton(android.R.string.cancel, (android.content.DialogInterface.OnClickListener) null).create();

			WindowManager.LayoutParams params = null;
			Intrinsics.checkNotNullExpressionValue(languageDialog, "Builder(context)\n       \u2026                .create()");
			// The fade animation is set on the window attributes before show(); a dialog without a
			// window is shown without it.
			if (languageDialog.getWindow() != null) {
				Window window = languageDialog.getWindow();
				if (window != null) {
					params = window.getAttributes();
				}

				if (params != null) {
					params.windowAnimations = R.style.FadeEnterExitAnimation;
				}
			}

			languageDialog.show();
		}

		/**
		 * Every tap dismisses the dialog, but the callback runs only when the tapped index differs
		 * from the checked one, so picking the current language again changes nothing.
		 */
		private static final void onLanguageItemClick(String[] $arrayOfLanguage, int
				$selectedLan, kotlin.jvm.functions.Function1 $callBack, DialogInterface dialog, int which) {
			Intrinsics.checkNotNullParameter($arrayOfLanguage, "$arrayOfLanguage");
			Intrinsics.checkNotNullParameter($callBack, "$callBack");
			dialog.dismiss();
			String selectedLanguage = $arrayOfLanguage[which];

			if ($selectedLan == which) {
				return;
			}
			$callBack.invoke(which);
		}

		/**
		 * Returns the language of the first per-app locale. It returns null when that list is
		 * empty, which is how AppCompatDelegate reports that the app follows the system language.
		 * Any exception also yields null.
		 */
		private final String getAppLocaleLanguage() {
			try {
				androidx.core.os.LocaleListCompat locales = androidx.appcompat.app.AppCompatDelegate.getApplicationLocales();
				if (locales.isEmpty()) {
					return null;
				}
				Locale locale = locales.get(0);
				return locale != null ? locale.getLanguage() : null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * Reverse lookup from code to display name: every entry whose value equals languageCode is
		 * collected and the first key is returned. For example, "fr" gives "French (Français)". A
		 * null or unlisted code gives null.
		 */
		private final String findLanguageName(String languageCode) {

			Map<String, String> languages = getLanguages();

			Map<String, String> filteredLanguage = new LinkedHashMap<>();

			for (Map.Entry<String, String> entry : languages.entrySet()) {

				boolean equals = Intrinsics.areEqual(entry.getValue(), languageCode);

				if (equals) {

					filteredLanguage.put(entry.getKey(), entry.getValue());

				}
			}

			return kotlin.collections.CollectionsKt.firstOrNull(filteredLanguage.keySet());

		}

		/**
		 * Code of the first system locale, read through the application context. It returns null
		 * if that locale is missing or anything throws; a null AppSingleTon instance fails
		 * checkNotNull and is caught the same way.
		 */
		private final String getSystemLanguageCode() {
			try {
				Context context = AppSingleTon.getInstance();
				Intrinsics.checkNotNull(context);
				androidx.core.os.LocaleListCompat locales = androidx.core.app.LocaleManagerCompat.getSystemLocales(context.getApplicationContext());
				Intrinsics.checkNotNullExpressionValue(locales, "getSystemLocales(AppSing…nce!!.applicationContext)");
				Locale locale = locales.get(0);
				return locale != null ? locale.getLanguage() : null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * Same lookup as getSystemLanguageCode but returns the display language. It falls back to
		 * "English" when the locale is missing or an exception is caught, so the result is never
		 * null.
		 */
		private final String getSystemLanguageName() {
			try {
				Context context = AppSingleTon.getInstance();
				Intrinsics.checkNotNull(context);
				androidx.core.os.LocaleListCompat locales = androidx.core.app.LocaleManagerCompat.getSystemLocales(context.getApplicationContext());
				Intrinsics.checkNotNullExpressionValue(locales, "getSystemLocales(AppSing…nce!!.applicationContext)");
				Locale locale = locales.get(0);
				String displayLanguage = locale != null ? locale.getDisplayLanguage() : null;
				if (displayLanguage == null) {
					displayLanguage = "English";
				}

				return displayLanguage;

			} catch (Exception e) {
				e.printStackTrace();
				return "English";
			}

		}

		// The matching (phone) language is moved to the top of the list, the entry that was there takes its slot
		private final kotlin.Pair buildOptionsWithSystem(String selectedCode) {
			// selectedIndex stays -1 and the table order is kept when no code matches
			// selectedCode, for example when the system language is not listed.
			int selectedIndex = -1;
			String[][] optionsArray = new String[getLanguages().size()][2];

			int systemIndex = 0;

			Set<Map.Entry<String, String>> langList = getLanguages().entrySet();
			Iterator langIterator = langList.iterator();

			while (langIterator.hasNext()) {
				Object entry = langIterator.next();

				Map.Entry<String, String> entryCast = (Map.Entry<String, String>) entry;

				if (Intrinsics.areEqual(entryCast.getValue(), selectedCode)) {
					// The row already at position 0 is copied into the current row, then row 0 is
					// overwritten with the match. Worked case for code "it", fourth in the table:
					// row 3 gets English, and row 0 gets "Italian (Italiano)" plus the
					// phone_language string on a new line. If the match is already row 0, the copy
					// lands on itself and is then overwritten.
					optionsArray[systemIndex][0] = optionsArray[0][0];
					optionsArray[systemIndex][1] = optionsArray[0][1];

					String key = entryCast.getKey();

					Context context = AppSingleTon.getInstance();
					Context applicationContext;

					String phone_language = context != null && (applicationContext = context.getApplicationContext()) != null
							? applicationContext.getString(R.string.phone_language) : null;

					optionsArray[0][0] = key + '\n' + phone_language;
					optionsArray[0][1] = entryCast.getValue();

					selectedIndex = 0;
				} else {
					optionsArray[systemIndex][0] = entryCast.getKey();
					optionsArray[systemIndex][1] = entryCast.getValue();
				}
				systemIndex++;
			}
			return new kotlin.Pair(selectedIndex, optionsArray);
		}

		private final kotlin.Pair buildOptions(String selectedCode) {

			// Keeps table order and records the row whose code equals selectedCode as the checked
			// index. For "es" that is 8, the last row; an unlisted code leaves -1.
			int selectedIndex = -1;

			String[][] optionsArray = new String[getLanguages().size()][2];

			int systemIndex = 0;

			Set<Map.Entry<String, String>> langList = getLanguages().entrySet();

			Iterator langIterator = langList.iterator();
			while (langIterator.hasNext()) {
				Object entry = langIterator.next();

				Map.Entry<String, String> entryCast = (Map.Entry<String, String>) entry;
				if (Intrinsics.areEqual(entryCast.getValue(), selectedCode)) {
					selectedIndex = systemIndex;
				}

				optionsArray[systemIndex][0] = entryCast.getKey();
				optionsArray[systemIndex][1] = entryCast.getValue();
				systemIndex++;
			}
			return new kotlin.Pair(selectedIndex, optionsArray);

		}

		/**
		 * The app locale code is tried first, then the system code. The name comes from the table,
		 * or from the system display language when the code is not listed.
		 */
		public final String getCurrentLanguageName() {

			String currentLanCode = this.getAppLocaleLanguage();
			if (currentLanCode == null) {
				currentLanCode = this.getSystemLanguageCode();
			}

			String currentLanguage = findLanguageName(currentLanCode);
			if (currentLanguage == null) {
				currentLanguage = this.getSystemLanguageName();
			}
			return currentLanguage;
		}

		/**
		 * A null from getAppLocaleLanguage means the app follows the system, so the system code's
		 * row is moved to the top, labelled as the phone language and checked. Otherwise the table
		 * order is kept and the app locale's row is checked.
		 */
		public final void showLanguageSelector(AppCompatActivity context) {

			Intrinsics.checkNotNullParameter(context, "context");

// 1. Resolve current language code
			String currentCode = this.getAppLocaleLanguage();

//	 2. Build options depending on whether you're following system or not
			kotlin.Pair options = (currentCode == null) ? this.buildOptionsWithSystem(getSystemLanguageCode()) : this.buildOptions(currentCode);

// 3. Get selected index & display strings
			int selectedIndex = ((Number) options.getFirst()).intValue();
			String[][] optionsKeyValueArray = (String[][]) options.getSecond();

			// Only column 0 (the display text) goes to the dialog. Column 1 keeps the code at the
			// same index, so the index the dialog returns maps straight back to a code.
			int arraySize = optionsKeyValueArray.length;
			String[] displayItems = new String[arraySize];

			for (int index = 0; index < arraySize; index++) {
				displayItems[index] = optionsKeyValueArray[index][0];
			}

// 4. Show dialog
			showLanguageDialog(context, selectedIndex, displayItems, new kotlin.jvm.functions.Function1() {
				@Override
				public Object invoke(Object value) {
					onLanguageSelected(((Number) value).intValue());

					return Unit.INSTANCE;
				}

				public final void onLanguageSelected(int index) {
					// The tapped row's code becomes the only per-app locale, set through
					// setApplicationLocales.
					String selectedLanCode = optionsKeyValueArray[index][1];

					androidx.core.os.LocaleListCompat appLocale = androidx.core.os.LocaleListCompat.forLanguageTags(selectedLanCode);
					Intrinsics.checkNotNullExpressionValue(appLocale, "forLanguageTags(selectedLanCode)");
					androidx.appcompat.app.AppCompatDelegate.setApplicationLocales(appLocale);
				}
			});
		}
	
	/**
	 * The flag is written and committed before the dialog opens, so the selector appears only
	 * while the flag is unset, even if the user cancels it.
	 */
	public final void showLanguageOnFirstLaunch(AppCompatActivity context) {
		Intrinsics.checkNotNullParameter(context, "context");
		PrefsManager prefs = PrefsManager.INSTANCE;
		boolean selectorShown = prefs.getBoolean("first_time_language_select", false);
		if (!selectorShown) {
			prefs.putBoolean("first_time_language_select", true);
			prefs.commit();
			showLanguageSelector(context);
		}
	}
}

}
