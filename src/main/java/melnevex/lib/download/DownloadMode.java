package melnevex.lib.download;

/**
 * How a download state change is carried out; NONE starts no download.
 */
public enum DownloadMode {
    NONE
}
