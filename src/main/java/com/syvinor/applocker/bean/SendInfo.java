/*
 * Mutable holder carrying AppInfo's app fields plus a version code and version name, all public
 * with default values.
 */
package com.syvinor.applocker.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class SendInfo implements Serializable {
    public Drawable appicon = null;
    public String appname = "";
    public boolean islock = false;
    public String packagename = "";
    public boolean show_lock_dialog = true;
    public int versionCode = 0;
    public String versionName = "";
}
