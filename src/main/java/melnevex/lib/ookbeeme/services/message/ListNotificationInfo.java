/*
 * Serializable holder for the NotificationsInfo entries that Jackson reads from the JSON "items"
 * array, exposed through the ItemListHolder accessors.
 */
package melnevex.lib.ookbeeme.services.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ItemListHolder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListNotificationInfo implements Serializable, ItemListHolder<NotificationsInfo> {

    /**
     * Fixed serialization id, so serialized forms stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = 4706255596410051791L;

    /**
     * Empty by default, so getList is non-null until setList stores another reference, which may
     * be null.
     */
    @JsonProperty(value = "items")
    private List<NotificationsInfo> _list = new ArrayList<NotificationsInfo>();

    @Override
    public void setList(List<NotificationsInfo> list) {
        _list = list;
    }

    @Override
    public List<NotificationsInfo> getList() {
        return _list;
    }

}
