/*
 * Subclasses fix a title and the TrashTypes they accept. fillTrashes then picks out of a scan's
 * items those of these types, and the group is shown only if it got any. Its size is summed from
 * the picked items on each call.
 */
package master.app.libcleaner.space;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import master.app.libcleaner.trash.TrashType;

/**
 * A group of the clean list: the items of its own trash types.
 */
public abstract class TrashGroup {
    private final String title;
    private final List<TrashType> types;
    private final List<TrashViewItem> childItems = new ArrayList<>();

    protected TrashGroup(String title, TrashType... types) {
        this.title = title;
        this.types = Arrays.asList(types);
    }

    public void fillTrashes(List<TrashViewItem> trashes) {
        // Clearing first makes a refill replace the previous pick instead of adding to it.
        childItems.clear();
        for (TrashViewItem item : trashes) {
            if (types.contains(item.getType())) {
                childItems.add(item);
            }
        }
    }

    public boolean shouldBeDisplayed() {
        return !childItems.isEmpty();
    }

    public List<TrashViewItem> getChildItems() {
        return childItems;
    }

    public String getTitle() {
        return title;
    }

    public long getSize() {
        long size = 0;
        for (TrashViewItem item : childItems) {
            size += item.getSize();
        }
        return size;
    }
}
