package landator.bedroom.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theLauncherListsTheSixGalleriesAndOpensTheOneTapped() throws Exception {
        for (int i = 0; i < Screens.GALLERIES.length; i++) {
            MainActivity launcher = Screens.start(MainActivity.class, null).get();
            ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(Screens.GALLERIES.length, list.getAdapter().getCount());
            int title = launcher.getResources().getIdentifier(
                    "Gallery" + Screens.GALLERIES[i] + "_activity_title", "string", launcher.getPackageName());
            assertEquals(launcher.getString(title), list.getAdapter().getItem(i));

            list.performItemClick(list.getChildAt(i), i, i);

            Intent started = shadowOf(launcher).getNextStartedActivity();
            assertEquals(Screens.grid(Screens.GALLERIES[i]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void upFromEveryGalleryAndViewerReturnsToTheLauncher() throws Exception {
        for (String gallery : Screens.GALLERIES) {
            AndromoActivity[] screens = { Screens.openGrid(gallery), Screens.openViewer(gallery, 0).get() };
            for (AndromoActivity screen : screens) {
                String name = screen.getClass().getSimpleName();
                ActionBar bar = screen.getSupportActionBar();
                assertTrue(name, (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
                assertEquals(name, screen.getString(screen.getResources().getIdentifier(
                        "Gallery" + gallery + "_activity_title", "string", screen.getPackageName())), bar.getTitle());

                shadowOf(screen).clickMenuItem(android.R.id.home);

                Intent started = shadowOf(screen).getNextStartedActivity();
                assertEquals(name, MainActivity.class.getName(), started.getComponent().getClassName());
                assertTrue(name, screen.isFinishing());
            }
        }
    }
}
