package app.files;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.c_2;

import app.scan.PrefsManager;
import com.daltatec.easyscan.AppSingleTon;
import com.daltatec.easyscan.R;
import ia.g_2;
import ia.m_2;
import v9.q_2;
import v9.u_2;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import w9.g0_2;

public abstract class LanguageHelper {

	public static final Companion Companion = new Companion(null);
	private static final String TAG = LanguageHelper.class.getSimpleName();
	/**
	 * Keys are the names shown in the dialog. Values are the codes applied as the app locale when
	 * a row is picked.
	 */
	private static final Map<String, String> LANGUAGES = g0_2.i(
			q_2.a("English", "en"),
			q_2.a("Arabic (العربية)", "ar"),
			q_2.a("French (Français)", "fr"),
			q_2.a("Italian (Italiano)", "it"),
			q_2.a("Hindi (हिन्दी)", "hi"),
			q_2.a("Marathi (मराठी)", "mr"),
			q_2.a("Persian (فارسی)", "fa"),
			q_2.a("Portuguese (Português)", "pt"),
			q_2.a("Spanish (Español)", "es")
	);

	public static final Map<String, String> getLanguages() {
		return LANGUAGES;
	}

	public static final class Companion {

		public Companion(g_2 marker) {
			this();
		}

		private Companion() {
		}

		private final void showLanguageDialog(c_2 context, final int selectedLan, String[] arrayOfLanguage, final ha.l_2 callBack) {
			// selectedLan is the checked row; buildOptions and buildOptionsWithSystem return -1
			// when nothing matches.
			Dialog languageDialog = (new androidx.appcompat.app.b_2.a_2(context)).p(R.string.app_language).o(arrayOfLanguage, selectedLan, (dialog, which) ->
			{
				onLanguageItemClick(arrayOfLanguage, selectedLan, callBack, dialog, which);
			}).k(17039360, (android.content.DialogInterface.OnClickListener) null).a();

			WindowManager.LayoutParams params = null;
			m_2.d(languageDialog, "Builder(context)\n       \u2026                .create()");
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

		private static final void onLanguageItemClick(String[] $arrayOfLanguage, int
				$selectedLan, ha.l_2 $callBack, DialogInterface dialog, int which) {
			m_2.e($arrayOfLanguage, "$arrayOfLanguage");
			m_2.e($callBack, "$callBack");
			// The dialog closes on every tap, but tapping the row that is already selected skips
			// the callback, so the locale is not set again.
			dialog.dismiss();
			String selectedLanguage = $arrayOfLanguage[which];

			if ($selectedLan == which) {
				return;
			}
			$callBack.h(which);
		}

		/**
		 * Returns null when no app-specific language is found or reading it fails; callers then
		 * use the system language.
		 */
		private final String getAppLocaleLanguage() {
			try {
				androidx.core.os.k_2 locales = androidx.appcompat.app.h_2.o();
				if (locales.f()) {
					return null;
				}
				Locale locale = locales.d(0);
				return locale != null ? locale.getLanguage() : null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * Looks up the display name whose code equals languageCode; null or unlisted codes match
		 * no entry.
		 */
		private final String findLanguageName(String languageCode) {

			Map<String, String> languages = getLanguages();

			Map<String, String> filteredLanguage = new LinkedHashMap<>();

			for (Map.Entry<String, String> entry : languages.entrySet()) {

				boolean equals = m_2.a(entry.getValue(), languageCode);

				if (equals) {

					filteredLanguage.put(entry.getKey(), entry.getValue());

				}
			}

			return (String) w9.o_2.y((Iterable<String>) filteredLanguage.keySet());

		}

		/**
		 * Reads the first system locale; returns null when there is none or the read throws.
		 */
		private final String getSystemLanguageCode() {
			try {
				Context context = AppSingleTon.Companion.getInstance();
				m_2.b(context);
				androidx.core.os.k_2 locales = androidx.core.app.r_2.c(context.getApplicationContext());
				m_2.d(locales, "getSystemLocales(AppSing…nce!!.applicationContext)");
				Locale locale = locales.d(0);
				return locale != null ? locale.getLanguage() : null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * Fallback when the code is not listed: the platform's own display name, or "English" when
		 * that is missing or the read fails.
		 */
		private final String getSystemLanguageName() {
			try {
				Context context = AppSingleTon.Companion.getInstance();
				m_2.b(context);
				androidx.core.os.k_2 locales = androidx.core.app.r_2.c(context.getApplicationContext());
				m_2.d(locales, "getSystemLocales(AppSing…nce!!.applicationContext)");
				Locale locale = locales.d(0);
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
		private final v9.l_2 buildOptionsWithSystem(String selectedCode) {
			// Stays -1 when the system code is not listed; a match always ends up at index 0.
			int selectedIndex = -1;
			String[][] optionsArray = new String[getLanguages().size()][2];

			int systemIndex = 0;

			Set<Map.Entry<String, String>> langList = getLanguages().entrySet();
			Iterator langIterator = langList.iterator();

			while (langIterator.hasNext()) {
				Object entry = langIterator.next();

				Map.Entry<String, String> entryCast = (Map.Entry<String, String>) entry;

				if (m_2.a(entryCast.getValue(), selectedCode)) {
					// Example with the order English, Arabic, French and system code fr: French
					// moves to slot 0 with the phone-language suffix, English takes French's slot
					// 2, and Arabic stays at 1.
					optionsArray[systemIndex][0] = optionsArray[0][0];
					optionsArray[systemIndex][1] = optionsArray[0][1];

					String key = entryCast.getKey();

					Context context = AppSingleTon.Companion.getInstance();
					Context applicationContext;

					// With no app instance the label ends in the text "null", because a null
					// String is concatenated.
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
			return new v9.l_2(selectedIndex, optionsArray);
		}

		/**
		 * Keeps the map's order; selectedIndex is the matching position, or -1 when nothing
		 * matches.
		 */
		private final v9.l_2 buildOptions(String selectedCode) {

			int selectedIndex = -1;

			String[][] optionsArray = new String[getLanguages().size()][2];

			int systemIndex = 0;

			Set<Map.Entry<String, String>> langList = getLanguages().entrySet();

			Iterator langIterator = langList.iterator();
			while (langIterator.hasNext()) {
				Object entry = langIterator.next();

				Map.Entry<String, String> entryCast = (Map.Entry<String, String>) entry;
				if (m_2.a(entryCast.getValue(), selectedCode)) {
					selectedIndex = systemIndex;
				}

				optionsArray[systemIndex][0] = entryCast.getKey();
				optionsArray[systemIndex][1] = entryCast.getValue();
				systemIndex++;
			}
			return new v9.l_2(selectedIndex, optionsArray);

		}

		/**
		 * The app locale comes first, then the system code; if neither maps to a listed name, the
		 * system's display name is returned.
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

		public final void showLanguageSelector(c_2 context) {

			m_2.e(context, "context");

// 1. Resolve current language code
			String currentCode = this.getAppLocaleLanguage();

//	 2. Build options depending on whether you're following system or not
			v9.l_2 options = (currentCode == null) ? this.buildOptionsWithSystem(getSystemLanguageCode()) : this.buildOptions(currentCode);

// 3. Get selected index & display strings
			int selectedIndex = ((Number) options.c()).intValue();
			String[][] optionsKeyValueArray = (String[][]) options.d();

			int arraySize = optionsKeyValueArray.length;
			String[] displayItems = new String[arraySize];

			// Only the names are shown; indices stay aligned with optionsKeyValueArray so a tapped
			// row maps back to its code.
			for (int index = 0; index < arraySize; index++) {
				displayItems[index] = optionsKeyValueArray[index][0];
			}

// 4. Show dialog
			showLanguageDialog(context, selectedIndex, displayItems, new ha.l_2() {
				@Override
				public Object h(Object value) {
					onLanguageSelected(((Number) value).intValue());

					return u_2.a;
				}

				public final void onLanguageSelected(int index) {
					String selectedLanCode = optionsKeyValueArray[index][1];

					androidx.core.os.k_2 appLocale = androidx.core.os.k_2.c(selectedLanCode);
					m_2.d(appLocale, "forLanguageTags(selectedLanCode)");
					androidx.appcompat.app.h_2.N(appLocale);
				}
			});
		}
	
	public final void showLanguageOnFirstLaunch(c_2 context) {
		m_2.e(context, "context");
		PrefsManager prefs = PrefsManager.INSTANCE;
		// The flag is written and committed before the dialog shows, so the selector appears once
		// even if it is dismissed without a choice.
		boolean firstLaunch = prefs.getBoolean("first_time_language_select", false);
		if (!firstLaunch) {
			prefs.putBoolean("first_time_language_select", true);
			prefs.commit();
			showLanguageSelector(context);
		}
	}
}

}
