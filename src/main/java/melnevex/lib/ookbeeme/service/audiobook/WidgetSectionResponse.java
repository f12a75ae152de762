package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Typed as ApiResponse of WidgetSection, whose entries may nest more.
 */
@org.b.a.a.i_2(ignoreUnknown=true)
public class WidgetSectionResponse extends ApiResponse<WidgetSection> {
}
