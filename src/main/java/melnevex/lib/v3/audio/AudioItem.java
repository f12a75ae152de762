package melnevex.lib.v3.audio;

/**
 * An audiobook that can be played.
 */
public interface AudioItem {
    String getIssueCode();

    void play();
}
