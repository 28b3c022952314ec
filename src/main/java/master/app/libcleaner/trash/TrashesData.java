/*
 * Two separate lists, one per scan kind, that TrashManager.scan appends to and TrashHandler.clean
 * removes from. The size queries all go through sum, which filters by type and checked state and
 * adds up sizes on each call.
 */
package master.app.libcleaner.trash;

import java.util.ArrayList;
import java.util.List;

import master.app.libcleaner.space.TrashViewItem;

/**
 * What the quick and the deep scan found.
 */
public class TrashesData {
    private final List<TrashViewItem> trashQuick = new ArrayList<>();
    private final List<TrashViewItem> trashDeep = new ArrayList<>();

    public List<TrashViewItem> getTrashQuick() {
        return trashQuick;
    }

    public List<TrashViewItem> getTrashDeep() {
        return trashDeep;
    }

    public long getSize(boolean deep) {
        return sum(deep, null, false);
    }

    public long getSelectedTrashSize(boolean deep) {
        return sum(deep, null, true);
    }

    public long getTrashSizeByType(TrashType type, boolean deep) {
        return sum(deep, type, false);
    }

    /**
     * Every item that the scan found starts selected.
     */
    public void loadCheckDefault(boolean deep) {
        for (TrashViewItem item : deep ? trashDeep : trashQuick) {
            item.setChecked(true);
        }
    }

    private long sum(boolean deep, TrashType type, boolean selectedOnly) {
        long size = 0;
        for (TrashViewItem item : deep ? trashDeep : trashQuick) {
            // A null type means every type. Example: items of 100 and 50 bytes with only the first
            // checked give getSize 150 and getSelectedTrashSize 100.
            if ((type == null || item.getType() == type) && (!selectedOnly || item.isChecked())) {
                size += item.getSize();
            }
        }
        return size;
    }
}
