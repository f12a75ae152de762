/*
 * Exercises how OrmUserLibraryDatabaseManager merges server data with local rows. The first test
 * saves local library items, syncs a server list, and checks that local settings survive, unlisted
 * synced items go and unsent ones stay. The second loads shelf matches from the server and adds
 * one locally. It then removes both and checks that only the server-known match is kept, marked
 * for deletion. fromServer builds items by parsing JSON into GetMagazineLibraryInfo with Jackson.
 */
package melnevex.lib.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;

@RunWith(RobolectricTestRunner.class)
public class OrmUserLibraryDatabaseManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void serverSyncKeepsLocalChoicesAndDropsItemsNoLongerListed() throws Exception {
        OrmUserLibraryDatabaseManager db = OrmUserLibraryDatabaseManager.getInstance(context, "sync-user");
        UserLibraryInfo kept = fromServer("M1", "Magazine");
        // M1 gets local choices that the server copy won't carry, to show that the sync keeps
        // them.
        kept.setActiveFormat(ActiveFormat.Epub);
        kept.setComplete(true);
        kept.saveToDatabase(context, "sync-user");
        fromServer("M2", "Magazine").saveToDatabase(context, "sync-user");
        UserLibraryInfo unsent = fromServer("B9", "Book");
        // B9 is marked as not yet sent, so the sync must keep it even though the server list lacks
        // it.
        unsent.setMustUpdateToServer(true);
        unsent.saveToDatabase(context, "sync-user");

        List<UserLibraryInfo> server = new ArrayList<>();
        server.add(fromServer("M1", "Magazine"));
        server.add(fromServer("B1", "Book"));
        // The second argument maps each server item's issue code to that item.
        Map<String, UserLibraryInfo> codes = new HashMap<>();
        for (UserLibraryInfo info : server) {
            codes.put(info.getIssueCode(), info);
        }
        db.updateUserLibraryInfosFromServer(server, codes);

        UserLibraryInfo synced = db.getUserLibraryInfo("M1");
        assertEquals(ActiveFormat.Epub, synced.getActiveFormat());
        assertTrue(synced.isComplete());
        // M2 was saved before and is no longer listed, so the sync removes it.
        assertNull(db.getUserLibraryInfo("M2"));
        assertNotNull(db.getUserLibraryInfo("B9"));
        // B1 is new from the server and comes in with the item type given in its JSON.
        assertEquals("Book", db.getUserLibraryInfo("B1").getItemType());
        // Only B9 is still waiting to be sent.
        assertEquals(1, db.getAllUnsyncUserLibraryInfos().size());
    }

    @Test
    public void removingABookFromAShelfWaitsForTheServerUnlessItWasNeverSent() {
        OrmUserLibraryDatabaseManager db = OrmUserLibraryDatabaseManager.getInstance(context, "shelf-user");
        List<UserMatchingLibraryInfo> server = new ArrayList<>();
        // B1 comes from the server with Normal status on the Travel shelf.
        server.add(new UserMatchingLibraryInfo("Book", "B1", "2016-01-01T00:00:00Z", UserMatchingLibraryInfo.Status.Normal, "Travel"));
        db.updateMatchingLibraryInfosFromServer(server);
        // B2 is added locally only.
        db.copyCustomShelfBook(fromServerQuietly("B2"), "Travel");

        db.removeCustomShelfBook("B1", "Travel");
        db.removeCustomShelfBook("B2", "Travel");

        // The server-known book is kept and flagged MustDeleteToServer, while the local-only one
        // is deleted outright.
        assertEquals(UserMatchingLibraryInfo.Status.MustDeleteToServer, db.getMatchingLibraryInfo("B1", "Travel").getStatus());
        assertNull(db.getMatchingLibraryInfo("B2", "Travel"));
        assertNull(db.getMatchingLibraryInfos("Travel", UserMatchingLibraryInfo.Status.MustDeleteToServer));
        assertEquals(1, db.getAllUnsyncMatchingLibraryInfos().size());
    }

    private static UserLibraryInfo fromServer(String code, String type) throws Exception {
        // The JSON is built by string concatenation, so codes and types must not contain quotes.
        // itemType supplies getItemType.
        GetMagazineLibraryInfo info = new ObjectMapper().readValue("{\"code\":\"" + code + "\",\"name\":\"Issue " + code
                + "\",\"displayName\":\"Title " + code + "\",\"itemType\":\"" + type + "\",\"issueDate\":\"2016-05-01T00:00:00Z\"}",
                GetMagazineLibraryInfo.class);
        return new UserLibraryInfo(info);
    }

    /**
     * Wraps the checked exception so this can be called from a test that declares none.
     */
    private static UserLibraryInfo fromServerQuietly(String code) {
        try {
            return fromServer(code, "Book");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
