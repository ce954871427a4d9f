/*
 * Stores GRANTED or DENIED per permission name in a map held by one lazily created instance; a
 * later report for a name replaces the earlier one.
 */
package com.example.mrluo.spa.runtimepermissions;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the latest answer the user gave for each runtime permission.
 */
public class PermissionsManager {
    private static PermissionsManager mInstance = null;
    private final Map<String, Permissions> permissionStates = new HashMap<>();

    public static PermissionsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionsManager();
        }
        return mInstance;
    }

    /**
     * Pairs permissions[i] with grantResults[i], so both arrays must be the same length; any code
     * other than PERMISSION_GRANTED is stored as DENIED.
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            permissionStates.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED
                    ? Permissions.GRANTED : Permissions.DENIED);
        }
    }
}
