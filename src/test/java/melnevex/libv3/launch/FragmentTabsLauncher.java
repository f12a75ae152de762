/*
 * Boots the app through AppStarter, lets it run four more seconds, prints the visible texts of the
 * whole window and saves the window as a PNG. It then opens the navigation drawer, prints the
 * drawer list's texts and saves a second PNG next to the first. print and write serve both steps,
 * and each write follows a settle, so posted layout and loaded content are already in the picture.
 * The file path comes from the launch.png system property and falls back to target/launch.png.
 */
package melnevex.libv3.launch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Not a test (name matches no surefire pattern): the body of the "start the program" command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentTabsLauncher {

    @Test
    public void launch() throws Exception {
        FragmentTabs activity = AppStarter.start().get();
        AppStarter.settle(4000);
        View root = activity.getWindow().getDecorView();
        print("screen", root);
        File out = write(root, System.getProperty("launch.png", "target/launch.png"));

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.tabs_drawer_layout);
        // false opens the drawer without animation, so it is fully open once the short settle has
        // run the posted tasks.
        drawer.openDrawer(GravityCompat.START, false);
        AppStarter.settle(500);
        print("drawer", activity.findViewById(R.id.tabs_drawer_list));
        // The drawer picture's name is derived from the first, e.g. target/launch.png becomes
        // target/launch-drawer.png.
        File drawerOut = write(root, out.getPath().replace(".png", "-drawer.png"));
        System.out.println("launched " + activity.getClass().getName() + ", screens written to "
                + out.getAbsolutePath() + " and " + drawerOut.getAbsolutePath());
    }

    private static void print(String name, View view) {
        List<String> texts = new ArrayList<String>();
        AppStarter.collectTexts(view, texts);
        System.out.println("--- " + name + " ---");
        for (String text : texts) {
            System.out.println(text);
        }
    }

    private static File write(View root, String path) throws Exception {
        // The bitmap takes the decor view's laid-out size, so the view must have been measured and
        // laid out before this is called.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(path);
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
