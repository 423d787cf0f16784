/*
 * Callbacks for clicking an app-list item, with its position and AppInfo, and for activeAppLock.
 */
package com.syvinor.applocker.utils;

import com.syvinor.applocker.bean.AppInfo;

public interface ItemClickListener {
    void activeAppLock();

    void onClickItem(int position, AppInfo appInfo);
}
