package melnevex.lib.ookbeeme.service.collection;

import java.util.ArrayList;
import java.util.List;

import org.b.a.a.i_2;
import org.b.a.a.m;

import melnevex.lib.ookbeeme.service.ItemListHolder;

@i_2(ignoreUnknown = true)
public class ResultList implements ItemListHolder<ResultItem> {

    @m("items")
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
