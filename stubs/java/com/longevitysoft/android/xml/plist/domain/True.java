// Stand-in for True from the Android plist parser (com.longevitysoft.android:android-plist-parser-app),
// which no registry serves: a plist <true/>.
package com.longevitysoft.android.xml.plist.domain;

public class True extends PListObject {

    public boolean getValue() {
        return true;
    }
}
