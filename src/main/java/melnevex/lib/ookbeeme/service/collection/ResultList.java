/*
 * Jackson model holding ResultItem entries under the items key. The list starts as an empty
 * ArrayList, so a reply without items gives an empty list, and setList replaces the reference.
 */
package melnevex.lib.ookbeeme.service.collection;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import melnevex.lib.ookbeeme.service.ItemListHolder;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultList implements ItemListHolder<ResultItem> {

    @JsonProperty("items")
    private List<ResultItem> items = new ArrayList<>();

    @Override
    public void setList(List<ResultItem> list) {
        this.items = list;
    }

    @Override
    public List<ResultItem> getList() {
        return items;
    }

}
