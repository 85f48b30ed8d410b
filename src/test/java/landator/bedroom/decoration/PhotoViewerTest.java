/*
 * Opens each gallery's viewer through Screens.openViewer with an index_position extra and checks
 * the pager. It must start at that index and have one page per photo, and each laid-out page must
 * pair a title with its own caption and photo. The captions menu item must hide title and caption
 * on every page, fading only the page in view, and the hidden state must outlast recreation, since
 * PhotoViewerFragment keeps it in its arguments. A long press on a photo must offer wallpaper,
 * then share, and leave the viewer open.
 */
package landator.bedroom.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    @Before
    public void newGlide() throws ReflectiveOperationException {
        Screens.newGlide();
    }

    @Test
    public void eachViewerOpensAtTheGivenPhotoAndEachPageShowsItsOwnPhotoTitleAndCaption() throws Exception {
        for (String gallery : Screens.GALLERIES) {
            AndromoActivity viewer = Screens.openViewer(gallery, 1).get();
            ViewPager pager = viewer.findViewById(R.id.pager);
            List<String> titles = Arrays.asList(Screens.array(gallery, "photo_titles"));
            assertEquals(gallery, 1, pager.getCurrentItem());
            assertEquals(gallery, Screens.array(gallery, "photo_files").length, pager.getAdapter().getCount());
            // Every page must be laid out at once for this count to match, because Screens.pages
            // skips children with no width.
            assertEquals(gallery, titles.size(), Screens.pages(viewer).size());

            for (View page : Screens.pages(viewer)) {
                // A page's index is found from its title, since the pager's children need not
                // follow adapter order; a title missing from photo_titles gives -1.
                int index = titles.indexOf(((TextView) page.findViewById(R.id.title)).getText().toString());
                assertTrue(gallery, index >= 0);
                assertEquals(gallery, Screens.array(gallery, "photo_captions")[index],
                        ((TextView) page.findViewById(R.id.caption)).getText().toString());
                assertEquals(gallery + " " + index, Screens.assetColour(Screens.assetPath(gallery, index)),
                        Screens.middleColour(Screens.shownPhoto((ImageView) page.findViewById(R.id.photo))));
            }
        }
    }

    @Test
    public void captionsHidesTitleAndCaptionOnEveryPageAndTheStateSurvivesRecreation() throws Exception {
        for (String gallery : Screens.GALLERIES) {
            ActivityController<AndromoActivity> controller = Screens.openViewer(gallery, 1);
            assertCaptions(gallery, controller.get(), true);

            shadowOf(controller.get()).clickMenuItem(R.id.captions);
            assertCaptions(gallery, controller.get(), false);
            for (View page : Screens.pages(controller.get())) {
                // Only the page in view fades.
                assertEquals(gallery, page == Screens.page(controller.get(), gallery, 1),
                        page.findViewById(R.id.caption_panel).getAnimation() != null);
            }

            // Restored fragments come back without newInstance, so their captionsShown argument
            // and their own BitmapCache lookup supply their state. idle() then runs what the new
            // screen posted.
            controller.recreate();
            Screens.idle();
            assertCaptions(gallery, controller.get(), false);

            shadowOf(controller.get()).clickMenuItem(R.id.captions);
            assertCaptions(gallery, controller.get(), true);
        }
    }

    private static void assertCaptions(String gallery, AndromoActivity viewer, boolean shown) {
        for (View page : Screens.pages(viewer)) {
            // isShown() is false once the caption panel is INVISIBLE, because it checks every
            // ancestor.
            assertEquals(gallery, shown, page.findViewById(R.id.title).isShown());
            assertEquals(gallery, shown, page.findViewById(R.id.caption).isShown());
        }
    }

    @Test
    public void aLongPressOnThePhotoOffersWallpaperAndShare() throws Exception {
        for (String gallery : Screens.GALLERIES) {
            AndromoActivity viewer = Screens.openViewer(gallery, 2).get();

            List<String> items = Screens.contextMenu(Screens.photoView(viewer, gallery, 2));

            // The order matters: wallpaper first, then share.
            assertEquals(gallery, Arrays.asList(viewer.getString(R.string.photo_context_menu_wallpaper),
                    viewer.getString(R.string.photo_context_menu_share)), items);
            assertFalse(gallery, viewer.isFinishing());
        }
    }
}
