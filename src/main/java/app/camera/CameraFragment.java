/*
 * Shows a CameraX preview and saves JPEG photos into the shared MediaStore images collection, then
 * hands the saved URI back as a fragment result under "requestKey". Flash mode and lens facing are
 * stored in PrefsManager under "camerax_flash" and "camerax_face". Each change writes the
 * preference, commits it and calls startCamera, which rebinds a Preview and a new ImageCapture
 * built from those stored values. onViewCreated must run first, because it looks up the views that
 * bindUseCases and the click handlers use. Binding waits for the camera provider and then runs on
 * the main executor, so imageCapture stays null until it finishes and takePhoto does nothing
 * before then.
 */
package app.camera;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentKt;

import com.daltatec.easyscan.R;

import app.scan.PrefsManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

import com.google.common.util.concurrent.ListenableFuture;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;

public final class CameraFragment
extends Fragment
implements View.OnClickListener {
    /**
     * Static holder whose newInstance creates the fragment with no arguments.
     */
    public static final Companion Companion = new Companion();
    private static final String TAG = CameraFragment.class.getSimpleName();
    private ImageView btnClick;
    private ImageView btnFlash;
    private ImageView btnSwitchCamera;
    private View backOfButton;
    /**
     * Replaced on every bindUseCases call. It is null until the first binding runs, which makes
     * takePhoto return early.
     */
    private ImageCapture imageCapture;
    private PreviewView previewView;
    private View layoutFlash;

    private final void toggleFlash() {
        // Cycles the stored flash mode 0 -> 1 -> 2 -> 0
        int newFlashMode;
        switch (this.getFlashMode()) {
            case ImageCapture.FLASH_MODE_AUTO: {
                newFlashMode = ImageCapture.FLASH_MODE_ON;
                break;
            }
            case ImageCapture.FLASH_MODE_ON: {
                newFlashMode = ImageCapture.FLASH_MODE_OFF;
                break;
            }
            default: {
                newFlashMode = ImageCapture.FLASH_MODE_AUTO;
            }
        }
        // The mode is committed before startCamera, so bindUseCases reads it through getFlashMode
        // when it builds the new ImageCapture. The icon is changed there, not here.
        PrefsManager.INSTANCE.putInt("camerax_flash", newFlashMode);
        PrefsManager.INSTANCE.commit();
        View view = this.btnFlash;
        float f = view.getHeight();
        ImageView imageView = this.btnFlash;
        // Slides the button up from one full height below its place to a tenth of its height. For
        // a 48 px button it moves from 48 to 4.8 over 100 ms and stays 4.8 px low.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "translationY", new float[]{1.0f * f, f * 0.1f});
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(100L);
        animator.start();
        this.startCamera();
    }

    private final int getFlashMode() {
        // With nothing stored this gives FLASH_MODE_OFF, so the first toggle hits toggleFlash's
        // default branch and moves to auto.
        return PrefsManager.INSTANCE.getInt("camerax_flash", ImageCapture.FLASH_MODE_OFF);
    }

    private final CameraSelector getCameraSelector() {
        // Only the exact string "back" selects CameraSelector.DEFAULT_BACK_CAMERA. Any other stored value, including "front",
        // gives CameraSelector.DEFAULT_FRONT_CAMERA.
        CameraSelector cameraSelector = "back".equals(PrefsManager.INSTANCE.getString("camerax_face", "back")) ? CameraSelector.DEFAULT_BACK_CAMERA : CameraSelector.DEFAULT_FRONT_CAMERA;
        return cameraSelector;
    }

    private final void startCamera() {
        ListenableFuture cameraProviderFuture = ProcessCameraProvider.getInstance(this.requireContext());
        // The listener runs on the main thread once the provider future completes, and it reads
        // the fragment's view fields as they are at that moment.
        cameraProviderFuture.addListener(() -> bindUseCases(cameraProviderFuture, this), ContextCompat.getMainExecutor(this.requireContext()));
    }

    private static final void bindUseCases(ListenableFuture cameraProviderFuture, CameraFragment fragment) {
        Object object;
        try {
            // get() is called only after the future is done, so it does not block. A failure is
            // rethrown unchecked through sneakyThrow and leaves this listener.
            object = cameraProviderFuture.get();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
        ProcessCameraProvider cameraProvider = (ProcessCameraProvider) object;
        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(fragment.previewView.getSurfaceProvider());
        // A fresh ImageCapture is built on every bind so the stored flash mode takes effect. It
        // targets 16:9 and favours latency over quality.
        fragment.imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).setTargetAspectRatio(AspectRatio.RATIO_16_9).setFlashMode(fragment.getFlashMode()).build();
        CameraSelector cameraSelector = fragment.getCameraSelector();
        try {
            // unbindAll releases the use cases bound for the previous lens or flash setting before
            // the new pair is bound to the fragment's lifecycle.
            cameraProvider.unbindAll();
            Camera camera = cameraProvider.bindToLifecycle(fragment, cameraSelector, preview, fragment.imageCapture);
            // The flash icon and its frame are refreshed and shown only when this check passes.
            // Otherwise layoutFlash is hidden, as for a lens without a flash unit.
            if (camera.getCameraInfo().hasFlashUnit()) {
                fragment.updateFlashIcon();
                View view = fragment.layoutFlash;
                view.setVisibility(View.VISIBLE);
            } else {
                fragment.layoutFlash.setVisibility(View.GONE);
            }
        }
        catch (Exception exc) {
            // Binding failures are only logged. imageCapture already holds the new, unbound
            // instance built above.
            Log.e(TAG, "Use case binding failed: " + exc.getMessage());
        }
    }

    private final void switchCamera() {
        // The stored value is flipped from the current selector: front writes "back", anything
        // else writes "front". For example, stored "front" gives DEFAULT_FRONT_CAMERA, so "back"
        // is written.
        PrefsManager.INSTANCE.putString("camerax_face", this.getCameraSelector().equals(CameraSelector.DEFAULT_FRONT_CAMERA) ? "back" : "front");
        PrefsManager.INSTANCE.commit();
        this.startCamera();
        ImageView imageView = this.btnSwitchCamera;
        // The button collapses horizontally over 150 ms. The listener is added just after start,
        // while the animation is still running, so onAnimationEnd still fires and widens the
        // button back over another 150 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "scaleX", new float[]{1.0f, 0.0f});
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(150L);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ImageView switchButton = CameraFragment.this.btnSwitchCamera;
                ObjectAnimator scaleBack = ObjectAnimator.ofFloat(switchButton, "scaleX", new float[]{0.0f, 1.0f});
                scaleBack.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleBack.setDuration(150L);
                scaleBack.start();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
    }

    private final void takePhoto() {
        ImageCapture imageCapture = this.imageCapture;
        if (imageCapture == null) {
            return;
        }
        // Millisecond precision gives quick successive shots different display names. The default
        // locale decides how the digits are written.
        String format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault()).format(System.currentTimeMillis());
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", format);
        contentValues.put("mime_type", "image/jpeg");
        // relative_path is set only above API 28, where MediaStore accepts it. On older versions
        // the collection's default location is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
        }
        ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(this.requireContext().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues).build();
        imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this.requireContext()), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(ImageCapture.OutputFileResults output) {
                Uri imageUri = output.getSavedUri();
                String string = "Photo capture succeeded: " + output.getSavedUri();
                // The URI is delivered under result key "requestKey" with bundle key "image_uri".
                // A result listener registered for that key receives it.
                FragmentKt.setFragmentResult(CameraFragment.this, "requestKey", BundleKt.bundleOf(kotlin.TuplesKt.to("image_uri", imageUri)));
                Log.d(TAG, string);
            }

            @Override
            public void onError(ImageCaptureException exc) {
                // Failures are only logged, and the shutter and its background stay at the 1.2
                // scale set in onClick.
                Log.e(TAG, "Photo capture failed: " + exc.getMessage());
            }
        });
    }

    private final void updateFlashIcon() {
        int n;
        ImageView imageView;
        // A stored value other than the three known modes leaves the current icon unchanged.
        switch (this.getFlashMode()) {
            case ImageCapture.FLASH_MODE_AUTO: {
                imageView = this.btnFlash;
                n = R.drawable.ic_flash_auto_black_24dp;
                break;
            }
            case ImageCapture.FLASH_MODE_ON: {
                imageView = this.btnFlash;
                n = R.drawable.ic_flash_on_black_24dp;
                break;
            }
            case ImageCapture.FLASH_MODE_OFF: {
                imageView = this.btnFlash;
                n = R.drawable.ic_flash_off_black_24dp;
                break;
            }
            default: {
                return;
            }
        }
        imageView.setImageResource(n);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View child = view.findViewById(R.id.preview_view_camera_fragment);
        this.previewView = (PreviewView)child;
        child = view.findViewById(R.id.frame_flash_camera_fragment);
        this.layoutFlash = child;
        child = view.findViewById(R.id.flash_image_camera_fragment);
        this.btnFlash = (ImageView)child;
        ImageView imageView = this.btnFlash;
        imageView.setOnClickListener(this);
        child = view.findViewById(R.id.lens_facing_camera_fragment);
        this.btnSwitchCamera = (ImageView)child;
        imageView = this.btnSwitchCamera;
        imageView.setOnClickListener(this);
        child = view.findViewById(R.id.primary_click_background_camera_fragment);
        this.backOfButton = child;
        child = view.findViewById(R.id.btn_primary_click_camera_fragment);
        this.btnClick = (ImageView)child;
        imageView = this.btnClick;
        imageView.setOnClickListener(this);
        // The camera is started last, after previewView and layoutFlash are assigned, because
        // bindUseCases uses both.
        this.startCamera();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clicks are dispatched by view id, and ids of other views are ignored.
        if (id != R.id.btn_primary_click_camera_fragment) {
            if (id != R.id.flash_image_camera_fragment) {
                if (id == R.id.lens_facing_camera_fragment) {
                    this.switchCamera();
                }
            } else {
                this.toggleFlash();
            }
        } else {
            // The background is shown, and it grows with the shutter to 1.2x over 300 ms. Nothing
            // in this class scales them back or hides the background.
            View view2 = this.backOfButton;
            view2.setVisibility(View.VISIBLE);
            view2 = this.backOfButton;
            view2.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
            view2 = this.btnClick;
            view2.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
            this.takePhoto();
        }
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is, checked or not.
        // The RuntimeException return type lets callers write throw sneakyThrow(...), which the
        // compiler accepts as ending the method.
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public final CameraFragment newInstance() {
            return new CameraFragment();
        }
    }

}
