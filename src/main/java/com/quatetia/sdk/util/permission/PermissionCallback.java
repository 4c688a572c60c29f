/*
 * Answer of PermissionHelper.scheduleExtraAlarmPermission: granted when exact alarms are allowed,
 * otherwise denied after opening settings.
 */
package com.quatetia.sdk.util.permission;

public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied();
}
