/*
 * Base fragment that keeps the inflated root view for subclasses and checks whether both location
 * permissions are held.
 */
package com.zenletia.fakechatconversation.ui.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View

open class BaseFragment : Fragment() {

    protected var rootView: View? = null

    fun checkLocationPermissions(): Boolean {
        // Runtime permissions start at API 23 (M), so below it true is returned. From M on, both
        // coarse and fine must be granted, and context!! throws if the fragment is detached.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }
}
