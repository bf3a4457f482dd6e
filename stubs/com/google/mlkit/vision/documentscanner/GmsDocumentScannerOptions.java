// Stand-in for ML Kit's document scanner options (a Google Play services device service, not served
// here), written from the app's calls only: the Builder setters the app calls and RESULT_FORMAT_JPEG.
package com.google.mlkit.vision.documentscanner;

public class GmsDocumentScannerOptions {
    public static final int RESULT_FORMAT_JPEG = 101;

    private final int pageLimit;

    private GmsDocumentScannerOptions(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    int getPageLimit() {
        return pageLimit;
    }

    public static class Builder {
        private int pageLimit = Integer.MAX_VALUE;

        public Builder setGalleryImportAllowed(boolean allowed) {
            return this;
        }

        public Builder setPageLimit(int pageLimit) {
            this.pageLimit = pageLimit;
            return this;
        }

        public Builder setResultFormats(int resultFormat) {
            return this;
        }

        public Builder setScannerMode(int scannerMode) {
            return this;
        }

        public GmsDocumentScannerOptions build() {
            return new GmsDocumentScannerOptions(pageLimit);
        }
    }
}
