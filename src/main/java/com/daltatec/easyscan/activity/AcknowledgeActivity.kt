/*
 * Shows a confirmation screen after a document is saved, shared or printed, filling a thumbnail, a
 * status line and up to five title/value rows from intent extras that the companion start method
 * packs. onCreate reads the extras first, then binds the views, fills them, requests a banner and
 * an interstitial ad, and posts a circular reveal of the arc view. The reveal schedules the
 * interstitial four seconds later; it appears only if loading has finished by then, and the
 * reference is cleared after showing so it is used once. The buttons close the screen, open a
 * rating dialog, or share a text about the app.
 */
package com.daltatec.easyscan.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewAnimationUtils
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.scan.ScanStorage
import com.daltatec.easyscan.R
import com.google.android.gms.ads.AdView
import com.squareup.picasso.Picasso
import com.codemybrainsout.ratingdialog.RatingDialog
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.io.File

class AcknowledgeActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var mName: String
    private lateinit var mOutputPath: String
    private lateinit var mThumbPath: String
    private var mNoOfImages: Int = 0
    private lateinit var mSize: String
    private var mFileType: String? = null
    /**
     * Chooses the status text and row set in populateViews; any value other than SAVE or SHARE
     * takes the print branch.
     */
    private lateinit var mActionType: PDFCreateActivity.Companion.ActionType

    private lateinit var mImageThumb: ImageView
    private lateinit var mTVSuccessAcknowledge: TextView
    /**
     * Both arrays have five slots matching the layout rows, and index i of each array forms one
     * row (title, value).
     */
    private val mRowTextViews1 = arrayOfNulls<TextView>(5)
    private val mRowTextViews2 = arrayOfNulls<TextView>(5)

    /**
     * Null while loading, after a failed load, and after the ad has been shown once.
     */
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * The reveal grows from radius 0 at the view centre to the distance to a corner, e.g. a
     * 200x100 view gives centre (100, 50) and a final radius of about 111.8, covering the whole
     * view. It needs measured sizes, so onCreate calls it through post.
     */
    private fun revealView(view: View, viewCheck: View) {
        try {
            view.visibility = View.INVISIBLE
            val cx = view.width / 2
            val cy = view.height / 2
            val finalRadius = Math.hypot(cx.toDouble(), cy.toDouble()).toFloat()
            val anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0f, finalRadius)
            view.visibility = View.VISIBLE
            anim.duration = 1000
            anim.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Show the interstitial once the reveal animation has had time to play
        Handler(Looper.getMainLooper()).postDelayed({ showInterstitialAd() }, 4000)
    }

    private fun initViews() {
        mImageThumb = findViewById(R.id.img_thumb_acknowledge)
        // Clips the image drawing to the view outline, so the thumbnail follows the shape of its
        // background.
        mImageThumb.clipToOutline = true

        mTVSuccessAcknowledge = findViewById(R.id.tv_success_acknowledge)
        mRowTextViews1[0] = findViewById(R.id.tv_row_1_1_acknowledge)
        mRowTextViews1[1] = findViewById(R.id.tv_row_2_1_acknowledge)
        mRowTextViews1[2] = findViewById(R.id.tv_row_3_1_acknowledge)
        mRowTextViews1[3] = findViewById(R.id.tv_row_4_1_acknowledge)
        mRowTextViews1[4] = findViewById(R.id.tv_row_5_1_acknowledge)
        mRowTextViews2[0] = findViewById(R.id.tv_row_1_2_acknowledge)
        mRowTextViews2[1] = findViewById(R.id.tv_row_2_2_acknowledge)
        mRowTextViews2[2] = findViewById(R.id.tv_row_3_2_acknowledge)
        mRowTextViews2[3] = findViewById(R.id.tv_row_4_2_acknowledge)
        mRowTextViews2[4] = findViewById(R.id.tv_row_5_2_acknowledge)

        findViewById<View>(R.id.btn_done_acknowledge).setOnClickListener(View.OnClickListener { view -> finish() })

        findViewById<View>(R.id.share_ack).setOnClickListener(this)
        findViewById<View>(R.id.rate_ack).setOnClickListener(this)
    }

    private fun loadBannerAd() {
        val mAdview = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdview.loadAd(adRequest)

    }

    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()

        val adUnitId = getString(R.string.acknowledge_activity_interstitial_ad_unit_id)

        // Loading is asynchronous; the callback either stores the ad for showInterstitialAd or
        // clears the field.
        InterstitialAd.load(this, adUnitId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                this@AcknowledgeActivity.mInterstitialAd = interstitialAd
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                this@AcknowledgeActivity.mInterstitialAd = null
            }
        })
    }

    private fun readIntentExtras() {
        // Launching without extras throws here. Missing strings default to empty, which
        // populateViews reads as "hide this row"; a missing image count defaults to 1, and
        // file_type stays null if absent.
        val extras = intent.extras!!
        mName = extras.getString("name", "")
        mOutputPath = extras.getString("output_path", "")
        mNoOfImages = extras.getInt("no_of_images", 1)
        mThumbPath = extras.getString("thumb", "")
        mSize = extras.getString("size", "")

        mFileType = extras.getString("file_type")
        // API 33 and higher use the typed overload; older versions fall back to the cast.
        mActionType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            extras.getSerializable("action_type", PDFCreateActivity.Companion.ActionType::class.java)!!
        } else {
            extras.getSerializable("action_type") as PDFCreateActivity.Companion.ActionType
        }
    }

    private fun populateViews() {
        val requestCreator = Picasso.get().load(File(mThumbPath))
        requestCreator.into(mImageThumb)

        val statusText: String
        val rowTitlesArray: Array<Int>
        val rowTextsArray: Array<String>

        when (mActionType) {
            PDFCreateActivity.Companion.ActionType.SAVE -> {
                statusText = getString(R.string.doc_save_in_gallery)
                rowTitlesArray = arrayOf(R.string.file_name, R.string.path, R.string.images, R.string.saved_time, R.string.size)
                // Row values line up index by index with the titles above, so both arrays must
                // keep the same order and length.
                rowTextsArray = arrayOf(mName, mOutputPath, getString(R.string.no_of_images_saved,  mNoOfImages), ScanStorage.INSTANCE.formatDate(), mSize)
            }
            PDFCreateActivity.Companion.ActionType.SHARE -> {
                statusText = getString(R.string.doc_shared_successfully)
                rowTitlesArray = arrayOf(R.string.file_name, R.string.images, R.string.file_type, R.string.shared_time, R.string.size)
                // The share branch requires file_type; a null value throws here.
                rowTextsArray = arrayOf(mName, getString(R.string.no_of_images_shared,  mNoOfImages), mFileType!!, ScanStorage.INSTANCE.formatDate(), mSize)
            }
            else -> {
                statusText = getString(R.string.doc_printed_successfully)
                // The print case has only four rows, so the fifth pair of views keeps its layout
                // content.
                rowTitlesArray = arrayOf(R.string.file_name, R.string.images, R.string.print_time, R.string.size)
                rowTextsArray = arrayOf(mName, getString(R.string.no_of_images,  mNoOfImages), ScanStorage.INSTANCE.formatDate(), mSize)
            }
        }

        mTVSuccessAcknowledge.text = statusText


        // The loop runs over the titles of the chosen case only. An empty value hides both views
        // of its row, e.g. an empty output path in SAVE hides row index 1, and its title is never
        // set.
        for (i in rowTitlesArray.indices) {
            if (rowTextsArray[i].isEmpty()) {
                mRowTextViews1[i]?.visibility = View.GONE
                mRowTextViews2[i]?.visibility = View.GONE
            } else {
                mRowTextViews1[i]?.text = getString(rowTitlesArray[i])
                mRowTextViews2[i]?.text = rowTextsArray[i]
            }
        }
    }

    private fun showInterstitialAd() {
        if (mInterstitialAd != null) {
            // Setting the field to null after show means a later delayed call does nothing.
            mInterstitialAd!!.show(this)
            mInterstitialAd = null
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.rate_ack) {
            // onThresholdCleared opens the store page when the rating reaches the threshold of 4;
            // the feedback form path only shows a thank-you toast.
            RatingDialog.Builder(this).threshold(4).onRatingBarFormSubmit {
                Toast.makeText(this, R.string.thanks_for_submitting_feedback, Toast.LENGTH_SHORT).show()
            }.onThresholdCleared { _, _, _ ->
                val url = "http://play.google.com/store/apps/details?id=$packageName"
                // setPackage sends the view intent to the Play Store app rather than a browser.
                val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)).setPackage("com.android.vending")
                startActivity(intent)
            }.build().show()
        } else if (view.id == R.id.share_ack) {
            val textShare = getString(R.string.app_share_body)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            shareIntent.putExtra(Intent.EXTRA_TEXT, textShare)
            // A chooser lets the user pick the target app each time.
            startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.share_using)))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Flags are set before super.onCreate and setContentView, letting the window lay out
        // beyond the screen decorations.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_acknowledge)

        // Requires a theme with an action bar; it is hidden at once.
        val actionBar = supportActionBar!!
        actionBar.hide()

        // Order matters: populateViews uses the lateinit fields set by readIntentExtras and the
        // views bound by initViews.
        readIntentExtras()
        initViews()
        populateViews()
        loadBannerAd()
        loadInterstitialAd()

        val arcView = findViewById<View>(R.id.arc_acknowledge)
        val imgView = findViewById<View>(R.id.img_acknowledge)

        // post waits until the arc view has been laid out, so revealView sees a nonzero width and
        // height.
        arcView.post { revealView(arcView, imgView) }
    }

    companion object {

        /**
         * Every argument goes into a named extra that readIntentExtras reads back; the action enum
         * travels as a Serializable.
         */
        fun start(context: android.content.Context, name: String, outputPath: String, noOfImages: Int,
                  thumb: String, size: String, fileType: String, action: PDFCreateActivity.Companion.ActionType) {
            val intent = Intent(context, AcknowledgeActivity::class.java)
                .putExtra("name", name)
                .putExtra("output_path", outputPath)
                .putExtra("no_of_images", noOfImages)
                .putExtra("thumb", thumb)
                .putExtra("size", size)
                .putExtra("file_type", fileType)
                .putExtra("action_type", action)
            context.startActivity(intent)
        }

        private val TAG = AcknowledgeActivity::class.java.simpleName
    }
}
