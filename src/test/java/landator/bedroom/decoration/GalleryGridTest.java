/*
 * Checks each gallery's grid under Robolectric. It expects one cell per entry of the gallery's
 * photo_index_files array, square cells that split the screen width evenly between the columns,
 * and each thumbnail showing its asset's photo decoded as ARGB_8888. It also checks that a tap
 * opens the matching viewer at the tapped index, and that a second grid reuses the Bitmap that
 * BitmapCache kept from the first.
 */
package landator.bedroom.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {

    @Before
    public void newGlide() throws ReflectiveOperationException {
        Screens.newGlide();
    }

    @Test
    public void eachGridShowsASquareThumbnailOfEveryPhotoDecodedInArgb8888() throws Exception {
        for (String gallery : Screens.GALLERIES) {
            AndromoActivity grid = Screens.openGrid(gallery);
            RecyclerView recycler = grid.findViewById(R.id.recycler);
            int columns = ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount();
            String[] files = Screens.array(gallery, "photo_index_files");
            assertEquals(gallery, files.length, recycler.getAdapter().getItemCount());

            for (int i = 0; i < files.length; i++) {
                // Expects every cell to be laid out; a cell off screen would give a null holder
                // here.
                ImageView thumbnail = recycler.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.thumbnail);
                ViewGroup.LayoutParams size = thumbnail.getLayoutParams();
                assertEquals(gallery, size.width, size.height);
                // The width is the screen width divided by the span count in whole pixels: 1081
                // pixels over 3 columns gives 360, with the remainder dropped.
                assertEquals(gallery, grid.getResources().getDisplayMetrics().widthPixels / columns, size.width);

                Bitmap photo = Screens.shownPhoto(thumbnail);
                String path = "Gallery" + gallery + "/gallery_581459_182190_" + gallery + "/" + files[i];
                // Compares the middle pixel of the shown bitmap with that of the asset decoded
                // directly, so the right photo is matched without comparing sizes.
                assertEquals(gallery + " " + i, Screens.assetColour(path), Screens.middleColour(photo));
                assertEquals(gallery + " " + i, Bitmap.Config.ARGB_8888, photo.getConfig());
            }
        }
    }

    @Test
    public void tappingTheSecondThumbnailOpensThatGallerysViewerAtIt() throws Exception {
        for (String gallery : Screens.GALLERIES) {
            AndromoActivity grid = Screens.openGrid(gallery);

            Screens.photoView(grid, gallery, 1).performClick();

            Intent started = shadowOf(grid).getNextStartedActivity();
            assertEquals(Screens.viewer(gallery).getName(), started.getComponent().getClassName());
            // The viewer reads the tapped position from the index_position extra; -1 marks a
            // missing extra.
            assertEquals(1, started.getIntExtra("index_position", -1));
        }
    }

    @Test
    public void aPhotoAlreadyLoadedIsShownAtOnceFromTheCache() throws Exception {
        ImageView first = Screens.openGrid("84240").findViewById(R.id.thumbnail);
        Bitmap loaded = Screens.shownPhoto(first);

        // BitmapCache keeps one instance per process, so this grid should find the first grid's
        // drawable under the same asset path.
        ImageView again = Screens.openGrid("84240").findViewById(R.id.thumbnail);

        assertSame(loaded, ((android.graphics.drawable.BitmapDrawable) again.getDrawable()).getBitmap());
        // A null tag, as PhotoViewerFragment leaves on a cache hit, means no waiting ImageLoadTask
        // can show a photo into this view.
        assertNull(again.getTag());
    }
}
