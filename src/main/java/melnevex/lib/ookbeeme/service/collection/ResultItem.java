package melnevex.lib.ookbeeme.service.collection;

import melnevex.lib.ookbeeme.service.CatalogPayload;

/**
 * One entry of a referral or reward list, kept as its JSON fields.
 */
public class ResultItem extends CatalogPayload {
}
