/*
 * Drives the app from its launcher under Robolectric. Each gallery is tapped in the list, and its
 * grid screen is started from the intent the tap sent. For the grid, and for the viewer opened
 * from its first thumbnail, Up must start MainActivity and finish the screen. Each test starts
 * with a fresh Glide, so loads left running by an earlier test cannot stall it.
 */
package landator.bedroom.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void newGlide() throws ReflectiveOperationException {
        Screens.newGlide();
    }

    /**
     * Looks the title up by its resource name, so "84241" reads Gallery84241_activity_title.
     */
    private static String title(String gallery) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getString(context.getResources().getIdentifier(
                "Gallery" + gallery + "_activity_title", "string", context.getPackageName()));
    }

    /** Taps the gallery in the launcher and returns the screen that the tap starts. */
    private static AndromoActivity openFromLauncher(String gallery) throws Exception {
        MainActivity launcher = Screens.start(MainActivity.class, null).get();
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        // Assumes Screens.GALLERIES lists the galleries in the launcher's order, so a gallery's
        // index there is its row.
        int position = java.util.Arrays.asList(Screens.GALLERIES).indexOf(gallery);
        assertEquals(Screens.GALLERIES.length, list.getAdapter().getCount());
        assertEquals(title(gallery), list.getAdapter().getItem(position));

        // Calls MainActivity.onItemClick. Robolectric records the intent instead of starting a
        // screen, so follow builds that screen from it.
        list.performItemClick(list.getChildAt(position), position, position);

        return Screens.follow(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void theLauncherListsTheSixGalleriesAndOpensTheOneTapped() throws Exception {
        for (String gallery : Screens.GALLERIES) {
            AndromoActivity grid = openFromLauncher(gallery);

            assertEquals(Screens.grid(gallery), grid.getClass());
            assertEquals(title(gallery), grid.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void upFromEveryGalleryAndViewerReturnsToTheLauncher() throws Exception {
        for (String gallery : Screens.GALLERIES) {
            AndromoActivity grid = openFromLauncher(gallery);
            Screens.photoView(grid, gallery, 0).performClick();
            AndromoActivity viewer = Screens.follow(shadowOf(grid).getNextStartedActivity());

            for (AndromoActivity screen : new AndromoActivity[] { grid, viewer }) {
                String name = screen.getClass().getSimpleName();
                // AndromoActivity.onCreate sets this only when isParentReachable() is true and an
                // action bar exists.
                assertTrue(name, (screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

                // Runs onOptionsItemSelected, which starts the first class in
                // getParentClassNamesArray() with CLEAR_TOP and then calls finish().
                shadowOf(screen).clickMenuItem(android.R.id.home);

                Intent started = shadowOf(screen).getNextStartedActivity();
                assertEquals(name, MainActivity.class.getName(), started.getComponent().getClassName());
                assertTrue(name, screen.isFinishing());
            }
        }
    }
}
