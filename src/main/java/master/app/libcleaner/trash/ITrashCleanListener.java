/*
 * Receives TrashHandler.clean's start, a count per cleaned type and the total bytes freed.
 */
package master.app.libcleaner.trash;

public interface ITrashCleanListener {
    void onCleanStart();

    void onCleaned(int total, long time, TrashType type);

    void onCleanFinish(long size);
}
