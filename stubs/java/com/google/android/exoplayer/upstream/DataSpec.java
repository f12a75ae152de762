// Stand-in for DataSpec from ExoPlayer r1 (com.google.android.exoplayer:exoplayer r1.x), which no registry
// serves: which data a DataSource is to open (the app only passes it through).
package com.google.android.exoplayer.upstream;

import android.net.Uri;

public final class DataSpec {

    public final Uri uri;
    public final long position;
    public final long length;

    public DataSpec(Uri uri, long position, long length) {
        this.uri = uri;
        this.position = position;
        this.length = length;
    }
}
