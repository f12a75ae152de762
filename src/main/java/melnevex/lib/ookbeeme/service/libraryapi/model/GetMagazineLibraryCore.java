package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The items of the user's library; the payload is a ListGetMagazineLibrary.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetMagazineLibraryCore extends ApiResponse<ListGetMagazineLibrary> {
}
