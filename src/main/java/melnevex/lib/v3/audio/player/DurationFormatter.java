package melnevex.lib.v3.audio.player;

import java.util.Locale;

/**
 * Writes a length in milliseconds as h:mm:ss, or m:ss under an hour.
 */
public class DurationFormatter {

    public CharSequence format(long millis) {
        long seconds = Math.max(0, millis / 1000);
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
