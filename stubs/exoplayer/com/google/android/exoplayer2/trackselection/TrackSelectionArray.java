/*
 * Stand-in for ExoPlayer 2, which no registry here serves: the members the app calls. The player
 * plays nothing, but keeps its state and a position that moves with the clock while it plays,
 * over a media of ten seconds, and tells its listeners as the real one does.
 */
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
