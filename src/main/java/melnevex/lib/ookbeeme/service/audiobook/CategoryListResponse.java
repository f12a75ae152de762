package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Typed as ApiResponse of CategoryInfo and adds no fields of its own.
 */
@org.b.a.a.i_2(ignoreUnknown=true)
public class CategoryListResponse extends ApiResponse<CategoryInfo> {
	
}
