package melnevex.lib.v3.data.adapter.usagestorage;

import java.util.List;

/**
 * Told about a background read of the downloaded items: before it starts, the total bytes used,
 * then the entries found.
 */
public interface ReadDownloadedBookListener {
	void onPrepareUI();

	void onFinishReadData(long downloadCacheUsedBytes);

	void onFinishReadDownloadUsageItem(List<UsageItemTarget> items);
}
