/*
 * Clean-list group titled App Memory that takes only APP_MEM items.
 */
package master.app.libcleaner.space;

import master.app.libcleaner.trash.TrashType;

public class TrashMemGroup extends TrashGroup {
    public TrashMemGroup() {
        super("App Memory", TrashType.APP_MEM);
    }
}
