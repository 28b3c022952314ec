/*
 * Clean-list group titled Unused APK that takes only APK_FILE items.
 */
package master.app.libcleaner.space;

import master.app.libcleaner.trash.TrashType;

public class TrashApkGroup extends TrashGroup {
    public TrashApkGroup() {
        super("Unused APK", TrashType.APK_FILE);
    }
}
