package melnevex.lib.task;

import melnevex.lib.task.cache.IssueCodeStore;
import melnevex.lib.v3.config.AppConfigHolder;

/**
 * The codes of the issues purchased of one kind (0 magazines, 1 books) that the old library kept
 * as removed.
 */
public class PurchaseResponse extends IssueCodeStore {

    public PurchaseResponse(int type) {
        super(AppConfigHolder.getInstance().getContext(), "purchase_" + type);
    }
}
