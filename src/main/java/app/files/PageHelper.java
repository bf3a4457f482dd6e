/*
 * Lets the user pick a print page size from the platform's MediaSize constants and keeps that
 * choice, with its orientation, so it can be turned into pixel dimensions. The size list is filled
 * only when first needed, and its order is the order of the dialog items, so a tapped index maps
 * straight back to a size. One field holds the current size and is shared by the dialog handler,
 * the getter, the pixel methods and the orientation toggle. The getter fills that field from the
 * saved preference the first time it is read. Picking from the dialog saves the size id and calls
 * the caller back, while toggling orientation changes only the value in memory.
 */
package app.files;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.print.PrintAttributes;
import android.view.Window;
import android.view.WindowManager;

import com.daltatec.easyscan.R;

import app.scan.PrefsManager;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

/**
 * State is kept per instance, so two instances each load the saved size on their own but read and
 * write the same preference key.
 */
public final class PageHelper {

	/**
	 * Empty companion instance that holds no members, so nothing is reached through it.
	 */
	public static final PageHelper.Companion companion = new PageHelper.Companion((DefaultConstructorMarker)null);
	private static final String TAG = PageHelper.class.getSimpleName();
	/**
	 * Raw list of MediaSize values that every reader casts back. It stays empty until addPageSizes
	 * runs, and each caller checks isEmpty first because a second fill would append every size
	 * again.
	 */
	private final List pageList;
	/**
	 * Current size with its orientation. It is null until the getter loads it or the dialog sets
	 * it.
	 */
	private PrintAttributes.MediaSize selectedSize;
	/**
	 * Used only by AlertDialog.Builder, so it must be a context that can show a dialog window.
	 */
	private final Context context;

	// Keeps the current orientation for the chosen size, saves it and reports it to the listener.
	private static final void onPageSizeSelected(PageHelper helper, final Function1 listener, DialogInterface dialogInterface, int which) {
	  // The getter resolves the saved size first when the dialog is shown before anything read it.
	  Intrinsics.checkNotNullParameter(helper, "this$0");
	  Intrinsics.checkNotNullParameter(listener, "$callback");
	  PrintAttributes.MediaSize size = helper.getSelectedPageSize();
	  Intrinsics.checkNotNull(size);
	  // Takes the tapped list entry and gives it the old orientation. For example, a landscape A4
	  // followed by a tap on A3 yields a landscape A3. The list is already filled here, because
	  // the dialog built its items from it.
	  if (size.isPortrait()) {
	     helper.selectedSize = ((PrintAttributes.MediaSize)helper.pageList.get(which)).asPortrait();
	  } else {
	     helper.selectedSize = ((PrintAttributes.MediaSize)helper.pageList.get(which)).asLandscape();
	  }

	  PrefsManager prefs = PrefsManager.INSTANCE;
	  size = helper.selectedSize;
	  Intrinsics.checkNotNull(size);
	  // Only the id string is stored, not the orientation, so a fresh instance reloads the list
	  // entry as it was listed.
	  prefs.putString("print_page_size", size.getId());
	  prefs.commit();
	  size = helper.selectedSize;
	  Intrinsics.checkNotNull(size);
	  // The listener receives the same oriented object that selectedSize now holds.
	  listener.invoke(size);
	}

	public PageHelper(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		this.context = context;
		this.pageList = new ArrayList();
	}

	/**
	 * Appends each platform size constant in a fixed order that becomes the dialog's item order.
	 * Constants inside the Build.VERSION_CODES.S checks exist only from that API level, so older
	 * devices skip them and the indexes of later entries shift down. Indexes are only used within
	 * one dialog's lifetime, so the shift needs no handling.
	 */
	private final void addPageSizes() {
	  int sdkInt = Build.VERSION.SDK_INT;
	  List list = this.pageList;
	  PrintAttributes.MediaSize size;
	  // On S and later the list starts with ANSI_C rather than ISO_A0.
	  if (sdkInt >= Build.VERSION_CODES.S) {
	     size = PrintAttributes.MediaSize.ANSI_C;
	     Intrinsics.checkNotNullExpressionValue(size, "ANSI_C");
	     list.add(size);
	     size = PrintAttributes.MediaSize.ANSI_D;
	     Intrinsics.checkNotNullExpressionValue(size, "ANSI_D");
	     list.add(size);
	     size = PrintAttributes.MediaSize.ANSI_E;
	     Intrinsics.checkNotNullExpressionValue(size, "ANSI_E");
	     list.add(size);
	     size = PrintAttributes.MediaSize.ANSI_F;
	     Intrinsics.checkNotNullExpressionValue(size, "ANSI_F");
	     list.add(size);
	  }

	  size = PrintAttributes.MediaSize.ISO_A0;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_A0");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_A1;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_A1");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_A2;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_A2");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_A3;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_A3");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_A4;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_A4");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_A5;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_A5");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_A6;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_A6");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_A7;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_A7");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_A8;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_A8");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_A9;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_A9");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_A10;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_A10");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_B0;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_B0");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_B1;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_B1");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_B2;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_B2");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_B3;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_B3");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_B4;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_B4");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_B5;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_B5");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_B6;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_B6");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_B7;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_B7");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_B8;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_B8");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_B9;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_B9");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_B10;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_B10");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_C0;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_C0");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_C1;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_C1");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_C2;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_C2");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_C3;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_C3");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_C4;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_C4");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_C5;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_C5");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_C6;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_C6");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_C7;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_C7");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_C8;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_C8");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_C9;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_C9");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ISO_C10;
	  Intrinsics.checkNotNullExpressionValue(size, "ISO_C10");
	  list.add(size);
	  size = PrintAttributes.MediaSize.JIS_B0;
	  Intrinsics.checkNotNullExpressionValue(size, "JIS_B0");
	  list.add(size);
	  size = PrintAttributes.MediaSize.JIS_B1;
	  Intrinsics.checkNotNullExpressionValue(size, "JIS_B1");
	  list.add(size);
	  size = PrintAttributes.MediaSize.JIS_B2;
	  Intrinsics.checkNotNullExpressionValue(size, "JIS_B2");
	  list.add(size);
	  size = PrintAttributes.MediaSize.JIS_B3;
	  Intrinsics.checkNotNullExpressionValue(size, "JIS_B3");
	  list.add(size);
	  size = PrintAttributes.MediaSize.JIS_B4;
	  Intrinsics.checkNotNullExpressionValue(size, "JIS_B4");
	  list.add(size);
	  size = PrintAttributes.MediaSize.JIS_B5;
	  Intrinsics.checkNotNullExpressionValue(size, "JIS_B5");
	  list.add(size);
	  size = PrintAttributes.MediaSize.JIS_B6;
	  Intrinsics.checkNotNullExpressionValue(size, "JIS_B6");
	  list.add(size);
	  size = PrintAttributes.MediaSize.JIS_B7;
	  Intrinsics.checkNotNullExpressionValue(size, "JIS_B7");
	  list.add(size);
	  size = PrintAttributes.MediaSize.JIS_B8;
	  Intrinsics.checkNotNullExpressionValue(size, "JIS_B8");
	  list.add(size);
	  size = PrintAttributes.MediaSize.JIS_B9;
	  Intrinsics.checkNotNullExpressionValue(size, "JIS_B9");
	  list.add(size);
	  size = PrintAttributes.MediaSize.JIS_B10;
	  Intrinsics.checkNotNullExpressionValue(size, "JIS_B10");
	  list.add(size);
	  size = PrintAttributes.MediaSize.JIS_EXEC;
	  Intrinsics.checkNotNullExpressionValue(size, "JIS_EXEC");
	  list.add(size);
	  size = PrintAttributes.MediaSize.JPN_CHOU2;
	  Intrinsics.checkNotNullExpressionValue(size, "JPN_CHOU2");
	  list.add(size);
	  size = PrintAttributes.MediaSize.JPN_CHOU3;
	  Intrinsics.checkNotNullExpressionValue(size, "JPN_CHOU3");
	  list.add(size);
	  size = PrintAttributes.MediaSize.JPN_CHOU4;
	  Intrinsics.checkNotNullExpressionValue(size, "JPN_CHOU4");
	  list.add(size);
	  size = PrintAttributes.MediaSize.JPN_HAGAKI;
	  Intrinsics.checkNotNullExpressionValue(size, "JPN_HAGAKI");
	  list.add(size);
	  size = PrintAttributes.MediaSize.JPN_KAHU;
	  Intrinsics.checkNotNullExpressionValue(size, "JPN_KAHU");
	  list.add(size);
	  size = PrintAttributes.MediaSize.JPN_KAKU2;
	  Intrinsics.checkNotNullExpressionValue(size, "JPN_KAKU2");
	  list.add(size);
	  // On S and later this entry sits between JPN_KAKU2 and JPN_OUFUKU.
	  if (sdkInt >= Build.VERSION_CODES.S) {
	     size = PrintAttributes.MediaSize.JPN_OE_PHOTO_L;
	     Intrinsics.checkNotNullExpressionValue(size, "JPN_OE_PHOTO_L");
	     list.add(size);
	  }

	  size = PrintAttributes.MediaSize.JPN_OUFUKU;
	  Intrinsics.checkNotNullExpressionValue(size, "JPN_OUFUKU");
	  list.add(size);
	  size = PrintAttributes.MediaSize.JPN_YOU4;
	  Intrinsics.checkNotNullExpressionValue(size, "JPN_YOU4");
	  list.add(size);
	  // On S and later the architectural sizes come after JPN_YOU4 and before NA_FOOLSCAP.
	  if (sdkInt >= Build.VERSION_CODES.S) {
	     size = PrintAttributes.MediaSize.NA_ARCH_A;
	     Intrinsics.checkNotNullExpressionValue(size, "NA_ARCH_A");
	     list.add(size);
	     size = PrintAttributes.MediaSize.NA_ARCH_B;
	     Intrinsics.checkNotNullExpressionValue(size, "NA_ARCH_B");
	     list.add(size);
	     size = PrintAttributes.MediaSize.NA_ARCH_C;
	     Intrinsics.checkNotNullExpressionValue(size, "NA_ARCH_C");
	     list.add(size);
	     size = PrintAttributes.MediaSize.NA_ARCH_D;
	     Intrinsics.checkNotNullExpressionValue(size, "NA_ARCH_D");
	     list.add(size);
	     size = PrintAttributes.MediaSize.NA_ARCH_E;
	     Intrinsics.checkNotNullExpressionValue(size, "NA_ARCH_E");
	     list.add(size);
	     size = PrintAttributes.MediaSize.NA_ARCH_E1;
	     Intrinsics.checkNotNullExpressionValue(size, "NA_ARCH_E1");
	     list.add(size);
	  }

	  size = PrintAttributes.MediaSize.NA_FOOLSCAP;
	  Intrinsics.checkNotNullExpressionValue(size, "NA_FOOLSCAP");
	  list.add(size);
	  size = PrintAttributes.MediaSize.NA_GOVT_LETTER;
	  Intrinsics.checkNotNullExpressionValue(size, "NA_GOVT_LETTER");
	  list.add(size);
	  size = PrintAttributes.MediaSize.NA_INDEX_3X5;
	  Intrinsics.checkNotNullExpressionValue(size, "NA_INDEX_3X5");
	  list.add(size);
	  size = PrintAttributes.MediaSize.NA_INDEX_4X6;
	  Intrinsics.checkNotNullExpressionValue(size, "NA_INDEX_4X6");
	  list.add(size);
	  size = PrintAttributes.MediaSize.NA_INDEX_5X8;
	  Intrinsics.checkNotNullExpressionValue(size, "NA_INDEX_5X8");
	  list.add(size);
	  size = PrintAttributes.MediaSize.NA_JUNIOR_LEGAL;
	  Intrinsics.checkNotNullExpressionValue(size, "NA_JUNIOR_LEGAL");
	  list.add(size);
	  size = PrintAttributes.MediaSize.NA_LEDGER;
	  Intrinsics.checkNotNullExpressionValue(size, "NA_LEDGER");
	  list.add(size);
	  size = PrintAttributes.MediaSize.NA_LEGAL;
	  Intrinsics.checkNotNullExpressionValue(size, "NA_LEGAL");
	  list.add(size);
	  size = PrintAttributes.MediaSize.NA_LETTER;
	  Intrinsics.checkNotNullExpressionValue(size, "NA_LETTER");
	  list.add(size);
	  size = PrintAttributes.MediaSize.NA_MONARCH;
	  Intrinsics.checkNotNullExpressionValue(size, "NA_MONARCH");
	  list.add(size);
	  size = PrintAttributes.MediaSize.NA_QUARTO;
	  Intrinsics.checkNotNullExpressionValue(size, "NA_QUARTO");
	  list.add(size);
	  // On S and later these two come between NA_QUARTO and OM_DAI_PA_KAI.
	  if (sdkInt >= Build.VERSION_CODES.S) {
	     size = PrintAttributes.MediaSize.NA_SUPER_B;
	     Intrinsics.checkNotNullExpressionValue(size, "NA_SUPER_B");
	     list.add(size);
	     size = PrintAttributes.MediaSize.NA_TABLOID;
	     Intrinsics.checkNotNullExpressionValue(size, "NA_TABLOID");
	     list.add(size);
	  }

	  size = PrintAttributes.MediaSize.OM_DAI_PA_KAI;
	  Intrinsics.checkNotNullExpressionValue(size, "OM_DAI_PA_KAI");
	  list.add(size);
	  size = PrintAttributes.MediaSize.OM_JUURO_KU_KAI;
	  Intrinsics.checkNotNullExpressionValue(size, "OM_JUURO_KU_KAI");
	  list.add(size);
	  size = PrintAttributes.MediaSize.OM_PA_KAI;
	  Intrinsics.checkNotNullExpressionValue(size, "OM_PA_KAI");
	  list.add(size);
	  size = PrintAttributes.MediaSize.PRC_1;
	  Intrinsics.checkNotNullExpressionValue(size, "PRC_1");
	  list.add(size);
	  size = PrintAttributes.MediaSize.PRC_2;
	  Intrinsics.checkNotNullExpressionValue(size, "PRC_2");
	  list.add(size);
	  size = PrintAttributes.MediaSize.PRC_3;
	  Intrinsics.checkNotNullExpressionValue(size, "PRC_3");
	  list.add(size);
	  size = PrintAttributes.MediaSize.PRC_4;
	  Intrinsics.checkNotNullExpressionValue(size, "PRC_4");
	  list.add(size);
	  size = PrintAttributes.MediaSize.PRC_5;
	  Intrinsics.checkNotNullExpressionValue(size, "PRC_5");
	  list.add(size);
	  size = PrintAttributes.MediaSize.PRC_6;
	  Intrinsics.checkNotNullExpressionValue(size, "PRC_6");
	  list.add(size);
	  size = PrintAttributes.MediaSize.PRC_7;
	  Intrinsics.checkNotNullExpressionValue(size, "PRC_7");
	  list.add(size);
	  size = PrintAttributes.MediaSize.PRC_8;
	  Intrinsics.checkNotNullExpressionValue(size, "PRC_8");
	  list.add(size);
	  size = PrintAttributes.MediaSize.PRC_9;
	  Intrinsics.checkNotNullExpressionValue(size, "PRC_9");
	  list.add(size);
	  size = PrintAttributes.MediaSize.PRC_10;
	  Intrinsics.checkNotNullExpressionValue(size, "PRC_10");
	  list.add(size);
	  size = PrintAttributes.MediaSize.PRC_16K;
	  Intrinsics.checkNotNullExpressionValue(size, "PRC_16K");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ROC_8K;
	  Intrinsics.checkNotNullExpressionValue(size, "ROC_8K");
	  list.add(size);
	  size = PrintAttributes.MediaSize.ROC_16K;
	  Intrinsics.checkNotNullExpressionValue(size, "ROC_16K");
	  list.add(size);
	}

	/**
	 * Fills the list if needed, shows one item per size and passes the picked size to listener
	 * through onPageSizeSelected. Cancelling or dismissing runs no callback, so listener is not
	 * invoked and both the stored and saved size stay as they were.
	 */
	public final void showPageSizeDialog(Function1<? super PrintAttributes.MediaSize, kotlin.Unit> listener) {
		Intrinsics.checkNotNullParameter(listener, "callback");
		if (this.pageList.isEmpty()) {
			this.addPageSizes();
		}

	   // Each item shows the size's id string rather than a label, and item i always matches
	   // pageList entry i.
	   CharSequence[] pageNameList = new String[this.pageList.size()];
	   int index = 0;

	   for(int count = pageNameList.length; index < count; ++index) {
	      String id = ((PrintAttributes.MediaSize)this.pageList.get(index)).getId();
	      Intrinsics.checkNotNullExpressionValue(id, "mPageList[it].id");
	      pageNameList[index] = id;
	   }

	   // The item lambda captures this helper and the listener. The null cancel listener leaves
	   // the button to simply dismiss the dialog.
	   Dialog dialog = (new AlertDialog.Builder(this.context)).setTitle(R.string.choose_print_page_size).setItems(pageNameList, (dialogInterface, which) -> onPageSizeSelected(PageHelper.this, listener, dialogInterface, which)).setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener)null).create();
	   // When the dialog has no window, the fade style is not set but the dialog is still shown.
	   if (dialog.getWindow() != null) {
	      Window window = dialog.getWindow();
	      WindowManager.LayoutParams params;
	      if (window != null) {
	         params = window.getAttributes();
	      } else {
	         params = null;
	      }

	      if (params != null) {
	         // Sets the fade style on the window's layout parameters before show so that opening
	         // and closing use it.
	         params.windowAnimations = R.style.FadeEnterExitAnimation;
	      }
	   }

	   dialog.show();
	}

	/**
	 * Returns the size held in memory, loading it once from the print_page_size preference. The id
	 * "ISO_A4" selects that constant without filling the list, and any other id is searched for in
	 * the list. If a saved id matches no entry, for example an id listed only on S and later being
	 * read on an older device, selectedSize stays null and the checkNotNull below throws
	 * NullPointerException.
	 */
	public final PrintAttributes.MediaSize getSelectedPageSize() {
	  if (this.selectedSize == null) {
	     // The default is A4's own id, so with nothing saved, the literal "ISO_A4" check below is
	     // expected to match and pick ISO_A4.
	     String savedId = PrefsManager.INSTANCE.getString("print_page_size", PrintAttributes.MediaSize.ISO_A4.getId());
	     Intrinsics.checkNotNull(savedId);
	     if (Intrinsics.areEqual(savedId, "ISO_A4")) {
	        this.selectedSize = PrintAttributes.MediaSize.ISO_A4;
	     } else {
	        if (this.pageList.isEmpty()) {
	           this.addPageSizes();
	        }

	        // Returns on the first entry whose id equals the saved one and caches that entry in
	        // selectedSize.
	        for (PrintAttributes.MediaSize size : (List<PrintAttributes.MediaSize>)this.pageList) {
	           if (Intrinsics.areEqual(size.getId(), savedId)) {
	              this.selectedSize = size;
	              Intrinsics.checkNotNull(size);
	              return size;
	           }
	        }
	     }
	  }

	  // Reached when the value was already set or has just been set to ISO_A4.
	  PrintAttributes.MediaSize selected = this.selectedSize;
	  Intrinsics.checkNotNull(selected);
	  return selected;
	}

	// Page height in pixels at 200 dpi (mils are thousandths of an inch).
	public final int getHeightPx() {
	  // Multiplying before dividing keeps the fraction until the final integer division, which
	  // truncates. For example, 11000 mils gives 11000 * 200 = 2200000, and 2200000 / 1000 = 2200
	  // px.
	  return this.getSelectedPageSize().getHeightMils() * 200 / 1000;
	}

	// Page width in pixels at 200 dpi (mils are thousandths of an inch).
	public final int getWidthPx() {
	  // For example, 8507 mils gives 8507 * 200 = 1701400, and 1701400 / 1000 = 1701 px, so the
	  // 0.4 is dropped.
	  return this.getSelectedPageSize().getWidthMils() * 200 / 1000;
	}

	/**
	 * Swaps the current size between portrait and landscape in memory only. Nothing is saved, so a
	 * later instance reloads the saved id without the rotation. A dialog pick made after a toggle
	 * does keep the toggled orientation for the new size.
	 */
	public final void toggleOrientation() {
	  PrintAttributes.MediaSize selectedPageSize = this.getSelectedPageSize();
	  PrintAttributes.MediaSize rotatedSize;
	  if (selectedPageSize.isPortrait()) {
	     rotatedSize = selectedPageSize.asLandscape();
	     Intrinsics.checkNotNullExpressionValue(rotatedSize, "selectedPageSize.asLandscape()");
	  } else {
	     rotatedSize = selectedPageSize.asPortrait();
	     Intrinsics.checkNotNullExpressionValue(rotatedSize, "selectedPageSize.asPortrait()");
	  }
	  this.selectedSize = rotatedSize;
	}

	/**
	 * Holds no members; the marker constructor just calls the private one.
	 */
	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker constructorMarker) {
			this();
		}
	}
}
