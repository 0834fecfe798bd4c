package unnamed;

/**
 * A DownloadManager row: its status and the bytes downloaded so far.
 */
public final class DownloadProgress {

    public final int status;
    public final long bytesSoFar;

    public DownloadProgress(int status, long bytesSoFar) {
        this.status = status;
        this.bytesSoFar = bytesSoFar;
    }
}
