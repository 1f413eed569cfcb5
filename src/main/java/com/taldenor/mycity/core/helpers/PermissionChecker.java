/*
 * Checks and requests runtime permissions, each described by a name and a request code. has
 * reports whether a permission is granted, and request asks the system for it under its request
 * code. isPermissionGranted reads the result arrays delivered for that request. ECorePermission
 * supplies the built-in permissions and maps request codes back to them.
 */
package com.taldenor.mycity.core.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

public class PermissionChecker {

    public interface PermissionRequestInterface {
        String getName();

        int getRequestCode();
    }

    public static boolean has(@NonNull Activity host, PermissionRequestInterface perm) {
        return ContextCompat.checkSelfPermission(host, perm.getName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean has(@NonNull Context host, PermissionRequestInterface perm) {
        return ContextCompat.checkSelfPermission(host, perm.getName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void request(@NonNull Activity host, PermissionRequestInterface perm) {
        ActivityCompat.requestPermissions(host, new String[]{perm.getName()}, perm.getRequestCode());
    }

    /**
     * Requests only when the permission is not yet granted; the outcome arrives later with the
     * request code.
     */
    public static void hasOrRequest(@NonNull Activity host, PermissionRequestInterface perm) {
        if (!has(host, perm)) {
            request(host, perm);
        }
    }

    /**
     * check if the permission is granted
     *
     * @param permissions  permission asked
     * @param grantResults results
     * @param perm         the permission
     * @return boolean the result
     */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, PermissionRequestInterface perm) {

        boolean granted = false;

        // Uses the first entry matching the name and returns false when there is none, including
        // for empty arrays.
        for (int i = 0; i < permissions.length; ++i) {
            if (perm.getName().equals(permissions[i])) {
                granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                break;
            }
        }

        return granted;

    }

    public enum ECorePermission implements PermissionRequestInterface {
        FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, 1),
        ;

        public final String name;
        public final int requestCode;

        /**
         * Maps each request code to its permission and is filled once in the static block; two
         * constants with the same code would leave only the later one.
         */
        private static SparseArray<ECorePermission> mMap = new SparseArray<>();

        static {
            for (ECorePermission permission : ECorePermission.values()) {
                mMap.put(permission.getRequestCode(), permission);
            }
        }

        ECorePermission(String name, int code) {
            this.name = name;
            this.requestCode = code;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getRequestCode() {
            return requestCode;
        }

        /**
         * Returns null for a code that no constant uses.
         */
        public static ECorePermission from(int requestCode) {
            return mMap.get(requestCode);
        }


    }
}
