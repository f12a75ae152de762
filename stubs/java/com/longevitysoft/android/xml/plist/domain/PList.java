// Stand-in for PList from the Android plist parser (com.longevitysoft.android:android-plist-parser-app),
// which no registry serves: a parsed plist document and its root value.
package com.longevitysoft.android.xml.plist.domain;

public class PList {

    private PListObject rootElement;

    public PListObject getRootElement() {
        return rootElement;
    }

    public void setRootElement(PListObject rootElement) {
        this.rootElement = rootElement;
    }
}
