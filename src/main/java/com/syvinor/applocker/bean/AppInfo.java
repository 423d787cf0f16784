/*
 * Mutable holder for one app's icon, display name, package name and lock flags.
 */
package com.syvinor.applocker.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable {
    public Drawable appicon = null;
    public String appname = "";
    public boolean islock = false;
    public String packagename = "";
    public boolean show_lock_dialog = true;

    /**
     * False for the default empty packagename or null; true otherwise.
     */
    public boolean isApp() {
        return packagename != null
                && packagename.length() > 0;
    }
}
