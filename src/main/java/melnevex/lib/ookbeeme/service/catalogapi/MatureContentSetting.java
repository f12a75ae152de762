/*
 * BookItem subtype that points the mature-content accessors at its own field bound to
 * "isMatureContent", so reads and writes through this type use matureContent3.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.catalogapi.model.BookItem;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MatureContentSetting extends BookItem{

    @JsonProperty("isMatureContent")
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
