/*
 * Stores scanned pages on disk and records them as Document rows. The public create methods decode
 * images from content URIs through loadBitmap. saveDocument then writes original, result and
 * thumbnail JPEGs under one generated name in three app-private folders, and insertDocument adds a
 * row placed after the folder's highest position. updateDocumentSize rewrites the result and
 * thumbnail files of an existing document. The static initializer reads the app name from the
 * application singleton, so that singleton must be ready before this class is first used; the name
 * also roots every directory.
 */
package app.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.daltatec.easyscan.AppSingleTon;
import com.daltatec.easyscan.R;
import com.daltatec.easyscan.db.AppDatabase;
import com.squareup.picasso.Picasso;

import app.storage.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

/**
 * Holds no per-instance state; the only shared state is the static app name and the two date
 * formats, reached through INSTANCE.
 */
public final class ScanStorage {
    public static final ScanStorage INSTANCE = new ScanStorage();

    /**
     * Loaded once from the app_name string; it names the subfolder used under the files, cache and
     * public Pictures directories.
     */
    private static final String appName;

    /**
     * Stamp stored as a document's date: day-month-year, then a 12-hour clock with an AM/PM
     * marker, in the locale current at class load.
     */
    private static SimpleDateFormat dateFormat;
    /**
     * Sortable stamp down to milliseconds with a 24-hour clock. Names made in the same millisecond
     * are equal, so the later files would overwrite the earlier ones.
     */
    private static SimpleDateFormat fileNameFormat;

    static {
        // If the application singleton is null here, the initializer throws and the whole class
        // stays unusable for the life of the process.
        Context context = AppSingleTon.getInstance();
        Intrinsics.checkNotNull(context);
        appName = context.getString(R.string.app_name);
        dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm aa", Locale.getDefault());
        fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault());
    }

    private ScanStorage() {}

    /**
     * Decodes the image behind uri into a Bitmap, with ImageDecoder on API 29 and later and the
     * MediaStore helper before that. A decode IOException is logged and passed on unchecked.
     */
    private final Bitmap loadBitmap(Context context, Uri uri, boolean deleteAfterUse) {
        Bitmap bitmap;
        if (Build.VERSION.SDK_INT >= 29) {
            ImageDecoder.Source source = ImageDecoder.createSource(context.getContentResolver(), uri);
            Intrinsics.checkNotNullExpressionValue(source, "createSource(context.contentResolver, uri)");

            ImageDecoder.OnHeaderDecodedListener listener = (decoder, info, imageSource) -> {
                Intrinsics.checkNotNullParameter(decoder, "decoder");
                Intrinsics.checkNotNullParameter(info, "info");
                Intrinsics.checkNotNullParameter(imageSource, "source");
                // ImageDecoder returns immutable bitmaps by default; asking for a mutable one lets
                // callers draw on or change the result.
                decoder.setMutableRequired(true);
            };

            try {
                bitmap = ImageDecoder.decodeBitmap(source, listener);
                Intrinsics.checkNotNullExpressionValue(bitmap, "decodeBitmap(source, listener)");

            } catch (IOException e) {
                e.printStackTrace();
                // sneakyThrow always throws; writing throw here only tells the compiler the branch
                // ends, so bitmap counts as assigned below.
                throw sneakyThrow(e);
            }

        } else {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(
                        context.getContentResolver(),
                        uri
                );
                Intrinsics.checkNotNullExpressionValue(bitmap, "getBitmap(\n             …er, uri\n                )");

            } catch (IOException e) {
                e.printStackTrace();
                throw sneakyThrow(e);
            }
        }

        // Every caller in this class passes false. When it is true, a failed delete is only logged
        // and the decoded bitmap is still returned.
        if (deleteAfterUse) {
            try {
                context.getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Returns the name and the original, result and thumbnail paths in that order; insertDocument
     * reads them by index. A write failure is logged and passed on, so no row is inserted for it.
     */
    private final String[] saveScanFiles(Bitmap origBitmap, Bitmap resultBitmap) {
        // original directory
        File origDir = getOriginalDir();
        File resultDir = getScannedDir();
        // thumbnails directory
        File thumbnailDir = getThumbDir();
        if (!origDir.exists())
            origDir.mkdirs();
        if (!resultDir.exists())
            resultDir.mkdirs();
        if (!thumbnailDir.exists())
            thumbnailDir.mkdirs();

        // create new image
        String fileName = "Scan_" + createFileName() + ".jpg";
        // The same file name in all three folders is what ties the three images of one scan
        // together.
        File origImageFile = new File(origDir, fileName);
        File resultImageFile = new File(resultDir, fileName);
        File thumbnailFile = new File(thumbnailDir, fileName);

        // save original bitmap

        try (FileOutputStream fOut = new FileOutputStream(origImageFile)) {
            // Quality 90 JPEG; the original and result keep their full resolution, and only the
            // thumbnail is downscaled.
            origBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();

        } catch (Exception e) {
            e.printStackTrace();
            throw sneakyThrow(e);
        }

        // save result bitmap

        try (FileOutputStream fOut = new FileOutputStream(resultImageFile)) {
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();

        } catch (Exception e) {
            e.printStackTrace();
            throw sneakyThrow(e);
        }

        // save thumbnail bitmap

        try (FileOutputStream fOut = new FileOutputStream(thumbnailFile)) {

            // With isWidth false this takes the plain scaleBitmap path, which sets the longer side
            // to 256 and keeps the ratio. For example, 1240x1754 becomes 180x256, since
            // 1240*(256/1754) is about 180.98 and is truncated. Images smaller than 256 are
            // enlarged.
            Bitmap thumb = BitmapScaler.INSTANCE.scaleBitmapWithMode(resultBitmap, 256, false);
            Intrinsics.checkNotNull(thumb);

            thumb.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();

        } catch (Exception e) {
            e.printStackTrace();
            throw sneakyThrow(e);
        }

        // return the file name and the saved file paths
        return new String[]{
                fileName,
                origImageFile.getAbsolutePath(),
                resultImageFile.getAbsolutePath(),
                thumbnailFile.getAbsolutePath()
        };
    }

    /**
     * Rewrites an existing document's result and thumbnail JPEGs from resultBitmap and keeps their
     * file names. Picasso's cache entries for both old paths are dropped first, so images shown
     * later are decoded again instead of coming from memory.
     */
    private final void replaceScanFiles(Bitmap resultBitmap, String resultPath, String thumbnailPath) {
        File resultDir = getScannedDir();
        File thumbnailDir = getThumbDir();
        if (!resultDir.exists())
            resultDir.mkdirs();
        if (!thumbnailDir.exists())
            thumbnailDir.mkdirs();

        // get existing files
        File resultImageFile = new File(resultPath);
        File thumbnailFile = new File(thumbnailPath);

        Picasso.get().invalidate(resultImageFile);
        Picasso.get().invalidate(thumbnailFile);

        // create new image files
        resultImageFile = new File(resultDir, resultImageFile.getName());
        // Only the names of the stored paths are kept, and the folder is rebuilt from appName, so
        // a stored path always resolves into the current scanned and thumb folders.
        thumbnailFile = new File(thumbnailDir, thumbnailFile.getName());

        // The new images are written beside the old ones, which they replace once both are written.
        File newResultFile = new File(resultDir, resultImageFile.getName() + ".tmp");
        File newThumbnailFile = new File(thumbnailDir, thumbnailFile.getName() + ".tmp");

        // save result bitmap

        try (FileOutputStream fOut = new FileOutputStream(newResultFile)) {
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();

        } catch (Exception e) {
            e.printStackTrace();
            throw sneakyThrow(e);
        }

        // save thumbnail bitmap

        try (FileOutputStream fOut = new FileOutputStream(newThumbnailFile)) {

            // This is the same 256-pixel longer-side thumbnail that saveScanFiles makes, so
            // replaced and new documents match.
            Bitmap thumb = BitmapScaler.INSTANCE.scaleBitmapWithMode(resultBitmap, 256, false);
            Intrinsics.checkNotNull(thumb);

            thumb.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();

        } catch (Exception e) {
            e.printStackTrace();
            throw sneakyThrow(e);
        }

        // delete old files
        resultImageFile.delete();
        thumbnailFile.delete();
        // The old file is deleted before the rename, since File.renameTo does not reliably replace
        // an existing target on every platform.
        newResultFile.renameTo(resultImageFile);
        newThumbnailFile.renameTo(thumbnailFile);
    }

    /**
     * Reverses formatSize. It takes the number before the first space and multiplies it by the
     * unit, e.g. "1.5 MB" gives 1.5*1024*1024 = 1572864.0. The unit checks are case-sensitive and
     * tried in order. Any other text, or a number that fails to parse, is passed on as an
     * unchecked exception.
     */
    private final double parseSizeBytes(String size) {
        try {
            double fileSizeInBytes;

            if (StringsKt.contains(size, "bytes", false)) {
                fileSizeInBytes = Double.parseDouble(StringsKt.split(size, new String[]{" "}, false, 0).get(0));
            } else if (StringsKt.contains(size, "KB", false)) {
                fileSizeInBytes = Double.parseDouble(StringsKt.split(size, new String[]{" "}, false, 0).get(0)) * 1024;
            } else if (StringsKt.contains(size, "MB", false)) {
                fileSizeInBytes = Double.parseDouble(StringsKt.split(size, new String[]{" "}, false, 0).get(0)) * 1024 * 1024;
            } else throw new Exception("Unknown String");

            return fileSizeInBytes;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private final String createFileName() {
        Date dt = new Date();
        return fileNameFormat.format(dt);
    }

    /**
     * Measures the file at filePath now, so the value reflects what saveScanFiles has just
     * written.
     */
    private final String formatFilePathSize(String filePath) {
        File file = new File(filePath);

        return formatFileSize(file);
    }

    // insert the new scan document into the database and return it
    private final Document insertDocument(String[] filePaths, long folderId, AppDatabase appDatabase, String resolution) {
        // The size comes from the result file (index 2) only, so a document's size leaves out its
        // original and thumbnail.
        String size = formatFilePathSize(filePaths[2]);

        Document document;

        // The new document goes after the folder's current highest position; for example, a
        // maximum of 4 gives order 5.
        int docOrder = appDatabase.documentDao().getMaxPosition(folderId) + 1;

        document = new Document(
                0L,
                filePaths[0],       // file name
                formatDate(),   // date
                false,
                null,
                folderId,           // folder id
                filePaths[1],       // Original file path
                filePaths[2],       // Result file path
                filePaths[3],       // Thumbnail file path
                size,               // file size
                resolution,         // resolution
                docOrder,             // document order within the folder
                false
        );

        // The row is read back by the id the insert returns, so the caller gets the values as
        // stored rather than the object built above.
        long itemId = appDatabase.documentDao().insertDocument(document);

        return appDatabase.documentDao().getDocument(itemId);
    }

    // save file images and insert the new scan document into the database and return it
    private final Document saveDocument(Bitmap origBitmap, Bitmap resultBitmap, long folderId, AppDatabase appDatabase) {
        // Resolution is the result bitmap's size as width x height, e.g. "1240 x 1754"; the
        // original's size is not recorded.
        String resolution = resultBitmap.getWidth() + " x " + resultBitmap.getHeight();

        // save new scan files
        String[] filePaths = saveScanFiles(origBitmap, resultBitmap);

        // Files are written before the row is inserted, so a failed write leaves no row behind.
        return insertDocument(filePaths, folderId, appDatabase, resolution);
    }

    /**
     * Deletes the tmps folder under cache/appName with all of its contents. The app folder is
     * created if it is absent, and a missing tmps folder makes this a no-op.
     */
    public final void clearTempFiles() {
        Context context = AppSingleTon.getInstance();
        Intrinsics.checkNotNull(context);
        File dir = context.getCacheDir();
        File dir2 = new File(dir, appName);
        dir2.mkdir();
        File tmpDir = new File(dir2, "tmps");

        if (tmpDir.exists()) {
            kotlin.io.FilesKt.deleteRecursively(tmpDir);
        }
    }

    public final String formatDate() {
        Date dt = new Date();
        return dateFormat.format(dt);
    }

    /**
     * Sums each document's stored size string through parseSizeBytes, then formats the total the
     * way formatSize does. An empty array gives "0.0 bytes", and one unparseable size makes the
     * whole call throw.
     */
    public final String formatTotalSize(Document[] documentList) {
        Intrinsics.checkNotNullParameter(documentList, "documentList");
        double totalSize = 0.0;

        for (Document document : documentList) {
            totalSize += parseSizeBytes(document.getSize());
        }

        String unit = " bytes";

        // The test is strictly greater, so exactly 1024 stays "1024.0 bytes".
        if (totalSize > 1024) {
            totalSize /= 1024;
            unit = " KB";
        }

        if (totalSize > 1024) {
            totalSize /= 1024;
            unit = " MB";
        }

        double d = 100;
        // Truncates to two decimals rather than rounding. For example, 1536000 bytes becomes 1500
        // KB, then 1.46484375 MB, then "1.46 MB".
        return (totalSize = Math.floor(totalSize * d) / d) + unit;
    }

    /**
     * Divides at most twice, so anything above 1024 MB is still shown in MB; 3 GiB gives "3072.0
     * MB". The output always matches one of the three units parseSizeBytes accepts.
     */
    public final String formatSize(long sizeInBytes) {
        double size = sizeInBytes;
        String unit = " bytes";

        if (size > 1024) {
            size /= 1024;
            unit = " KB";
        }

        if (size > 1024) {
            size /= 1024;
            unit = " MB";
        }

        double d = 100;
        return (size = Math.floor(size * d) / d) + unit;
    }

    public final String formatFileSize(File file) {
        Intrinsics.checkNotNullParameter(file, "file");

        // File.length() returns 0 for a missing file, so such a file shows as "0.0 bytes".
        long length = file.length();

        return formatSize(length);
    }

    /**
     * Creates, if needed, and returns the app-named folder inside the shared Pictures directory.
     */
    public final File getPicturesDir() {
        File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File externalDir2 = new File(externalDir, appName);
        externalDir2.mkdirs();

        return externalDir2;
    }

    /**
     * This and the next two getters rebuild appName/<sub> under internal files storage and create
     * it on every call, so callers can write into the result at once.
     */
    public final File getOriginalDir() {
        Context context = AppSingleTon.getInstance();
        Intrinsics.checkNotNull(context);
        File dir = context.getFilesDir();
        File dir2 = new File(dir, appName);
        dir2.mkdirs();
        File origDir = new File(dir2, "original");
        origDir.mkdirs();
        return origDir;
    }

    public final File getScannedDir() {
        Context context = AppSingleTon.getInstance();
        Intrinsics.checkNotNull(context);
        File dir = context.getFilesDir();
        File dir2 = new File(dir, appName);
        dir2.mkdirs();
        File resultDir = new File(dir2, "scanned");
        resultDir.mkdirs();
        return resultDir;
    }

    public final File getThumbDir() {
        Context context = AppSingleTon.getInstance();
        Intrinsics.checkNotNull(context);
        File dir = context.getFilesDir();
        File dir2 = new File(dir, appName);
        dir2.mkdirs();
        File thumbDir = new File(dir2, "thumb");
        thumbDir.mkdirs();
        return thumbDir;
    }

    /**
     * Lives under the cache directory, which the system may clear; clearTempFiles removes this
     * same folder.
     */
    public final File getTmpDir() {
        Context context = AppSingleTon.getInstance();
        Intrinsics.checkNotNull(context);
        File dir = context.getCacheDir();
        File dir2 = new File(dir, appName);
        dir2.mkdirs();
        File tmpDir = new File(dir2, "tmps");
        tmpDir.mkdirs();
        return tmpDir;
    }

    // save the front and back scans as documents, plus one page that combines both
    public final List createScanDocuments(AppDatabase appDatabase, Context context, Uri originalFrontUri, Uri scannedFrontUri, Uri originalBackUri, Uri scannedBackUri, long folderId) {
        Intrinsics.checkNotNullParameter(appDatabase, "appDatabase");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(originalFrontUri, "originalFrontUri");
        Intrinsics.checkNotNullParameter(scannedFrontUri, "scannedFrontUri");
        Intrinsics.checkNotNullParameter(originalBackUri, "originalBackUri");
        Intrinsics.checkNotNullParameter(scannedBackUri, "scannedBackUri");

        // Holds the front, the back and then the combined page, in that order, and each entry is
        // already inserted in the database.
        List documents = new ArrayList();

        Bitmap origResultBitmap = loadBitmap(context, originalFrontUri, false);
        Bitmap resultBitmap = loadBitmap(context, scannedFrontUri, false);

        Bitmap origResultBitmap2 = loadBitmap(context, originalBackUri, false);
        Bitmap resultBitmap2 = loadBitmap(context, scannedBackUri, false);

        // Front and back are saved before the combined page is built, so a failure later still
        // leaves both of them stored.
        Document document = saveDocument(origResultBitmap, resultBitmap, folderId, appDatabase);

        Document document2 = saveDocument(origResultBitmap2, resultBitmap2, folderId, appDatabase);

        documents.add(document);
        documents.add(document2);

        int res1Width = resultBitmap.getWidth();
        int res1Height = resultBitmap.getHeight();

        int res2Width = resultBitmap2.getWidth();
        int res2Height = resultBitmap2.getHeight();

        // White canvas, 2480 by 3508 pixels; the front goes in the top half and the back in the
        // bottom half.
        Bitmap endBitmap = Bitmap.createBitmap(2480, 3508, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(endBitmap);
        canvas.drawColor(Color.WHITE);

        // Each page is scaled to half the canvas width, and its height follows its aspect ratio;
        // for example, 1000x1400 becomes 1240x1736.
        int newWidth = 1240;

        int scale1Height = (int) (res1Height * ((float) newWidth / res1Width));
        // With filter false, scaling uses nearest-neighbour sampling rather than bilinear.
        Bitmap bitmap1 = Bitmap.createScaledBitmap(resultBitmap, newWidth, scale1Height, false);
        Intrinsics.checkNotNullExpressionValue(bitmap1, "createScaledBitmap(\n    …, scale1, false\n        )");

        int scale2Height = (int) (res2Height * ((float) newWidth / res2Width));
        Bitmap bitmap2 = Bitmap.createScaledBitmap(resultBitmap2, newWidth, scale2Height, false);
        Intrinsics.checkNotNullExpressionValue(bitmap2, "createScaledBitmap(\n    …, scale2, false\n        )");

        Bitmap copy1 = bitmap1.copy(Bitmap.Config.ARGB_8888, true);
        Intrinsics.checkNotNullExpressionValue(copy1, "bitmap1.copy(Bitmap.Config.ARGB_8888, true)");

        Bitmap copy2 = bitmap2.copy(Bitmap.Config.ARGB_8888, true);
        Intrinsics.checkNotNullExpressionValue(copy2, "bitmap2.copy(Bitmap.Config.ARGB_8888, true)");

        float widthToSet = 620.0F;
        // Left edge 620 is (2480-1240)/2, which centres each page across. The tops come from 877
        // and 2631, the middles of the top and bottom halves (3508/4 and 3*3508/4): a 1736-high
        // page starts at 877-868=9. A page taller than 1754 spills out of its half.
        canvas.drawBitmap(copy1, widthToSet, 877 - scale1Height / 2, null);
        canvas.drawBitmap(copy2, widthToSet, 2631 - scale2Height / 2, null);

        // The combined page is saved as both original and result; the copy gives the original its
        // own bitmap, separate from the result.
        Bitmap origEndBitmap = endBitmap.copy(endBitmap.getConfig(), endBitmap.isMutable());

        Bitmap endBitmap2 = origEndBitmap;
        Intrinsics.checkNotNullExpressionValue(endBitmap2, "origResultBitmap");

        Document document3 = saveDocument(endBitmap2, endBitmap, folderId, appDatabase);

        documents.add(document3);

        return documents;
    }

    // save a single scan as a new document
    public final Document createScanDocument(AppDatabase appDatabase, Context context, Uri originalImageUri, Uri scannedImageUri, long folderId) {
        Intrinsics.checkNotNullParameter(appDatabase, "appDatabase");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(originalImageUri, "originalImageUri");
        Intrinsics.checkNotNullParameter(scannedImageUri, "scannedImageUri");

        // Both images are decoded fully before anything is written, so a decode failure leaves no
        // files and no row.
        Bitmap origBitmap = loadBitmap(context, originalImageUri, false);
        Bitmap resultBitmap = loadBitmap(context, scannedImageUri, false);

        Document document = saveDocument(origBitmap, resultBitmap, folderId, appDatabase);

        return document;
    }

    public final void updateDocumentSize(Document document, Context context, Uri uri) {
        Intrinsics.checkNotNullParameter(document, "document");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(uri, "uri");

        // Only this one image is decoded; the original file of the document is left as it was.
        Bitmap resultBitmap = loadBitmap(context, uri, false);
        String resolution = resultBitmap.getWidth() + " x " + resultBitmap.getHeight();

        // Sets the resolution on the passed object only; this method makes no database call, and
        // the size string keeps its old value.
        document.setResolution(resolution);

        // save new scan files
        replaceScanFiles(resultBitmap, document.getScannedImagePath(), document.getThumbPath());
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown
        // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
