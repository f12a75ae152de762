package melnevex.lib.data;

import com.longevitysoft.android.xml.plist.domain.Dict;

/**
 * The root dictionary of a downloaded property list.
 */
public class PListInfo {
    private final Dict dict;

    public PListInfo(Dict dict) {
        this.dict = dict;
    }

    public Dict getDict() {
        return dict;
    }
}
