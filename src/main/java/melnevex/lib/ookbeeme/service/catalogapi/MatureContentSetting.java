package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.catalogapi.model.BookItem;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * Both mature accessors read and write matureContent3, declared here, not any state in BookItem.
 */
@i_2(ignoreUnknown = true)
public class MatureContentSetting extends BookItem{

    @m("isMatureContent")
    private boolean matureContent3;

    @Override
    public void setMatureContent(boolean matureContent) {
        this.matureContent3 = matureContent;
    }

    @Override
    public boolean isMatureContent() {
        return matureContent3;
    }
}
