/* Stand-in for ExoPlayer 2.0 (not served): maps the prepared track groups to renderers and keeps the overrides set on them. */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.Map;

public abstract class MappingTrackSelector {

    public static final class MappedTrackInfo {

        public final int length;
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(TrackGroupArray[] trackGroups) {
            this.trackGroups = trackGroups;
            this.length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }
    }

    public static final class SelectionOverride {

        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }

    private final Map<Integer, SelectionOverride> selectionOverrides = new HashMap<>();
    private TrackSelections<MappedTrackInfo> currentSelections;

    /** Null until the player has prepared its media. */
    public final TrackSelections<MappedTrackInfo> getCurrentSelections() {
        return currentSelections;
    }

    /**
     * The groups argument is ignored, so an override stays with the renderer index whatever groups
     * it later has; the real selector keys overrides by renderer and groups, and ignores an
     * override set for other groups.
     */
    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups,
            SelectionOverride override) {
        selectionOverrides.put(rendererIndex, override);
    }

    public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        return selectionOverrides.get(rendererIndex);
    }

    /** Stand-in for selectTracks: called by the player with each renderer's track groups. */
    public final void selectTracks(TrackGroupArray[] rendererTrackGroups) {
        currentSelections = new TrackSelections<>(new MappedTrackInfo(rendererTrackGroups),
                new TrackSelection[rendererTrackGroups.length]);
    }
}
