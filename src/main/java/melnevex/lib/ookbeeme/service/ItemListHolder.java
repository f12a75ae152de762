package melnevex.lib.ookbeeme.service;

import java.util.List;

/**
 * A JSON model that carries a list of items.
 */
public interface ItemListHolder<T> {

    List<T> getList();

    void setList(List<T> list);
}
