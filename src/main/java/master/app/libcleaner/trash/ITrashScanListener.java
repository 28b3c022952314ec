/*
 * Receives TrashManager.scan's events in order: both start calls, then for each type a start,
 * progress updates and a finish, then both finish calls.
 */
package master.app.libcleaner.trash;

public interface ITrashScanListener {
    void onScanStart();

    void onScanStart(boolean deep);

    void onScanTypeStart(TrashType type);

    /**
     * @param size the running total over all types scanned so far
     */
    void onProgressUpdate(boolean deep, String desc, int progress, long size);

    void onScanTypeFinish(boolean deep, TrashType type, long size);

    void onScanFinish(boolean deep);

    void onScanFinish();

    void onScanStop(boolean deep);
}
