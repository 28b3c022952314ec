/*
 * Clean-list group titled App Cache that takes only APP_TRASH_FILE items.
 */
package master.app.libcleaner.space;

import master.app.libcleaner.trash.TrashType;

public class TrashCacheGroup extends TrashGroup {
    public TrashCacheGroup() {
        super("App Cache", TrashType.APP_TRASH_FILE);
    }
}
