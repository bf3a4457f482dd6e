/*
 * Reports whether the Play services package is installed by asking the package manager for it; the
 * lookup throws for a missing package, and that becomes false.
 */
package app.scan

import android.content.Context
import android.content.pm.PackageManager

/**
 * The quick scanner is a Google Play services service, so it is offered only where Play services
 * is installed.
 */
object QuickScanSupport {
    fun isAvailable(context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo("com.google.android.gms", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
