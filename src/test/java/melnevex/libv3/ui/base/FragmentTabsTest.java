/*
 * Each test starts the app through AppStarter.start, which brings up the backend replacement and
 * binds the spice service before building FragmentTabs, and then drives the activity's methods
 * directly. The first test reads the drawer adapter and waits for a shop title in the tab
 * container. The second selects a drawer section and an action. The third works on the static
 * sliding panel.
 */
package melnevex.libv3.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.R;
import melnevex.libv3.launch.AppStarter;
import melnevex.libv3.utilities.SettingsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentTabsTest {

    @Test
    public void startsWithTheDrawerEntriesAndTheBookStoreFilledFromTheShop() {
        FragmentTabs activity = AppStarter.start().get();

        ListView drawerList = (ListView) activity.findViewById(R.id.tabs_drawer_list);
        List<String> drawer = new ArrayList<String>();
        // Items are turned into text with String.valueOf, so the checks rely on each adapter item
        // printing as its label.
        for (int i = 0; i < drawerList.getAdapter().getCount(); i++) {
            drawer.add(String.valueOf(drawerList.getAdapter().getItem(i)));
        }
        // The collected list is the failure message, so a missing entry shows what the drawer did
        // hold.
        assertTrue(drawer.toString(), drawer.contains(activity.getString(R.string.aA)));
        assertTrue(drawer.toString(), drawer.contains(activity.getString(R.string.gx)));

        assertEquals(activity.getString(R.string.tab_book_store), activity.getCurrentTabTag());
        // The titles come from the backend on background threads. waitForText keeps running the
        // main looper until the title appears or 20 seconds pass, and returns the texts it saw
        // last.
        List<String> home = AppStarter.waitForText(activity.findViewById(R.id.tabs_container), "The Silent Harbor", 20000);
        assertTrue(home.toString(), home.contains("The Silent Harbor"));
    }

    @Test
    public void aDrawerSectionOpensItsTabAndTheDebugActionOpensTheSettings() {
        FragmentTabs activity = AppStarter.start().get();

        activity.onSectionSelected(activity.getString(R.string.mv));
        // Lets the work posted by the section change run before the current tab tag is read.
        AppStarter.settle(500);
        assertEquals(activity.getString(R.string.tab_promotion), activity.getCurrentTabTag());

        activity.onActionSelected(911);
        // Robolectric records started intents without launching them, so the settings activity is
        // checked through the recorded intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void scrollingAListDownHidesTheHeaderAndCollapseBringsItBack() {
        FragmentTabs activity = AppStarter.start().get();
        // The panel comes from a static getter on FragmentTabs, not from this activity instance.
        FragmentTabs.SlidingPanel panel = FragmentTabs.getSlidingPanel();

        // A downward scroll of 40 hides the header. onPageChanged is expected to show it again.
        panel.onScrolledBy(40);
        assertTrue(!panel.isShown());
        activity.onPageChanged();
        assertTrue(panel.isShown());
    }
}
