/*
 * Widget list payload with a title, type and image; shared list code reaches its items through the
 * ItemListHolder methods getList and setList.
 */
package melnevex.libv3.servicev4.shop.widget.model;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ItemListHolder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetInfoListServiceV4 implements ItemListHolder<WidgetInfoServiceV4> {

    /**
     * The JSON key widgets maps to this differently named field, and setList replaces the same
     * field.
     */
    @JsonProperty(value = "widgets")
    private List<WidgetInfoServiceV4> widgetInfoServiceV4List;
    @JsonProperty(value = "title")
    private String title;
    @JsonProperty(value = "type")
    private int type;
    @JsonProperty(value = "typeName")
    private String typeName;
    @JsonProperty(value = "imageUrl")
    private String imageUrl;

    /**
     * Empty by default so getList can copy it even when the key is missing.
     */
    public WidgetInfoListServiceV4() {
        widgetInfoServiceV4List = new ArrayList<>();
    }

    @Override
    public void setList(List<WidgetInfoServiceV4> widgetInfoServiceV4List) {
        this.widgetInfoServiceV4List = widgetInfoServiceV4List;
    }

    @Override
    public List<WidgetInfoServiceV4> getList() {
        return new ArrayList<>(widgetInfoServiceV4List);
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
