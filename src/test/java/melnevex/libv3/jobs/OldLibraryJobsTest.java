package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Adapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melnevex.lib.R;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import renvarex.LibraryMagazineIssueGridView;
import renvarex.LibraryMainFragment;

/** J36: the older library views, hosted by LibraryMainFragment (the first commit gives them no entry). */
@RunWith(RobolectricTestRunner.class)
public class OldLibraryJobsTest {

    /** The issue codes the fullest grid under a view shows. */
    private static List<String> shown(View view) {
        List<String> codes = new ArrayList<String>();
        for (LibraryMagazineIssueGridView grid : Shop.findAll(view, LibraryMagazineIssueGridView.class, new ArrayList<LibraryMagazineIssueGridView>())) {
            Adapter adapter = grid.getAdapter();
            if (adapter.getCount() > codes.size()) {
                codes.clear();
                for (int i = 0; i < adapter.getCount(); i++) {
                    codes.add(((MagazineIssueInfo) adapter.getItem(i)).getMagazineIssueCode());
                }
            }
        }
        return codes;
    }

    private static LibraryMainFragment open(FragmentTabs tabs) {
        LibraryMainFragment library = new LibraryMainFragment();
        tabs.getSupportFragmentManager().beginTransaction().add(android.R.id.content, library).commitNow();
        for (int i = 0; i < 40 && (shown(library.getBookView()).isEmpty() || shown(library.getMagazineView()).isEmpty()); i++) {
            Shop.settle(250);
        }
        return library;
    }

    @Test
    public void oldViewsShowTheAccountsBooksAndMagazines() {
        FragmentTabs tabs = Shop.start();
        Shop.signIn(tabs, "reader@mail.example", "secret1");
        LibraryMainFragment library = open(tabs);
        assertEquals("[bk-1003]", shown(library.getBookView()).toString());
        assertEquals("[mg-home-2611]", shown(library.getMagazineView()).toString());
    }

    /** The magazine grid shows one cell per magazine, its newest issue; a tap on it lists all its issues, newest first. */
    @Test
    public void magazineIssuesAreGroupedByHead() {
        FragmentTabs tabs = Shop.start();
        Shop.signIn(tabs, "issues@mail.example", "secret5");
        LibraryMainFragment library = open(tabs);
        assertEquals("[mg-home-2612]", shown(library.getMagazineView()).toString());
        LibraryMagazineIssueGridView grid = (LibraryMagazineIssueGridView) library.getMagazineView().findViewById(R.id.library_grid);
        grid.getAdapter().getView(0, null, grid).performClick();
        Shop.settle(300);
        assertEquals("[mg-home-2612, mg-home-2611]", shown(library.getMagazineView()).toString());
    }
}
