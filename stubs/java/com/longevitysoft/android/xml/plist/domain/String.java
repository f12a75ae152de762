// Stand-in for String from the Android plist parser (com.longevitysoft.android:android-plist-parser-app),
// which no registry serves: a plist <string>.
package com.longevitysoft.android.xml.plist.domain;

public class String extends PListObject {

    private java.lang.String value;

    public String(java.lang.String value) {
        this.value = value;
    }

    public java.lang.String getValue() {
        return value;
    }
}
