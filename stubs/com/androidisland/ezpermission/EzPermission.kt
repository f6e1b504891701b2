/*
 * Already granted sets skip the dialog and call back at once; otherwise each request registers a
 * launcher under its own key and drops it when the answer comes.
 */
package com.androidisland.ezpermission

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Replacement of the EzPermission library, which is not served: reads each permission's state, asks
 * the user through the activity for those not granted, then calls back with the granted, denied and
 * permanently denied sets.
 */
object EzPermission {

    private var requests = 0

    fun with(context: Context) = Request(context)

    class Request(private val context: Context) {

        private var permissions: Set<String> = emptySet()

        fun permissions(permissions: Collection<String>) = apply { this.permissions = permissions.toSet() }

        fun request(callback: (granted: Set<String>, denied: Set<String>, permanentlyDenied: Set<String>) -> Unit) {
            val missing = permissions.filter {
                ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
            }
            if (missing.isEmpty()) return callback(permissions, emptySet(), emptySet())
            val activity = context as ComponentActivity
            lateinit var launcher: ActivityResultLauncher<Array<String>>
            launcher = activity.activityResultRegistry.register(
                "EzPermission${requests++}", ActivityResultContracts.RequestMultiplePermissions()
            ) { results ->
                launcher.unregister()
                val refused = missing.filter { results[it] != true }
                val (denied, permanentlyDenied) =
                    refused.partition { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
                callback(permissions - refused, denied.toSet(), permanentlyDenied.toSet())
            }
            launcher.launch(missing.toTypedArray())
        }
    }
}
