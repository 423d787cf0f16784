package com.syvinor.applocker.utils

import android.content.Context
import android.util.Log

object GenericUtils {

    private const val TAG = "GenericUtils"

    /**
     * Returns true when the subscription dialog should be shown, and stores the current time as the
     * new alert time in that case.
     */
    @JvmStatic
    fun showSubscriptionDialog(context: Context): Boolean {
        val firstTime = PreferencesUtils.getSubAlertTime(context)
        val duration = System.currentTimeMillis() - firstTime
        val day = (duration / (1000 * 60 * 60 * 24)).toInt()
        val hour = (duration / (1000 * 60 * 60)).toInt()
        val min = (duration / (1000 * 60)).toInt()
        val sec = (duration / (1000)).toInt()
        Log.d(TAG, "showDialog: $day : $hour : $min : $sec")
        var showDialog: Boolean = false
        if (duration == 0L || day == 7) {
            showDialog = true
            PreferencesUtils.setSubAlertTime(context)
        }
        return showDialog
    }

}
