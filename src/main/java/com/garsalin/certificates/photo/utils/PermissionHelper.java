package com.garsalin.certificates.photo.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for permissions and calls the listener only when every one asked for is granted; a refusal
 * does nothing. Runtime permissions are asked through a small headless fragment.
 * MANAGE_EXTERNAL_STORAGE is no runtime permission: from Android 11 on, the system's all files
 * access page is opened with request code 1025 (the bases' onActivityResult expect it), below 11
 * WRITE_EXTERNAL_STORAGE is asked instead.
 */
public final class PermissionHelper {

    public interface PermissionResultListener {
        void onGranted();
    }

    private static final int REQUEST_CODE_MANAGE_STORAGE = 1025;

    private PermissionHelper() {
    }

    public static void requestPermissions(FragmentActivity activity, PermissionResultListener listener, String... permissions) {
        request(activity, null, activity.getSupportFragmentManager(), listener, permissions);
    }

    public static void requestPermissions(Fragment fragment, PermissionResultListener listener, String... permissions) {
        request(fragment.requireActivity(), fragment, fragment.getChildFragmentManager(), listener, permissions);
    }

    /**
     * fragment is the caller when it is a fragment (the settings page result goes back to it),
     * null when the caller is the activity.
     */
    private static void request(final FragmentActivity activity, final Fragment fragment, FragmentManager manager,
                                final PermissionResultListener listener, String... permissions) {
        boolean manageStorage = false;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            String runtimePermission = permission;
            if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    manageStorage = true;
                    continue;
                }
                runtimePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
            if (ContextCompat.checkSelfPermission(activity, runtimePermission) != PackageManager.PERMISSION_GRANTED
                    && !missing.contains(runtimePermission)) {
                missing.add(runtimePermission);
            }
        }
        final boolean needsManageStorage = manageStorage;
        Runnable onRuntimeGranted = new Runnable() {
            @Override
            public void run() {
                if (needsManageStorage && !Environment.isExternalStorageManager()) {
                    openManageStorageSettings(activity, fragment);
                } else {
                    listener.onGranted();
                }
            }
        };
        if (missing.isEmpty()) {
            onRuntimeGranted.run();
        } else {
            PermissionFragment permissionFragment = new PermissionFragment();
            permissionFragment.permissions = missing.toArray(new String[0]);
            permissionFragment.onGranted = onRuntimeGranted;
            manager.beginTransaction().add(permissionFragment, PermissionFragment.TAG).commit();
        }
    }

    private static void openManageStorageSettings(FragmentActivity activity, Fragment fragment) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_CODE_MANAGE_STORAGE);
        } else {
            activity.startActivityForResult(intent, REQUEST_CODE_MANAGE_STORAGE);
        }
    }

    /**
     * Asks for its permissions once added, removes itself with the answer and runs onGranted when
     * all of them were granted.
     */
    public static final class PermissionFragment extends Fragment {

        static final String TAG = "PermissionHelper";

        private static final int REQUEST_CODE = 1;

        String[] permissions;

        Runnable onGranted;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment restored by the system has lost its request and listener.
            if (onGranted == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // An empty result means the request was interrupted.
            if (grantResults.length == 0) {
                return;
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            onGranted.run();
        }
    }
}
