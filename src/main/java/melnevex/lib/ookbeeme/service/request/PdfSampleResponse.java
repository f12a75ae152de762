package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The sample pages of a PDF; the payload is a FileInfoListHolder.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PdfSampleResponse extends ApiResponse<FileInfoListHolder> {
}
