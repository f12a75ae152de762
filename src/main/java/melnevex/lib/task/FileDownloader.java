/*
 * Downloads a URL into a byte array on a worker thread and can gunzip it while reading. The call
 * ends with postResult, so the callback hears the outcome on the main thread.
 */
package melnevex.lib.task;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Downloads a file into memory on a background thread and hands its bytes to the callback.
 */
public class FileDownloader extends ApiCall<byte[]> {

    private String url;
    private boolean gzip;
    private DownloadListener downloadListener;
    private Thread worker;

    /**
     * gzip: the file is stored gzip-compressed and is unpacked while reading.
     */
    public FileDownloader(String url, boolean gzip) {
        this.url = url;
        this.gzip = gzip;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    protected void start() {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Success carries the bytes with an empty message; any exception becomes a
                    // failure carrying its message, which may be null.
                    postResult(Result.success(download(), ""));
                } catch (Exception e) {
                    postResult(Result.<byte[]>failure(e.getMessage()));
                }
            }
        });
        worker.start();
    }

    @Override
    protected void cancel() {
        super.cancel();
        if (worker != null) {
            // super.cancel clears the running flag first, so the read loop also stops on that
            // flag; the interrupt is an extra signal to the worker thread.
            worker.interrupt();
        }
    }

    private byte[] download() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            if (gzip) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // The flag is checked before each read of up to 8192 bytes, so after cancel the loop
            // ends and the bytes read so far are returned. The listener runs on the worker thread,
            // not the main thread.
            while (isRunning() && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                if (downloadListener != null) {
                    downloadListener.onUpdate(this);
                }
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
