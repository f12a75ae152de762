/*
 * A book entry whose isDisney always reports true, whatever the JSON says.
 */
package melnevex.lib.ookbeeme.service.catalogapi.model;

public class DisneyBookItem extends BookItem {
	
	@Override
	public boolean isDisney() {
		return true;
	}
}
