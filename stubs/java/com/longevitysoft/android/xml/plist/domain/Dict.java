// Stand-in for Dict from the Android plist parser (com.longevitysoft.android:android-plist-parser-app),
// which no registry serves: a plist <dict>, its keys in document order, each mapped to its value.
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dict extends PListObject {

    private Map<java.lang.String, PListObject> configMap = new LinkedHashMap<java.lang.String, PListObject>();

    public Map<java.lang.String, PListObject> getConfigMap() {
        return configMap;
    }

    public void putConfig(java.lang.String key, PListObject value) {
        configMap.put(key, value);
    }

    /**
     * The value under key, cast to the type the caller expects, or null if the dict has no such key.
     */
    @SuppressWarnings("unchecked")
    public <E extends PListObject> E getConfiguration(java.lang.String key) {
        return (E) configMap.get(key);
    }
}
