// Stand-in for the device's document scanner screen that ML Kit's scan intent opens (a Google Play
// services device service, not served here): it forwards to the system image picker (several
// images) and returns the picked images as the scanned pages. Cancelling the picker cancels.
package com.google.mlkit.vision.documentscanner;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class DocumentScannerStandInActivity extends Activity {
    static final String EXTRA_PAGE_LIMIT = "page_limit";
    static final String EXTRA_PAGES = "pages";
    private static final int PICK_IMAGES = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(pick, PICK_IMAGES);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Uri> pages = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    pages.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                pages.add(data.getData());
            }
        }
        // Extra picks past the limit are dropped from the end, so 5 picked with a limit of 3
        // returns the first 3; the real scanner stops the user at the limit instead.
        int pageLimit = getIntent().getIntExtra(EXTRA_PAGE_LIMIT, Integer.MAX_VALUE);
        while (pages.size() > pageLimit) {
            pages.remove(pages.size() - 1);
        }
        if (pages.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_PAGES, pages));
        }
        finish();
    }
}
