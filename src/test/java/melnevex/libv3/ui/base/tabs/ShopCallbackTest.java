package melnevex.libv3.ui.base.tabs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShopCallbackTest {

    private final StringBuilder calls = new StringBuilder();

    private final ShopCallback host = new ShopCallback() {
        @Override
        public void showLoginDialog(boolean fromMenu) {
            calls.append("login ");
        }

        @Override
        public void refreshTabFragments(boolean reload, boolean clearCache) {
            calls.append("refresh:" + reload + " ");
        }

        @Override
        public void showAlert(String title, String message) {
            calls.append("alert:" + message + " ");
        }
    };

    @Test
    public void everyNameForTheSameRequestReachesTheOneMethodTheHostOverrides() {
        host.showLogin(false);
        host.requestLogin(true);
        host.onLoginRequired(true);
        host.refresh(true, false);
        host.refreshTabs(false, false);
        host.showErrorDialog("Error", "failed");
        host.showMessage("done");

        assertEquals("login login login refresh:true refresh:false alert:failed alert:done ", calls.toString());
    }
}
