/*
 * Holds a list of CategoryInfo under the JSON key subCate, exposed through ItemListHolder's
 * getList and setList; it starts empty, so getList returns a list when the key is absent.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ItemListHolder;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown=true)
public class SubCategoryList2 implements ItemListHolder<CategoryInfo> {
	@org.codehaus.jackson.annotate.JsonProperty(value="subCate")
	private List<CategoryInfo> subCategories = new ArrayList<CategoryInfo>();

	@Override
	public void setList(List<CategoryInfo> subCategories) {
		this.subCategories = subCategories;
	}

	@Override
	public List<CategoryInfo> getList() {
		return subCategories;
	}


}
