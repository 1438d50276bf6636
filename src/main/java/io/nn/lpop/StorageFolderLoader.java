package io.nn.lpop;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Lists folders for the storage picker, starting from /storage. */
public class StorageFolderLoader {
    public static class FolderItem {
        private final String path;
        private final String name;

        public FolderItem(String path, String name) {
            this.path = path;
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public String getName() {
            return name;
        }
    }

    public StorageFolderLoader(Context context) {
    }

    /** Internal storage plus every readable volume under /storage (SD cards, USB drives). */
    public ArrayList<FolderItem> getRootFolders() {
        ArrayList<FolderItem> folders = new ArrayList<>();
        // Internal storage is always the first entry, whatever /storage holds.
        folders.add(new FolderItem(Environment.getExternalStorageDirectory().getAbsolutePath(), "Internal Storage"));
        // listFiles returns null if /storage is missing or cannot be listed; then only the
        // internal entry is returned.
        File[] volumes = new File("/storage").listFiles();
        if (volumes != null) {
            for (File volume : volumes) {
                // Volumes keep listFiles order and are not sorted, unlike getFolders.
                if (volume.isDirectory() && volume.canRead()) {
                    folders.add(new FolderItem(volume.getAbsolutePath(), volume.getName()));
                }
            }
        }
        return folders;
    }

    /** An item with path "root" (back to the root listing), then the sub-folders of path (and its files when includeFiles). */
    public ArrayList<FolderItem> getFolders(String path, boolean includeFiles) {
        ArrayList<FolderItem> folders = new ArrayList<>();
        // "root" is a marker path, not a real folder. It is always at index 0, even when path
        // cannot be listed.
        folders.add(new FolderItem("root", ".."));
        // An unreadable or missing path gives null here, so the result holds only the ".." item.
        File[] children = new File(path).listFiles();
        if (children != null) {
            // File ordering compares path strings. On Android this is case-sensitive, so "Zeta"
            // sorts before "alpha". Files and folders are mixed, not grouped.
            Arrays.sort(children);
            for (File child : children) {
                if (includeFiles || child.isDirectory()) {
                    folders.add(new FolderItem(child.getAbsolutePath(), child.getName()));
                }
            }
        }
        return folders;
    }
}
