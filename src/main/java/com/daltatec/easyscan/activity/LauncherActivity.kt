/*
 * Runs at every launch to route the user. It makes sure the default folder exists, reads the
 * first-run flag and starts the intro or the main screen. It then finishes so the launcher isn't
 * left on the back stack.
 */
package com.daltatec.easyscan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.files.FileManagerHelper
import app.scan.PrefsManager

/**
 * The manifest's launcher: the intro on first launch (pref "once29" still true), home afterwards.
 */
class LauncherActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before either screen starts, so the folder exists by the time they open.
        FileManagerHelper.companion.createDefaultFolder(this)
        val first = PrefsManager.INSTANCE.getBoolean("once29", true)
        startActivity(Intent(this, if (first) IntroActivity::class.java else MainActivity::class.java))
        finish()
    }
}
