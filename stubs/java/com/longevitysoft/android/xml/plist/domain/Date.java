// Stand-in for Date from the Android plist parser (com.longevitysoft.android:android-plist-parser-app),
// which no registry serves: a plist <date> (ISO 8601, UTC).
package com.longevitysoft.android.xml.plist.domain;

public class Date extends PListObject {

    private java.util.Date value;

    public Date(java.util.Date value) {
        this.value = value;
    }

    public java.util.Date getValue() {
        return value;
    }
}
