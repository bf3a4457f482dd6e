// Stand-in for ML Kit's document scanner client (a Google Play services device service, not served
// here), written from the app's calls only. Its scan intent plays the device scanner's part: it
// opens the system image picker, and the pages it returns are the images the user picked.
package com.google.mlkit.vision.documentscanner;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GmsDocumentScanner {
    private final GmsDocumentScannerOptions options;

    GmsDocumentScanner(GmsDocumentScannerOptions options) {
        this.options = options;
    }

    public Task<IntentSender> getStartScanIntent(Activity activity) {
        Intent intent = new Intent(activity, DocumentScannerStandInActivity.class)
                .putExtra(DocumentScannerStandInActivity.EXTRA_PAGE_LIMIT, options.getPageLimit());
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The task is already complete and never fails, unlike the real client's, which can fail
        // when the scanner is unavailable.
        TaskCompletionSource<IntentSender> source = new TaskCompletionSource<>();
        source.setResult(pendingIntent.getIntentSender());
        return source.getTask();
    }
}
