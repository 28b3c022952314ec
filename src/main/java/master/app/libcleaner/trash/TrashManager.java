/*
 * scan makes a TrashHandler and returns it at once, then runs on a ThreadPool thread, so every
 * listener callback comes on that background thread. It walks QUICK_TYPES in order, and for each
 * type find gathers items: running processes for APP_MEM, each installed package's external cache
 * folder for app cache, the thumbnail folder, or a walk of all external storage through collect
 * for the rest. Progress is reported as a running byte total and a percent.
 */
package master.app.libcleaner.trash;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import master.app.libcleaner.space.TrashViewItem;
import master.app.libcleaner.thread.ThreadPool;

/**
 * Scans the device for junk.
 */
public class TrashManager {
    /**
     * The types of the quick scan, in the order they are scanned.
     */
    private static final TrashType[] QUICK_TYPES = {TrashType.APP_MEM, TrashType.APP_TRASH_FILE,
            TrashType.THUMBNAIL, TrashType.TEMP_FILE, TrashType.LOG_FILE, TrashType.EMPTY_FOLDER,
            TrashType.APK_FILE};

    private final Context context;

    private TrashManager(Context context) {
        this.context = context;
    }

    public static TrashManager getInstance(Context context) {
        return new TrashManager(context);
    }

    /**
     * Starts the scan on a background thread and returns the handler that its results go to.
     */
    public TrashHandler scan(final ITrashScanListener listener, final boolean deep, boolean scanMode) {
        final TrashHandler handler = new TrashHandler(context);
        final Runnable scan = new Runnable() {
            @Override
            public void run() {
                // deep only picks which list receives the items; the types and the walk are the
                // same either way.
                List<TrashViewItem> found = deep ? handler.getTrashesData().getTrashDeep() : handler.getTrashesData().getTrashQuick();
                listener.onScanStart();
                listener.onScanStart(deep);
                long total = 0;
                for (int i = 0; i < QUICK_TYPES.length; i++) {
                    TrashType type = QUICK_TYPES[i];
                    listener.onScanTypeStart(type);
                    long typeSize = 0;
                    for (TrashViewItem item : find(type)) {
                        found.add(item);
                        typeSize += item.getSize();
                        total += item.getSize();
                        // Per-item progress keeps the percent at the start of the type: with 7
                        // types, items of type 3 report 3 * 100 / 7 = 42.
                        listener.onProgressUpdate(deep, item.getPath(), i * 100 / QUICK_TYPES.length, total);
                    }
                    // After each type the percent moves to its end, so the last type reports 7 *
                    // 100 / 7 = 100, and desc becomes the type name.
                    listener.onProgressUpdate(deep, type.name(), (i + 1) * 100 / QUICK_TYPES.length, total);
                    listener.onScanTypeFinish(deep, type, typeSize);
                }
                listener.onScanFinish(deep);
                listener.onScanFinish();
            }
        };
        // Started from the main looper, so that the caller holds the handler before any callback.
        ThreadPool.runOnUi(new Runnable() {
            @Override
            public void run() {
                ThreadPool.execute(scan);
            }
        });
        return handler;
    }

    private List<TrashViewItem> find(TrashType type) {
        List<TrashViewItem> items = new ArrayList<>();
        File storage = Environment.getExternalStorageDirectory();
        if (type == TrashType.APP_MEM) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                // The app's own process is left out, so it is never offered for killing.
                if (!process.processName.equals(context.getPackageName())) {
                    // No memory figure is known when the system answers null.
                    Debug.MemoryInfo[] memory = am.getProcessMemoryInfo(new int[]{process.pid});
                    // getTotalPss is in kilobytes, hence the times 1024; only memory[0] is read
                    // since one pid was asked for.
                    long size = memory == null ? 0 : memory[0].getTotalPss() * 1024L;
                    items.add(new TrashViewItem(type, process.processName, process.processName, size));
                }
            }
        } else if (type == TrashType.APP_TRASH_FILE) {
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                collect(items, type, new File(storage, "Android/data/" + info.packageName + "/cache"));
            }
        } else if (type == TrashType.THUMBNAIL) {
            collect(items, type, new File(storage, "DCIM/.thumbnails"));
        } else {
            collect(items, type, storage);
        }
        return items;
    }

    /**
     * Adds what lies under dir that is junk of the given type: every file for app caches and
     * thumbnails, files by their ending for the others, and folders with nothing in them.
     */
    private void collect(List<TrashViewItem> items, TrashType type, File dir) {
        // listFiles returns null when dir cannot be read or is not a folder, and then nothing is
        // added.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lowering with Locale.ROOT makes the ending checks case-blind in any locale, so
            // Crash.LOG matches .log.
            String name = file.getName().toLowerCase(Locale.ROOT);
            boolean junk;
            if (file.isDirectory()) {
                String[] children = file.list();
                // A folder is junk only for EMPTY_FOLDER and only when it lists no entries; every
                // other folder is walked into, so files at any depth are found.
                junk = type == TrashType.EMPTY_FOLDER && children != null && children.length == 0;
                if (!junk) {
                    collect(items, type, file);
                }
            } else if (type == TrashType.TEMP_FILE) {
                junk = name.endsWith(".tmp") || name.endsWith(".temp");
            } else if (type == TrashType.LOG_FILE) {
                junk = name.endsWith(".log");
            } else if (type == TrashType.APK_FILE) {
                junk = name.endsWith(".apk");
            } else {
                // For app cache and thumbnails every file is junk; for EMPTY_FOLDER no file is.
                junk = type != TrashType.EMPTY_FOLDER;
            }
            if (junk) {
                items.add(new TrashViewItem(type, file.getName(), file.getAbsolutePath(), file.length()));
            }
        }
    }
}
