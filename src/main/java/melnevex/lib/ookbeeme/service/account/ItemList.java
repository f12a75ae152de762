package melnevex.lib.ookbeeme.service.account;

import java.util.ArrayList;
import java.util.List;

import org.b.a.a.i_2;
import org.b.a.a.m;

import melnevex.lib.ookbeeme.service.ItemListHolder;

@i_2(ignoreUnknown = true)
public class ItemList implements ItemListHolder<Item>{

    @m("items")
    private List<Item> items = new ArrayList<>();

    @Override
    public void setList(List<Item> list) {
        this.items = list;
    }

    @Override
    public List<Item> getList() {
        return items;
    }
}
