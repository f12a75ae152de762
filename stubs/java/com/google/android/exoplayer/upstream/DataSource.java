// Stand-in for DataSource from ExoPlayer r1 (com.google.android.exoplayer:exoplayer r1.x), which no registry
// serves: a source of bytes opened for a DataSpec.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {

    long open(DataSpec dataSpec) throws IOException;

    void close() throws IOException;

    int read(byte[] buffer, int offset, int readLength) throws IOException;
}
