/*
 * Plain holder with no logic: a new instance reads unscanned with size 0 until its setters run,
 * and the list adapter looks it up by group position.
 */
package app.master.boostmaster.bean;

/**
 * A group's scan state: whether its types are scanned, and the size they found.
 */
public class GroupInfo {
    private boolean scanned;
    private long size;

    public boolean isScanned() {
        return scanned;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
