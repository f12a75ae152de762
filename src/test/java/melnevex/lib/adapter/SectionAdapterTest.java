package melnevex.lib.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SectionAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ArrayAdapter<String> list(String... items) {
        return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>(Arrays.asList(items)));
    }

    @Test
    public void eachSectionIsAHeaderThatCannotBeTappedFollowedByItsRows() {
        SectionAdapter adapter = new SectionAdapter(context, list());
        adapter.addSection("Account", list("Library", "Wish List"));
        adapter.addSection("More", list("Settings"));

        assertEquals(5, adapter.getCount());
        assertEquals("Account", adapter.getItem(0));
        assertFalse(adapter.isEnabled(0));
        assertEquals("Wish List", adapter.getItem(2));
        assertTrue(adapter.isEnabled(2));
        assertEquals("More", adapter.getItem(3));
        assertFalse(adapter.isEnabled(3));
        assertEquals("Settings", adapter.getItem(4));
    }

    @Test
    public void aChangeInOneSectionReachesTheList() {
        SectionAdapter adapter = new SectionAdapter(context, list());
        ArrayAdapter<String> section = list("Settings");
        adapter.addSection("More", section);
        final int[] changes = new int[1];
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        section.add("Storage");

        assertEquals(1, changes[0]);
        assertEquals(3, adapter.getCount());
        assertEquals("Storage", adapter.getItem(2));
    }
}
