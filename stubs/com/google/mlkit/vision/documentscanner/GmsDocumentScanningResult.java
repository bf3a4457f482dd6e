// Stand-in for ML Kit's document scan result (a Google Play services device service, not served
// here), written from the app's calls only: fromActivityResultIntent, getPages, Page.getImageUri.
package com.google.mlkit.vision.documentscanner;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class GmsDocumentScanningResult {
    private final List<Page> pages;

    private GmsDocumentScanningResult(List<Page> pages) {
        this.pages = pages;
    }

    /** Null when the intent is not a scanner result. */
    public static GmsDocumentScanningResult fromActivityResultIntent(Intent intent) {
        ArrayList<Uri> uris = intent == null ? null
                : intent.getParcelableArrayListExtra(DocumentScannerStandInActivity.EXTRA_PAGES);
        if (uris == null) {
            return null;
        }
        List<Page> pages = new ArrayList<>();
        for (Uri uri : uris) {
            // Each page's Uri is the picked image itself, not a JPEG written by the scanner as in
            // the real result.
            pages.add(new Page(uri));
        }
        return new GmsDocumentScanningResult(pages);
    }

    public List<Page> getPages() {
        return pages;
    }

    public static class Page {
        private final Uri imageUri;

        private Page(Uri imageUri) {
            this.imageUri = imageUri;
        }

        public Uri getImageUri() {
            return imageUri;
        }
    }
}
