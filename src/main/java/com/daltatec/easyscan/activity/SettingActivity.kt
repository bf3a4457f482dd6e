/*
 * Shows the settings screen. onCreate fills in the current language name and links the language
 * row to the language selector and the privacy row to PrivacyActivity. The up arrow in the action
 * bar closes the screen, and start opens it from any Context.
 */
package com.daltatec.easyscan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
// Kotlin reads LanguageHelper.Companion as the nested class; the alias reaches the static field.
import app.files.LanguageHelper.Companion as LanguageHelperCompanion
import com.daltatec.easyscan.R

/**
 * Settings: the app language row (opens the language list) and the privacy policy row.
 */
class SettingActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // The !! throws when the theme gives this activity no action bar, so the screen depends on
        // a theme that has one.
        supportActionBar!!.setTitle(R.string.title_activity_setting)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The language name is set only here, in onCreate, so it shows the language that was
        // current when the screen was created.
        findViewById<TextView>(R.id.tv_current_language).text = LanguageHelperCompanion.getCurrentLanguageName()
        findViewById<View>(R.id.row_language).setOnClickListener {
            LanguageHelperCompanion.showLanguageSelector(this)
        }
        findViewById<View>(R.id.row_privacy).setOnClickListener {
            startActivity(Intent(this, PrivacyActivity::class.java))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow enabled above. Finishing returns to the screen
        // underneath instead of starting a new one.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
