/*
 * Small value holder of two ints and a label.
 */
package unnamed;

public final class ValueTag {

    public final int first;
    public final int second;
    public final String label;

    public ValueTag(int first, int second, String label) {
        this.first = first;
        this.second = second;
        this.label = label;
    }

    /**
     * Maps downloadId to second, targetBuildNumber to first and downloadUri to label; downloadedAt
     * and the last argument are not stored.
     */
    public ValueTag(int downloadId, String downloadUri, long downloadedAt, int targetBuildNumber, int unused) {
        this.label = downloadUri;
        this.second = downloadId;
        this.first = targetBuildNumber;
    }
}
