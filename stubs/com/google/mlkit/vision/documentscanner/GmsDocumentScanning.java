// Stand-in for ML Kit's document scanner entry point (a Google Play services device service, not
// served here), written from the app's calls only: getClient(options).
package com.google.mlkit.vision.documentscanner;

public final class GmsDocumentScanning {
    private GmsDocumentScanning() {
    }

    public static GmsDocumentScanner getClient(GmsDocumentScannerOptions options) {
        return new GmsDocumentScanner(options);
    }
}
