package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The user's shelves; the payload is a CollectionLibraryListInfos.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionLibraryCore extends ApiResponse<CollectionLibraryListInfos> {
}
