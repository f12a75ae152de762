package melnevex.lib.debug.dialog.model;

/**
 * Debug override of one service: which of its URLs (production or staging, HTTPS or HTTP) the
 * app uses. Kept as JSON with the other overrides; an override with a URL key is in force.
 */
public class DebugOverride {

    private String title;
    private String key;
    private String url;
    private boolean https = true;
    private boolean production = true;

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    /** The setting key of the service URL this override switches. */
    public String getUrl() {
        return url;
    }

    public boolean isHttps() {
        return https;
    }

    public boolean isSecure() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public boolean isProduction() {
        return production;
    }

    public void setProduction(boolean production) {
        this.production = production;
    }

    public static class Builder {
        private final DebugOverride override = new DebugOverride();

        public Builder(String title, String key) {
            override.title = title;
            override.key = key;
            override.url = key;
        }

        public DebugOverride build() {
            return override;
        }
    }
}
