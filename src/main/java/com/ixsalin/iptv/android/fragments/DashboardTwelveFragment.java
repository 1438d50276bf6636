package com.ixsalin.iptv.android.fragments;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;

/** Dashboard layout 12; only its cache helper is used. */
public class DashboardTwelveFragment extends Fragment {

    /** Deletes the contents of the app's cache directories and says so. */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        Toast.makeText(context, "Cache cleared", Toast.LENGTH_SHORT).show();
    }

    /**
     * Depth-first, so a directory is emptied before its own delete. A null directory, such as
     * unavailable external storage, is skipped. Delete results are not checked, and the toast is
     * shown regardless.
     */
    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }
}
