/*
 * Static callbacks around a track selection that do nothing; shouldCancelChunkLoad ignores its
 * arguments and returns false, so it never asks for a chunk load to be cancelled.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.chunk.Chunk;

import java.util.List;

public final class TrackSelectionHooks {
    public static void onSelectionStart(ExoTrackSelection track) {
    }
    
    public static void onSelectionChanged(ExoTrackSelection track, boolean flag) {
    }
    
    public static boolean shouldCancelChunkLoad(ExoTrackSelection track, long value, Chunk chunk, List queue) {
        return false;
    }
    
    public static void onSelectionEnd(ExoTrackSelection track) {
    }
}
