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
 * does nothing. Both are asked through a small headless fragment. MANAGE_EXTERNAL_STORAGE is no
 * runtime permission: from Android 11 on, the fragment opens the system's all files access page
 * with request code 1025 and calls the listener when the user comes back with access on; below 11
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
        request(activity, activity.getSupportFragmentManager(), listener, permissions);
    }

    public static void requestPermissions(Fragment fragment, PermissionResultListener listener, String... permissions) {
        request(fragment.requireActivity(), fragment.getChildFragmentManager(), listener, permissions);
    }

    private static void request(FragmentActivity activity, FragmentManager manager,
                                PermissionResultListener listener, String... permissions) {
        boolean manageStorage = false;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            String runtimePermission = permission;
            if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    manageStorage = !Environment.isExternalStorageManager();
                    continue;
                }
                runtimePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
            if (ContextCompat.checkSelfPermission(activity, runtimePermission) != PackageManager.PERMISSION_GRANTED
                    && !missing.contains(runtimePermission)) {
                missing.add(runtimePermission);
            }
        }
        if (missing.isEmpty() && !manageStorage) {
            listener.onGranted();
        } else {
            PermissionFragment permissionFragment = new PermissionFragment();
            permissionFragment.permissions = missing.toArray(new String[0]);
            permissionFragment.manageStorage = manageStorage;
            permissionFragment.listener = listener;
            manager.beginTransaction().add(permissionFragment, PermissionFragment.TAG).commit();
        }
    }

    /**
     * Asks for its runtime permissions once added, then opens the all files access page when that
     * is needed too; removes itself with the last answer and calls the listener when all of them
     * were granted.
     */
    public static final class PermissionFragment extends Fragment {

        static final String TAG = "PermissionHelper";

        private static final int REQUEST_CODE = 1;

        String[] permissions;

        boolean manageStorage;

        PermissionResultListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment restored by the system has lost its request and listener.
            if (listener == null) {
                finish(false);
            } else if (permissions.length > 0) {
                requestPermissions(permissions, REQUEST_CODE);
            } else {
                openManageStorageSettings();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // An empty result means the request was interrupted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted && manageStorage && !Environment.isExternalStorageManager()) {
                openManageStorageSettings();
            } else {
                finish(granted);
            }
        }

        private void openManageStorageSettings() {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + requireContext().getPackageName())), REQUEST_CODE_MANAGE_STORAGE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_CODE_MANAGE_STORAGE) {
                finish(Environment.isExternalStorageManager());
            }
        }

        private void finish(boolean granted) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (granted) {
                listener.onGranted();
            }
        }
    }
}
