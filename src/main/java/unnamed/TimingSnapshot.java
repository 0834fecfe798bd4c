/*
 * Immutable copy of a builder's time, rate and offset values, compared and hashed by those three
 * fields.
 */
package unnamed;

import java.util.Objects;

public final class TimingSnapshot {
    public final long time;
    public final float rate;
    public final long offset;

    public TimingSnapshot(TimingSnapshotBuilder builder) {
        time = builder.time;
        rate = builder.rate;
        offset = builder.offset;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TimingSnapshot)) {
            return false;
        }
        TimingSnapshot that = (TimingSnapshot) other;
        // rate is compared with float ==, so a NaN rate never equals another snapshot.
        return time == that.time && rate == that.rate &&
                offset == that.offset;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(time, rate, offset);
    }
}
