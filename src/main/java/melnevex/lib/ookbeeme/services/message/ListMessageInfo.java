/*
 * Holds the MessageInfo entries that Jackson reads from the JSON "items" array, and exposes them
 * through the ItemListHolder accessors.
 */
package melnevex.lib.ookbeeme.services.message;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ItemListHolder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListMessageInfo implements ItemListHolder<MessageInfo> {

    /**
     * Starts as an empty list, so getList is non-null until setList is called. setList keeps the
     * given reference as is, so passing null makes getList return null.
     */
    @JsonProperty(value = "items")
    private List<MessageInfo> _list = new ArrayList<MessageInfo>();

    @Override
    public void setList(List<MessageInfo> list) {
        _list = list;
    }

    @Override
    public List<MessageInfo> getList() {
        return _list;
    }

}
