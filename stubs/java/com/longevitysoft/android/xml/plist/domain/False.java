// Stand-in for False from the Android plist parser (com.longevitysoft.android:android-plist-parser-app),
// which no registry serves: a plist <false/>.
package com.longevitysoft.android.xml.plist.domain;

public class False extends PListObject {

    public boolean getValue() {
        return false;
    }
}
