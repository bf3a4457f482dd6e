/*
 * Shows a remote policy page in a WebView, with a progress bar visible until the page finishes
 * loading. A load error on the main page shows a toast and closes the screen. The toolbar's Up
 * button also closes it.
 */
package com.daltatec.easyscan.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.daltatec.easyscan.R

class PrivacyActivity : AppCompatActivity() {
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The double-bang throws if the theme supplies no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setContentView(R.layout.activity_privacy)
        val webview = findViewById<WebView>(R.id.webView)
        webview.loadUrl("https://policy.example/privacy-policy/")
        progressBar = findViewById(R.id.progressBar)
        // Stays visible until onPageFinished hides it. If the main-frame error path runs first,
        // the activity closes instead.
        progressBar.visibility = View.VISIBLE
        webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                progressBar.visibility = View.GONE
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // This overload is called for errors on any resource the page requests. Only an
                // error on the page itself hides the view, shows a toast and closes the screen.
                super.onReceivedError(view, request, error)
                if (!request.isForMainFrame) return
                view.visibility = View.GONE
                Toast.makeText(this@PrivacyActivity, "Connection Error!", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Up only finishes the activity. super still gets the item, and its result is returned.
        if (itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
