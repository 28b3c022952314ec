/*
 * Created by TrashManager.scan, which fills its TrashesData while scanning, and clean later walks
 * the same lists. clean goes type by type in TrashType order over the quick or deep list, removes
 * each checked item it manages to clear, and reports the count per type and the bytes freed in
 * all.
 */
package master.app.libcleaner.trash;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import master.app.libcleaner.space.TrashViewItem;
import master.app.libcleaner.thread.ThreadPool;

/**
 * The result of one scan, and the clean of its selected items.
 */
public class TrashHandler {
    private final Context context;
    private final TrashesData trashesData = new TrashesData();

    /**
     * Package-private, so only classes of this package, such as TrashManager.scan, create
     * handlers.
     */
    TrashHandler(Context context) {
        this.context = context;
    }

    public TrashesData getTrashesData() {
        return trashesData;
    }

    /**
     * Removes the selected items: deletes their files and folders and kills their background
     * processes. onCleanStart is called on the caller's thread, the rest on a background thread.
     */
    public void clean(final boolean deep, final ITrashCleanListener listener) {
        listener.onCleanStart();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                long freed = 0;
                // The list is changed in place, so a cleaned item leaves it and TrashesData sizes
                // drop after a clean.
                List<TrashViewItem> items = deep ? trashesData.getTrashDeep() : trashesData.getTrashQuick();
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                for (TrashType type : TrashType.values()) {
                    int total = 0;
                    for (Iterator<TrashViewItem> it = items.iterator(); it.hasNext(); ) {
                        TrashViewItem item = it.next();
                        if (item.getType() != type || !item.isChecked()) {
                            continue;
                        }
                        // Running apps are stopped through killBackgroundProcesses and always
                        // count as cleaned; a file that delete refuses stays in the list and is
                        // not counted.
                        if (type == TrashType.APP_MEM) {
                            am.killBackgroundProcesses(item.getPath());
                        } else if (!new File(item.getPath()).delete()) {
                            continue;
                        }
                        freed += item.getSize();
                        total++;
                        it.remove();
                    }
                    if (total > 0) {
                        // time is milliseconds since the whole clean started, not the time spent
                        // on this type.
                        listener.onCleaned(total, System.currentTimeMillis() - start, type);
                    }
                }
                listener.onCleanFinish(freed);
            }
        });
    }
}
