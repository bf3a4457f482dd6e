/*
 * Activity that builds an identity card copy from two images, front and back, each taken from the
 * camera or the gallery through SelectImageActivity. A tap in onClick records the card side in the
 * side field and then launches the picker with this activity as its ScanResultListener.
 * onImageScanned then places the returned original and scanned URIs into that side's slot and
 * updates the views. The done button runs saveIfComplete, which saves both sides as scan documents
 * under the parent folder, or shows a toast naming the side that is still missing. Callers open it
 * through Companion.start, which passes the folder id as an intent extra.
 */
package com.daltatec.easyscan.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.scan.ScanStorage;

import com.daltatec.easyscan.R;
import com.daltatec.easyscan.activity.IdCardActivity.Companion.Side;
import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.AdRequest;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.listener.ScanResultListener;

/**
 * An activity to create an identity card copy using just gallery and camera as source.
 */
public final class IdCardActivity extends BaseActivity implements View.OnClickListener, ScanResultListener {

    /**
     * Set to the class's simple name in the static initializer.
     */
    private static final String TAG;

    public static final IdCardActivity.Companion Companion;

    /**
     * All view fields stay null until bindViews runs from onCreate. Every later use checks for
     * null and throws Kotlin's uninitialized-property exception rather than failing later with a
     * NullPointerException.
     */
    private ImageView frontImage;
    private ImageView backImage;
    /**
     * The large camera and gallery text prompts are shown until that side has an image. After
     * that, showSelectedImage hides them and shows the small image buttons instead, which the user
     * can tap to pick a new image.
     */
    private TextView cameraTextFront;
    private TextView galleryTextFront;
    private ImageButton cameraButtonFront;
    private ImageButton galleryButtonFront;
    private ImageButton cameraButtonBack;
    private ImageButton galleryButtonBack;
    private TextView cameraTextBack;
    private TextView galleryTextBack;
    private Button doneButton;
    /**
     * Each pair of original and scanned URIs stays null until onImageScanned fills that side, and
     * both are always set together. A later result for the same side overwrites them.
     */
    private Uri frontOriginalUri;
    private Uri frontScannedUri;
    private Uri backOriginalUri;
    private Uri backScannedUri;
    /**
     * Tells showSelectedImage which slot the next scan result fills. onClick sets it before each
     * launch, because both sides use the same request codes, 100 and 101.
     */
    private Side side;
    /**
     * Stays -1 when the intent has no parent_folder_id extra. It is passed unchanged to
     * createScanDocuments.
     */
    private long parentFolderId;

    public IdCardActivity() {
        this.side = Side.FRONT_SIDE;
        this.parentFolderId = -1L;
    }

    /**
     * setContentView has to run before bindViews and loadAdView, because both look up views in
     * that layout. checkNotNull throws if the theme gives the activity no support action bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card);
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        Intrinsics.checkNotNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar = this.getSupportActionBar();
        Intrinsics.checkNotNull(actionBar);
        actionBar.setTitle(R.string.id_card);
        // The key has to match the extra name that Companion.start puts into the intent.
        this.parentFolderId = this.getIntent().getLongExtra("parent_folder_id", -1L);
        this.bindViews();
        this.loadAdView();
    }

    /**
     * Loads a default ad request into the layout's adView. If the layout has no R.id.adView,
     * loadAd is called on null and throws.
     */
    private final void loadAdView() {
        AdView adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = (new AdRequest.Builder()).build();
        Intrinsics.checkNotNullExpressionValue(adRequest, "Builder().build()");
        adView.loadAd(adRequest);
    }

    /**
     * Saves only when both scanned URIs are present. The front side is checked first, so if
     * neither side has an image, only the front-side toast appears. For example, with the front
     * set and the back missing, the user sees msg_scan_back_side_of_id_card and the activity stays
     * open.
     */
    private final void saveIfComplete() {
        int messageRes;
        if (this.frontScannedUri == null) {
            messageRes = R.string.msg_scan_front_side_of_id_card;
            this.showToastRes(messageRes);
        } else if (this.backScannedUri == null) {
            messageRes = R.string.msg_scan_back_side_of_id_card;
            this.showToastRes(messageRes);
        } else {
            // The progress view appears just before saving; the result is RESULT_OK, and the
            // activity then closes.
            this.findViewById(R.id.progress_id_card).setVisibility(View.VISIBLE);
            // These checks pass whenever the scanned URIs are set, because onImageScanned always
            // stores the original and scanned URIs of a side together.
            Intrinsics.checkNotNull(this.frontOriginalUri);
            Intrinsics.checkNotNull(this.frontScannedUri);
            Intrinsics.checkNotNull(this.backOriginalUri);
            Intrinsics.checkNotNull(this.backScannedUri);
            // setResult and finish run directly after this call returns, so the result is sent
            // only once createScanDocuments has returned without throwing.
            ScanStorage.INSTANCE.createScanDocuments(this.getAppDatabase(), this, this.frontOriginalUri,  this.frontScannedUri, this.backOriginalUri,  this.backScannedUri, this.parentFolderId);
            this.setResult(RESULT_OK);
            this.finish();
        }

    }

    /**
     * Called back with the picker's result, because onClick passes this activity as the listener
     * to startWithRequestCode. The work is handed on to showSelectedImage.
     */
    @Override
    public void onImageScanned( Uri originalImageUri,  Uri scannedImageUri) {
        Intrinsics.checkNotNullParameter(originalImageUri, "originalImageUri");
        Intrinsics.checkNotNullParameter(scannedImageUri, "scannedImageUri");
        this.showSelectedImage(originalImageUri, scannedImageUri);
    }

    /**
     * Stores the URIs in the slot chosen by the side field and shows the scanned image in that
     * side's ImageView. It then hides the large text prompts for that side and shows its small
     * camera and gallery buttons.
     */
    private final void showSelectedImage(Uri originalImageUri, Uri scannedImageUri) {
        View view;
        if (IdCardActivity.this.side == Side.FRONT_SIDE) {
            this.frontOriginalUri = originalImageUri;
            this.frontScannedUri = scannedImageUri;
            ImageView imageView = this.frontImage;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mImageFront");
                imageView = null;
            }

            imageView.setImageURI(scannedImageUri);
            view = this.cameraTextFront;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTvCamera1");
                view = null;
            }

            view.setVisibility(View.GONE);
            view = this.galleryTextFront;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTvGallery1");
                view = null;
            }

            view.setVisibility(View.GONE);
            view = this.cameraButtonFront;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBtnSmallCamera1");
                view = null;
            }

            view.setVisibility(View.VISIBLE);
            view = this.galleryButtonFront;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBtnSmallGallery1");
                view = null;
            }
        } else {
            if (this.side != Side.BACK_SIDE) {
                return;
            }

            this.backOriginalUri = originalImageUri;
            this.backScannedUri = scannedImageUri;
            ImageView imageView = this.backImage;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mImageBack");
                imageView = null;
            }

            imageView.setImageURI(scannedImageUri);
            view =  this.cameraTextBack;
            if ( this.cameraTextBack == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTvCamera2");
                view = null;
            }

            view.setVisibility(View.GONE);
            view = this.galleryTextBack;
            if (this.galleryTextBack == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTvGallery2");
                view = null;
            }

            view.setVisibility(View.GONE);
            view = this.cameraButtonBack;
            if (this.cameraButtonBack == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBtnSmallCamera2");
                view = null;
            }

            view.setVisibility(View.VISIBLE);
            view = this.galleryButtonBack;
            if (this.galleryButtonBack == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBtnSmallGallery2");
                view = null;
            }
        }

        // Shows the small gallery button that the branch above picked, either the front one or the
        // back one.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Finds each view in the layout, keeps it in its field and registers this activity as its
     * click listener. Every tap, on a large prompt, a small button or the done button, therefore
     * goes to onClick, which tells them apart by view id.
     */
    private final void bindViews() {
        View view = this.findViewById(R.id.image_front);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.image_front)");
        this.frontImage = (ImageView)view;
        view = this.findViewById(R.id.image_back);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.image_back)");
        this.backImage = (ImageView)view;
        view = this.findViewById(R.id.doneButton);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.doneButton)");
        Button button = (Button)view;
        this.doneButton = button;
        if (this.doneButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBtnDone");
            button = null;
        }

        button.setOnClickListener(this);
        view = this.findViewById(R.id.textView_camera);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.textView_camera)");
        TextView textView = (TextView)view;
        this.cameraTextFront = textView;
        if (this.cameraTextFront == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTvCamera1");
            textView = null;
        }

        textView.setOnClickListener(this);
        view = this.findViewById(R.id.textView_gallery);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.textView_gallery)");
        textView = (TextView)view;
        this.galleryTextFront = textView;
        if (this.galleryTextFront == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTvGallery1");
            textView = null;
        }

        textView.setOnClickListener(this);
        view = this.findViewById(R.id.small_textView_camera);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.small_textView_camera)");
        ImageButton imageButton = (ImageButton)view;
        this.cameraButtonFront = imageButton;
        if (this.cameraButtonFront == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBtnSmallCamera1");
            imageButton = null;
        }

        imageButton.setOnClickListener(this);
        view = this.findViewById(R.id.small_textView_gallery);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.small_textView_gallery)");
        imageButton = (ImageButton)view;
        this.galleryButtonFront = imageButton;
        if (this.galleryButtonFront == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBtnSmallGallery1");
            imageButton = null;
        }

        imageButton.setOnClickListener(this);
        view = this.findViewById(R.id.small_textView_camera2);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.small_textView_camera2)");
        imageButton = (ImageButton)view;
        this.cameraButtonBack = imageButton;
        if (this.cameraButtonBack == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBtnSmallCamera2");
            imageButton = null;
        }

        imageButton.setOnClickListener(this);
        view = this.findViewById(R.id.small_textView_gallery2);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.small_textView_gallery2)");
        imageButton = (ImageButton)view;
        this.galleryButtonBack = imageButton;
        if (this.galleryButtonBack == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBtnSmallGallery2");
            imageButton = null;
        }

        imageButton.setOnClickListener(this);
        view = this.findViewById(R.id.textView_camera2);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.textView_camera2)");
        textView = (TextView)view;
        this.cameraTextBack = textView;
        if (this.cameraTextBack == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTvCamera2");
            textView = null;
        }

        textView.setOnClickListener(this);
        view = this.findViewById(R.id.textView_gallery2);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.textView_gallery2)");
        textView = (TextView)view;
        this.galleryTextBack = textView;
        if (this.galleryTextBack == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTvGallery2");
            textView = null;
        }

        textView.setOnClickListener(this);
    }

    /**
     * Compares the clicked view's id against five targets in a fixed order: front camera, front
     * gallery, back camera, back gallery, done. The large text prompt and the small button of one
     * action share the same result. For example, tapping the small back gallery button sets side
     * to BACK_SIDE and launches the picker with request code 101. Any id that matches none of the
     * five is ignored.
     */
    @Override
    public void onClick( View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        int id = v.getId();
        View view = this.cameraTextFront;
        if (this.cameraTextFront == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTvCamera1");
            view = null;
        }

        boolean isMatch;
        // isMatch becomes true when the id equals either the large text prompt or the small button
        // for the front camera.
        checkCameraFront: {
            if (id != view.getId()) {
                view = this.cameraButtonFront;
                if (this.cameraButtonFront == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBtnSmallCamera1");
                    view = null;
                }

                if (id != view.getId()) {
                    isMatch = false;
                    break checkCameraFront;
                }
            }

            isMatch = true;
        }

        if (isMatch) {
            // side has to be set before SelectImageActivity starts, because showSelectedImage reads
            // it to choose the slot.
            this.side = Side.FRONT_SIDE;
            SelectImageActivity.Companion.startWithRequestCode(this, 100, this);
        } else {
            view = this.galleryTextFront;
            if (this.galleryTextFront == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTvGallery1");
                view = null;
            }

            // The same two-view test as above, run for the front gallery prompt and button.
            checkGalleryFront: {
                if (id != view.getId()) {
                    view = this.galleryButtonFront;
                    if (this.galleryButtonFront == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBtnSmallGallery1");
                        view = null;
                    }

                    if (id != view.getId()) {
                        isMatch = false;
                        break checkGalleryFront;
                    }
                }

                isMatch = true;
            }

            if (isMatch) {
                this.side = Side.FRONT_SIDE;
                SelectImageActivity.Companion.startWithRequestCode(this, 101, this);
            } else {
                view = this.cameraTextBack;
                if (this.cameraTextBack == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTvCamera2");
                    view = null;
                }

                // The same test for the back camera. The request code stays 100, and only the side
                // field separates this action from the front one.
                checkCameraBack: {
                    if (id != view.getId()) {
                        view = this.cameraButtonBack;
                        if (this.cameraButtonBack == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBtnSmallCamera2");
                            view = null;
                        }

                        if (id != view.getId()) {
                            isMatch = false;
                            break checkCameraBack;
                        }
                    }

                    isMatch = true;
                }

                if (isMatch) {
                    this.side = Side.BACK_SIDE;
                    SelectImageActivity.Companion.startWithRequestCode(this, 100, this);
                } else {
                    view = this.galleryTextBack;
                    if (this.galleryTextBack == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mTvGallery2");
                        view = null;
                    }

                    // The same test for the back gallery, which launches the picker with request
                    // code 101 and side set to BACK_SIDE.
                    checkGalleryBack: {
                        if (id != view.getId()) {
                            view = this.galleryButtonBack;
                            if (this.galleryButtonBack == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mBtnSmallGallery2");
                                view = null;
                            }

                            if (id != view.getId()) {
                                isMatch = false;
                                break checkGalleryBack;
                            }
                        }

                        isMatch = true;
                    }

                    if (isMatch) {
                        this.side = Side.BACK_SIDE;
                        SelectImageActivity.Companion.startWithRequestCode(this, 101, this);
                    } else {
                        view = this.doneButton;
                        if (this.doneButton == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBtnDone");
                            view = null;
                        }

                        // The done button is the last target checked, and it only tries to save.
                        if (id == view.getId()) {
                            this.saveIfComplete();
                        }
                    }
                }
            }
        }

    }

    /**
     * The Up arrow finishes the activity without calling setResult, so the caller gets the default
     * RESULT_CANCELED. The item is still passed on to the superclass afterwards.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    static {
        // Creates the Companion and sets TAG once, when the class is loaded.
        Companion = new IdCardActivity.Companion((DefaultConstructorMarker)null);
        String simpleName = IdCardActivity.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "IdCardActivity::class.java.simpleName");
        TAG = simpleName;
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}

        /**
         * Launches with startActivity and adds the folder id under the parent_folder_id key that
         * onCreate reads back.
         */
        public final void start( Context context, long parentFolderId) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = (new Intent(context, IdCardActivity.class)).putExtra("parent_folder_id", parentFolderId);
            Intrinsics.checkNotNullExpressionValue(intent, "Intent(context, IdCardAc\u2026OLDER_ID, parentFolderId)");
            context.startActivity(intent);
        }

        /**
         * Names which card side the next scan result is stored under.
         */
        public enum Side {
            FRONT_SIDE,
            BACK_SIDE
        }
    }
}
