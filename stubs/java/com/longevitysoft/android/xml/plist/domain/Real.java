// Stand-in for Real from the Android plist parser (com.longevitysoft.android:android-plist-parser-app),
// which no registry serves: a plist <real>.
package com.longevitysoft.android.xml.plist.domain;

public class Real extends PListObject {

    private double value;

    public Real(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
