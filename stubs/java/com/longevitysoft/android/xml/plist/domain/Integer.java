// Stand-in for Integer from the Android plist parser (com.longevitysoft.android:android-plist-parser-app),
// which no registry serves: a plist <integer> (64-bit in a plist).
package com.longevitysoft.android.xml.plist.domain;

public class Integer extends PListObject {

    private long value;

    public Integer(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
