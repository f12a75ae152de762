package melnevex.lib.v3.storage;

import android.content.Context;
import android.os.Environment;

import melnevex.lib.preferences.StorageManager;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;
import melnevex.libv3.utilities.LibraryManager;

/**
 * The storage-usage screen of the app: the library manager's downloads, the plain header, no
 * toolbar menu. A deleted row's files are removed at once.
 */
public class StorageUsageFragment extends StorageUsageBaseFragment {
    
    @Override
    public StorageHeaderHolder createHeader(Context context) {
        return new StorageHeaderHolder(context);
    }
    
    @Override
    public boolean isItemRemovable(UsageItemTarget item) {
        getStorageManager().removeUsageItem(item, false);
        return true;
    }
    
    @Override
    public StorageManager getStorageManager() {
        return LibraryManager.getInstance();
    }
    
    @Override
    public boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    
    @Override
    public MenuConfig getMenuConfig() {
        return null;
    }
}
