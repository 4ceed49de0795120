/*
 * Plain stand-in for the React Native image picker package (com.imagepicker), which is not served
 * and needs React Native. This is just enough for the app's code to run.
 */
package com.imagepicker.permissions;

import com.facebook.react.modules.core.PermissionListener;

/**
 * Implemented by the activity, which hands the next permission result to the picker's listener.
 */
public interface OnImagePickerPermissionsCallback {

    void setPermissionListener(PermissionListener listener);
}
