package melnevex.lib.ookbeeme.service.request;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.FileInfo;
import melnevex.lib.ookbeeme.service.ItemListHolder;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * Starts with an empty list. setList stores the given list itself, so a null argument stays null.
 */
@i_2(ignoreUnknown = true)
public class FileInfoListHolder implements ItemListHolder<FileInfo> {

	@m("items")
	private List<FileInfo> items = new ArrayList<FileInfo>();

	@Override
	public void setList(List<FileInfo> list) {
		this.items = list;
	}

	@Override
	public List<FileInfo> getList() {
		return items;
	}
}
