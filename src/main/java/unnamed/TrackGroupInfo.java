package unnamed;

public final class TrackGroupInfo {

    public final int[] trackTypes;
    public final int[] trackGroupLengths;
    public final TrackGroupSet unmappedGroup;
    public final TrackGroupSet[] trackGroups;
    public final int trackCount;
    public final int[][][] trackIndices;

    public TrackGroupInfo(
            int[] rendererTrackTypes,
            TrackGroupSet[] rendererTrackGroups,
            int[] mixedMimeTypeAdaptationSupports,
            int[][][] rendererFormatSupports,
            TrackGroupSet unmappedTrackGroups) {
        this.trackTypes = rendererTrackTypes;
        this.trackGroups = rendererTrackGroups;
        this.trackIndices = rendererFormatSupports;
        this.trackGroupLengths = mixedMimeTypeAdaptationSupports;
        this.unmappedGroup = unmappedTrackGroups;
        this.trackCount = rendererTrackTypes.length;
    }
}
