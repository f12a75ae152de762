// Stand-in for Array from the Android plist parser (com.longevitysoft.android:android-plist-parser-app),
// which no registry serves: a plist <array>, its values in document order.
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;
import java.util.List;

public class Array extends PListObject {

    private List<PListObject> values = new ArrayList<PListObject>();

    public void add(PListObject value) {
        values.add(value);
    }

    public PListObject get(int index) {
        return values.get(index);
    }

    public int size() {
        return values.size();
    }
}
