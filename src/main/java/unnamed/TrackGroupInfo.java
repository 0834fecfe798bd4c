/*
 * Holds track-mapping results per renderer, namely track types, track groups, adaptation support
 * and format support, plus a separate unmapped group set.
 */
package unnamed;

public final class TrackGroupInfo {

    public final int[] trackTypes;
    public final int[] mixedMimeTypeAdaptationSupports;
    public final TrackGroupSet unmappedGroup;
    public final TrackGroupSet[] trackGroups;
    public final int rendererCount;
    public final int[][][] rendererFormatSupports;

    public TrackGroupInfo(
            int[] rendererTrackTypes,
            TrackGroupSet[] rendererTrackGroups,
            int[] mixedMimeTypeAdaptationSupports,
            int[][][] rendererFormatSupports,
            TrackGroupSet unmappedTrackGroups) {
        // The arrays are stored as given, not copied, so later changes by the caller show through
        // here.
        this.trackTypes = rendererTrackTypes;
        this.trackGroups = rendererTrackGroups;
        this.rendererFormatSupports = rendererFormatSupports;
        this.mixedMimeTypeAdaptationSupports = mixedMimeTypeAdaptationSupports;
        this.unmappedGroup = unmappedTrackGroups;
        // rendererCount is taken from the length of the track-type array.
        this.rendererCount = rendererTrackTypes.length;
    }
}
