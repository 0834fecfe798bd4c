package unnamed;

public final class TimingSnapshotBuilder {
    public long time;
    public float rate = 1.0f;
    public long offset;

    public final TimingSnapshot build() {
        return new TimingSnapshot(this);
    }
}
