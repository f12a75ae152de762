// Stand-in for Assertions from ExoPlayer r1 (com.google.android.exoplayer:exoplayer r1.x), which no registry
// serves. Only checkState.
package com.google.android.exoplayer.util;

public final class Assertions {

    private Assertions() {
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
