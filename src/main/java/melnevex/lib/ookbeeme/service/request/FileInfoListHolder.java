/*
 * Wraps the JSON items array as a list of FileInfo, exposed through ItemListHolder.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.FileInfo;
import melnevex.lib.ookbeeme.service.ItemListHolder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FileInfoListHolder implements ItemListHolder<FileInfo> {

	/**
	 * The list starts empty, so getList returns a list when items is absent. setList replaces the
	 * reference, and passing null makes it null.
	 */
	@JsonProperty("items")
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
