// Stand-in for PListObject from the Android plist parser (com.longevitysoft.android:android-plist-parser-app),
// which no registry serves: the common type of every value in a plist.
package com.longevitysoft.android.xml.plist.domain;

public abstract class PListObject {
}
