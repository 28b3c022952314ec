/*
 * Immutable apart from checked, which starts false. TrashesData.loadCheckDefault sets it, the
 * list's boxes change it, and TrashHandler.clean reads it to choose what to remove.
 */
package master.app.libcleaner.space;

import master.app.libcleaner.trash.TrashType;

/**
 * One piece of junk: a file or folder (path is its absolute path) or a running app (path is its
 * package). Its checked state decides whether a clean removes it.
 */
public class TrashViewItem {
    private final TrashType type;
    private final String name;
    private final String path;
    /**
     * In bytes: a file's length, or for APP_MEM the process's total PSS times 1024.
     */
    private final long size;
    private boolean checked;

    public TrashViewItem(TrashType type, String name, String path, long size) {
        this.type = type;
        this.name = name;
        this.path = path;
        this.size = size;
    }

    public TrashType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
