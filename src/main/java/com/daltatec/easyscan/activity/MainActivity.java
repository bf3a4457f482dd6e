/*
 * Hosts the main document screen and keeps a stack of folder fragments, starting with Home, with a
 * matching stack of display names that feeds the breadcrumb text. Folders are pushed by
 * openFolder, either at startup or when the view model publishes base data, and popped when the
 * view model publishes a selected folder. Every capture path saves its images into the top folder,
 * then opens the image list for that folder: camera, gallery, shared images, ID card and the ML
 * Kit quick scanner. Back from a visible Home shows a cached exit dialog, and an update banner
 * appears when Play reports an immediate update.
 */
package com.daltatec.easyscan.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelLazy;

import app.listener.ScanResultListener;

import app.camera.FolderFragment;

import com.daltatec.easyscan.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanner;
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult;

import app.files.FileManagerHelper;
import app.files.FolderViewModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import app.scan.QuickScanSupport;

import app.storage.BaseData;
import app.storage.Folder;

public final class MainActivity extends BaseActivity implements View.OnClickListener, ScanResultListener {
    public static final Companion Companion = new Companion();
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Created on the first getValue call and scoped to this activity's view model store, so the
     * fragments and this activity can share one FolderViewModel.
     */
    private final Lazy viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(FolderViewModel.class),
            new ViewModelStoreProvider(this), new DefaultFactoryProvider(this),
            new CreationExtrasProvider(null, this));

    private TextView mTvFolderNav;
    private AlertDialog exitDialog;
    /**
     * Display names, kept in step with folders: openFolder adds to both and the selected-folder
     * observer removes from both, so the breadcrumb matches the fragment stack.
     */
    private final List folderNames = new ArrayList();
    /**
     * Stack of open folder fragments; the last entry is the current folder, and onCreate pushes
     * Home before anything reads it.
     */
    private final List folders = new ArrayList();
    private final ActivityResultLauncher<IntentSenderRequest> scanLauncher;

    public MainActivity() {
        // The launcher is registered in the constructor because result launchers must be
        // registered before the activity is started.
        this.scanLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                result -> onScanResult(this, result));
    }

    /**
     * Saves every returned page into the current folder and then opens that folder's image list.
     * Each page URI is passed as both the original and the scanned image, since the scanner
     * returns only the finished page.
     */
    private static final void onScanResult(final MainActivity activity, final ActivityResult result) {
        // Cancelled or failed scans are ignored.
        if (result.getResultCode() == RESULT_OK) {
            GmsDocumentScanningResult scanResult = GmsDocumentScanningResult.fromActivityResultIntent(result.getData());
            if (scanResult != null) {
                List<GmsDocumentScanningResult.Page> pages = scanResult.getPages();
                if (pages != null) {
                    FolderFragment folder = activity.getCurrentFolder();
                    for (GmsDocumentScanningResult.Page page : pages) {
                        Uri imageUri = page.getImageUri();
                        folder.saveScannedImage(imageUri, imageUri);
                    }
                    ImageListActivity.Launcher.start(activity, folder.getFolderId(), folder.getFolderName());
                }
            }
        }
    }

    private final void handleSharedImage() {
        // String.valueOf turns a missing action into the text "null", so the comparison below
        // never sees a null action.
        String action = String.valueOf(getIntent().getAction());
        String type = getIntent().getType();
        if (Intrinsics.areEqual("android.intent.action.SEND", action) && type != null) {
            // The prefix match is case-sensitive, so a type such as "image/png" passes and
            // "IMAGE/PNG" does not.
            if (StringsKt.startsWith(type, "image/", false)) {
                // API 33 and later use the typed getParcelableExtra; older releases use the
                // untyped call with a cast.
                Uri imageUri = Build.VERSION.SDK_INT >= 33 ? getIntent().getParcelableExtra("android.intent.extra.STREAM", Uri.class) : (Uri) getIntent().getParcelableExtra("android.intent.extra.STREAM");
                if (imageUri != null) {
                    // Request code 102 marks a shared image, unlike the 100 and 101 used by the
                    // camera and media buttons; this activity gets the result through
                    // onImageScanned.
                    SelectImageActivity.Companion.start(this, 102, imageUri, this);
                }
            }
        }
    }

    private final void checkForUpdate() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // The banner is shown only when an update is available and Play allows the immediate
            // flow, which is the only type the button starts.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                final View updateView = findViewById(R.id.update_main);
                updateView.setVisibility(View.VISIBLE);

                findViewById(R.id.btn_update_main).setOnClickListener(btn -> {
                    // The banner is hidden before the flow starts so it is not left on screen.
                    updateView.setVisibility(View.GONE);
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, 2001);
                    } catch (IntentSender.SendIntentException e) {
                        // The checked SendIntentException is rethrown unchecked, so a failure here
                        // ends in a crash rather than being ignored.
                        throw new RuntimeException(e);
                    }
                });
            }
        });
    }

    private final FolderViewModel getViewModel() {
        return (FolderViewModel) this.viewModel.getValue();
    }

    private final void observeViewModel() {
        final LiveData baseDataLiveData = this.getViewModel().getBaseData();

        // Each base-data emission pushes a new folder and turns the action bar's home slot into an
        // up arrow, since the user is now below Home.
        baseDataLiveData.observe(this, new FunctionObserver((Function1<BaseData, Unit>) baseData -> {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            openFolder(baseData.getId(), baseData.getName());
            return Unit.INSTANCE;
        }));

        final LiveData selectedFolder = this.getViewModel().getSelectedFolder();

        // Pops the given folder from both stacks. The name is removed by equality, so with
        // duplicate names the first matching entry goes. When only Home is left, the app name and
        // the home icon come back.
        selectedFolder.observe(this, new FunctionObserver((Function1<FolderFragment, Unit>) folder -> {
            folders.remove(folder);
            folderNames.remove(folder.getTag());
            final ActionBar backButton = getSupportActionBar();
            if (backButton != null) {
                backButton.setTitle(getCurrentFolder().getTag());
            }
            updateNavTitle();
            if (folders.size() == 1) {
                backButton.setTitle(R.string.app_name);
                backButton.setDisplayShowHomeEnabled(true);
                backButton.setDisplayHomeAsUpEnabled(false);
            }
            return Unit.INSTANCE;
        }));
    }

    private final void initViews() {
        mTvFolderNav = (TextView) this.findViewById(R.id.tv_folder_nav_main);

        mTvFolderNav.setMovementMethod(new ScrollingMovementMethod());
        this.findViewById(R.id.cameraButton).setOnClickListener(this);
        this.findViewById(R.id.mediaButton).setOnClickListener(this);
        this.findViewById(R.id.IdCardButton).setOnClickListener(this);
        // The quick scan button is shown and wired only when available; otherwise it keeps its
        // layout state.
        if (QuickScanSupport.INSTANCE.isAvailable(this)) {
            View quickScanButton = this.findViewById(R.id.btn_quick_scan);
            if (quickScanButton != null) {
                quickScanButton.setVisibility(View.VISIBLE);
                quickScanButton.setOnClickListener(this);
            }
        }
    }

    private final void loadAd() {
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        Intrinsics.checkNotNullExpressionValue(adRequest, "Builder().build()");
        adView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // The Home fragment is tagged "Home" by openFolder at startup; checkNotNull throws if it
        // is absent. If a subfolder is showing, the default back action pops the fragment back
        // stack.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("Home");
        Intrinsics.checkNotNull(fragment);
        if (!fragment.isVisible()) {
            super.onBackPressed();
            return;
        }
        // The dialog and its ad are built only on the first back press from Home and reused
        // afterwards.
        if (this.exitDialog == null) {
            View view = this.getLayoutInflater().inflate(R.layout.app_exit_dialog_layout, null);
            AdView adView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            Intrinsics.checkNotNullExpressionValue(adRequest, "Builder().build()");
            adView.loadAd(adRequest);

            exitDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setPositiveButton(R.string.exit, (dialog, which) -> onExitConfirmed(MainActivity.this, dialog, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();

            AlertDialog mainDialog = exitDialog;
            Intrinsics.checkNotNull(mainDialog);

            if (mainDialog.getWindow() != null) {
                Dialog dialog = exitDialog;
                Intrinsics.checkNotNull(dialog);

                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = null;
                if (window != null) {
                    params = window.getAttributes();
                }
                if (params != null) {
                    // The fade animation is set on the window attributes before the first show, so
                    // it applies to every later show.
                    params.windowAnimations = R.style.FadeEnterExitAnimation;
                }
            }
        }

        Dialog dialog2 = exitDialog;
        if (dialog2 != null) {
            dialog2.show();
        }
    }

    private static final void onExitConfirmed(final MainActivity activity, final DialogInterface dialog, final int which) {
        activity.finish();
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        switch (view.getId()) {
            case R.id.IdCardButton -> {
                IdCardActivity.Companion.start(this, this.getCurrentFolder().getFolderId());
            }
            case R.id.btn_quick_scan -> {
                // Up to 100 pages, JPEG only, with gallery import allowed; the result goes back
                // through scanLauncher to onScanResult.
                GmsDocumentScannerOptions options = new GmsDocumentScannerOptions.Builder()
                        .setGalleryImportAllowed(true)
                        .setPageLimit(100)
                        .setResultFormats(GmsDocumentScannerOptions.RESULT_FORMAT_JPEG)
                        .setScannerMode(1)
                        .build();
                GmsDocumentScanner client = GmsDocumentScanning.getClient(options);
                Intrinsics.checkNotNullExpressionValue(client, "getClient(options)");
                client.getStartScanIntent(this)
                        .addOnSuccessListener(intentSender -> scanLauncher.launch(new IntentSenderRequest.Builder(intentSender).build()))
                        .addOnFailureListener(e -> Toast.makeText(this, "Some Error", Toast.LENGTH_SHORT).show());
            }
            case R.id.cameraButton -> {
                // Request codes 100 and 101 tell SelectImageActivity which button started it;
                // results come back to onImageScanned.
                SelectImageActivity.Companion.startWithRequestCode(view.getContext(), 100, this);
            }
            case R.id.mediaButton -> {
                SelectImageActivity.Companion.startWithRequestCode(view.getContext(), 101, this);
            }
            default -> {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActionBar backButton = getSupportActionBar();
        Intrinsics.checkNotNull(backButton);
        backButton.setHomeAsUpIndicator(R.drawable.home_icon);
        ActionBar homeButton = getSupportActionBar();
        Intrinsics.checkNotNull(homeButton);
        homeButton.setDisplayShowHomeEnabled(true);
        // initViews must run before openFolder because openFolder calls updateNavTitle, which
        // writes to mTvFolderNav.
        initViews();
        observeViewModel();
        loadAd();
        // An empty builder installs a VM policy with no checks enabled, replacing any policy set
        // earlier.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        FirebaseAnalytics.getInstance(this);
        // The id -1 marks Home: it is placed without a back stack entry, so back presses stop
        // there.
        openFolder(-1L, "Home");
        // Runs after Home is open, so a shared image has a current folder to save into.
        handleSharedImage();
        showGuide();
        checkForUpdate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Create PDF, home and how-to-use do not return inside the switch, so they also reach the
        // superclass handler at the end.
        switch (item.getItemId()) {
            case R.id.action_create_pdf -> {
                getCurrentFolder().exportToPdf();
            }
            case R.id.action_trash -> {
                TrashActivity.Companion.start(this);
                return true;
            }
            case android.R.id.home -> {
                onBackPressed();
            }
            case R.id.action_how_to_use -> {
                String[] stringArray = getResources().getStringArray(R.array.main_guide_msg);
                // A limit of -1 joins every guide message, separated by blank lines, with no
                // truncation.
                String message = ArraysKt.joinToString(stringArray, "\n\n", "", "", -1, "...", null);
                showGuideDialog(TAG, message);
            }
            case R.id.action_favourite -> {
                FavouriteActivity.Companion.start(this);
                return true;
            }
            case R.id.action_settings -> {
                SettingActivity.Companion.start(this);
                return true;
            }
            case R.id.action_create_new_folder -> {
                // The new folder is created inside the current folder, and its listing is told
                // about the result through onDataChanged.
                FileManagerHelper.companion.showCreateFolderDialog(this, getCurrentFolder().getFolderId(), (Function1<Folder, Unit>) newFolder -> {
                    MainActivity.this.getCurrentFolder().onDataChanged(newFolder);
                    return Unit.INSTANCE;
                });
                return true;
            }
            default -> {
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onImageScanned(Uri originalImageUri, Uri scannedImageUri) {
        Intrinsics.checkNotNullParameter(originalImageUri, "originalImageUri");
        Intrinsics.checkNotNullParameter(scannedImageUri, "scannedImageUri");
        final FolderFragment folder = getCurrentFolder();
        folder.saveScannedImage(originalImageUri, scannedImageUri);
        ImageListActivity.Launcher.start(this, folder.getFolderId(), folder.getFolderName());
    }

    private final FolderFragment getCurrentFolder() {
        // CollectionsKt.last throws NoSuchElementException on an empty list; folders is never
        // empty after onCreate pushes Home.
        return (FolderFragment) CollectionsKt.last(this.folders);
    }

    private final void openFolder(long folderId, String folderName) {
        // The folder name becomes the fragment tag and the back stack entry name, which is how
        // onBackPressed finds Home by the tag "Home".
        FolderFragment newFolder = FolderFragment.Companion.newInstance(folderId, folderName);
        folders.add(newFolder);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // For Home this title is replaced right after by the app name.
            actionBar.setTitle(folderName);
        }

        ActionBar backButton;
        FragmentTransaction transaction;
        if (folderId == -1L) {
            List names = folderNames;
            // Home shows the localized nav_home text in the breadcrumb instead of the passed name.
            names.add(getString(R.string.nav_home));
            backButton = getSupportActionBar();
            if (backButton != null) {
                backButton.setTitle(getString(R.string.app_name));
            }
            transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_main, newFolder, folderName);
        } else {
            List names = folderNames;
            names.add(folderName);
            // Subfolders slide in and out and join the back stack, so the default back action
            // returns to the parent folder.
            transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.fragment_container_main, newFolder, folderName).addToBackStack(folderName);
        }
        transaction.commit();
        updateNavTitle();
    }

    private final void showGuide() {
        // Each step has its own showOnce key, TAG plus 1 to 4, so each hint appears only once and
        // is not shown again after that.
        showcase.ShowCaseView showCase1 = new showcase.ShowCaseView.Builder(this)
                .focusOn(findViewById(R.id.cameraButton))
                .backgroundColor(R.color.colorPrimaryDark)
                .showOnce(TAG + "1")
                .typeface(Typeface.DEFAULT)
                .focusShape(showcase.ShapeType.ROUNDED_RECTANGLE)
                .title(getString(R.string.main_show_case_guide_1))
                .build();
        showcase.ShowCaseView showCase2 = new showcase.ShowCaseView.Builder(this)
                .focusOn(findViewById(R.id.mediaButton))
                .backgroundColor(R.color.colorPrimary)
                .showOnce(TAG + "2")
                .typeface(Typeface.DEFAULT)
                .focusShape(showcase.ShapeType.ROUNDED_RECTANGLE)
                .title(getString(R.string.main_show_case_guide_2))
                .build();
        showcase.ShowCaseView showCase3 = new showcase.ShowCaseView.Builder(this)
                .focusOn(findViewById(R.id.IdCardButton))
                .backgroundColor(R.color.colorPrimary)
                .showOnce(TAG + "3")
                .typeface(Typeface.DEFAULT)
                .focusShape(showcase.ShapeType.ROUNDED_RECTANGLE)
                .title(getString(R.string.main_show_case_guide_3))
                .build();

        showcase.ShowCaseView showCase4 = null;
        if (QuickScanSupport.INSTANCE.isAvailable(this)) {
            // The fourth hint exists only when quick scan is available, matching whether initViews
            // showed that button.
            showCase4 = new showcase.ShowCaseView.Builder(this)
                    .focusOn(findViewById(R.id.btn_quick_scan))
                    .backgroundColor(R.color.colorPrimary)
                    .showOnce(TAG + "4")
                    .typeface(Typeface.DEFAULT)
                    .focusShape(showcase.ShapeType.ROUNDED_RECTANGLE)
                    .title(getString(R.string.main_show_case_guide_4))
                    .build();
        }
        // The hints run in button order: camera, media, ID card, then quick scan if it was built.
        showcase.ShowCaseSequence showCaseSequence = new showcase.ShowCaseSequence().add(showCase1).add(showCase2).add(showCase3);
        if (showCase4 != null) {
            showCaseSequence.add(showCase4);
        }
        showCaseSequence.show();
    }

    private final void updateNavTitle() {
        // Right-to-left layouts list the folder path in reverse order
        if (this.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            // With names Home, Docs and Bills and separator S, this gives "Home S Docs S Bills";
            // the other branch gives "Bills S Docs S Home".
            mTvFolderNav.setText(CollectionsKt.joinToString(folderNames, getString(R.string.nav_separator), "", "", -1, "...", null));
        } else {
            mTvFolderNav.setText(CollectionsKt.joinToString(CollectionsKt.reversed(folderNames), getString(R.string.nav_separator), "", "", -1, "...", null));
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
