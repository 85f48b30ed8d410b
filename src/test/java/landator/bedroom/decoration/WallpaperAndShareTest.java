/*
 * Each test goes through every gallery in Screens.GALLERIES and, for each, a freshly built grid
 * and viewer from screens(). It acts on photo 1 through the photo's context menu, or through the
 * options menu on screens with a pager. It then checks what Robolectric's shadows recorded:
 * permission requests, started intents, files under the Pictures folder, the paths noted by
 * MediaStoreRows, toasts and the wallpaper bitmap. Permission grants, the rationale flag and
 * registered resolvers live on the shared application for the whole test, so tests that change
 * them set them back inside their loops.
 */
package landator.bedroom.decoration;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

/** Set as wallpaper and Share, on the grid and the viewer of every gallery, through their menus. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperAndShareTest {

    /**
     * JUnit runs this before every test method, so Screens.newGlide is called once per test,
     * before any screen is built.
     */
    @Before
    public void newGlide() throws ReflectiveOperationException {
        Screens.newGlide();
    }

    /**
     * Shared by every screen a test builds, so permissions granted or denied on its shadow apply
     * to later screens until changed again.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The grid and the viewer of every gallery, the viewer opened at photo 1. */
    private static List<AndromoActivity> screens(String gallery) throws Exception {
        // Each call builds new activities, so a loop over the result starts with screens that have
        // no permission request or started intent recorded yet.
        return Arrays.asList(Screens.openGrid(gallery), Screens.openViewer(gallery, 1).get());
    }

    /**
     * The public Pictures directory plus the app's own folder name, where the test expects the
     * wallpaper copies to be written.
     */
    private static File picturesFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Bedroom Decoration");
    }

    @Test
    public void wallpaperAsksForStoragePermissionAfterTheRationaleWhenOneIsDue() throws Exception {
        // Wallpaper reaches MediaStore in this flow, so the provider is registered here before the
        // first permission request can be granted.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreRows());
        for (String gallery : Screens.GALLERIES) {
            for (AndromoActivity screen : screens(gallery)) {
                String name = screen.getClass().getSimpleName();
                Screens.choose(Screens.photoView(screen, gallery, 1), R.string.photo_context_menu_wallpaper);

                // The screen must request WRITE_EXTERNAL_STORAGE with request code 2, and that
                // same code is passed back with the answer.
                ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
                assertEquals(name, 2, request.requestCode);
                assertArrayEquals(name, new String[] { WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
                // A denied answer must end the flow: no chooser may be started afterwards.
                screen.onRequestPermissionsResult(2, request.requestedPermissions,
                        new int[] { PackageManager.PERMISSION_DENIED });
                assertFalse(name, Screens.started(screen).contains(Intent.ACTION_CHOOSER));
            }

            // From here the rationale is due, so the same action must show an explanation dialog
            // first instead of requesting at once.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
            for (AndromoActivity screen : screens(gallery)) {
                String name = screen.getClass().getSimpleName();
                Screens.choose(Screens.photoView(screen, gallery, 1), R.string.photo_context_menu_wallpaper);
                // Null because nothing is requested until the dialog is answered, and the screen
                // was freshly built.
                assertNull(name, shadowOf(screen).getLastRequestedPermission());

                AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals(name, app.getString(R.string.file_save_permission_request),
                        ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
                rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Lets the click's work on the main looper run before the new request is read.
                Screens.idle();

                ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
                assertEquals(name, 2, request.requestCode);
                // Granted on the application as well, so the grant matches the GRANTED result
                // passed in next.
                shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
                screen.onRequestPermissionsResult(2, request.requestedPermissions,
                        new int[] { PackageManager.PERMISSION_GRANTED });
                assertTrue(name, Screens.started(screen).contains(Intent.ACTION_CHOOSER));
                // Denied again so the next screen starts from the same no-permission state this
                // loop assumes.
                shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
            }
            // Reset so the next gallery's first pass again expects a direct request with no
            // rationale.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        }
    }

    @Test
    public void theCopyInPicturesIsOfferedThroughSetAsByItsMediaStoreUri() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MediaStoreRows media = new MediaStoreRows();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        for (String gallery : Screens.GALLERIES) {
            for (AndromoActivity screen : screens(gallery)) {
                String name = screen.getClass().getSimpleName();
                byte[] photo = Screens.assetBytes(Screens.assetPath(gallery, 1));
                // Earlier copies are removed so each screen's first copy is named wallpaper.jpg
                // rather than a later free name.
                File[] old = picturesFolder().listFiles();
                for (int i = 0; old != null && i < old.length; i++) {
                    old[i].delete();
                }
                // Emptied so the copy's row is the first one, which the test expects at id 1.
                media.paths.clear();

                // Not yet in MediaStore: a row is added for the copy.
                Screens.choose(Screens.photoView(screen, gallery, 1), R.string.photo_context_menu_wallpaper);

                File copy = new File(picturesFolder(), "wallpaper.jpg");
                assertArrayEquals(name, photo, Screens.readAll(new FileInputStream(copy)));
                // Exactly one path was added, the absolute path of the copy, showing a row was
                // inserted for it.
                assertEquals(name, Arrays.asList(copy.getAbsolutePath()), media.paths);
                Intent setAs = setAsIntent(screen);
                assertEquals(name, "image/*", setAs.getType());
                assertEquals(name, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), setAs.getData());

                // Already in MediaStore, as once the scanner has run: its row is used. The next copy
                // takes the next free name.
                File next = new File(picturesFolder(), "wallpaper1.jpg");
                media.paths.add(next.getAbsolutePath());
                // A screen with a pager offers Set as wallpaper in its options menu, so its second
                // attempt goes through that item instead of the context menu.
                if (screen.findViewById(R.id.pager) != null) {
                    shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
                } else {
                    Screens.choose(Screens.photoView(screen, gallery, 1), R.string.photo_context_menu_wallpaper);
                }
                assertArrayEquals(name, photo, Screens.readAll(new FileInputStream(next)));
                // Still two paths: the listed path was used as it stood and no further row was
                // added, so the Uri ends in the id 2 of that listed row.
                assertEquals(name, 2, media.paths.size());
                assertEquals(name, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"),
                        setAsIntent(screen).getData());
            }
        }
    }

    /**
     * Pops the next started intent, checks that it is a chooser with the Set as title, and returns
     * the ACTION_ATTACH_DATA intent wrapped inside it.
     */
    private static Intent setAsIntent(AndromoActivity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(screen.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        return setAs;
    }

    @Test
    public void whenNoAppTakesSetAsThePickerOpensOrThePhotoIsSetDirectlyWithAToast() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreRows());
        // With activity checking on and no resolvers registered, starting an activity fails, so
        // the screen has to set the bitmap itself through WallpaperManager.
        shadowOf(app).checkActivities(true);
        WallpaperManager wallpaper = WallpaperManager.getInstance(app);
        for (String gallery : Screens.GALLERIES) {
            for (AndromoActivity screen : screens(gallery)) {
                String name = screen.getClass().getSimpleName();
                // The toast count accumulates across screens, so each screen compares against the
                // count taken before its own action.
                int toasts = ShadowToast.shownToastCount();

                Screens.choose(Screens.photoView(screen, gallery, 1), R.string.photo_context_menu_wallpaper);

                assertNotNull(name, shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
                // Setting the bitmap alone shows no toast; the success toast waits for the
                // wallpaper-changed broadcast.
                assertEquals(name, toasts, ShadowToast.shownToastCount());
                screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                // Delivers the broadcast on the main looper before the toast count is read.
                Screens.idle();
                assertEquals(name, toasts + 1, ShadowToast.shownToastCount());
                assertEquals(name, app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
                // A change that this screen did not make shows nothing.
                screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                Screens.idle();
                assertEquals(name, toasts + 1, ShadowToast.shownToastCount());
                screen.finish();
            }
        }

        // Registers one activity that resolves ACTION_SET_WALLPAPER, so from now on the screen
        // must start that picker instead of setting the bitmap directly.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "picker";
        picker.activityInfo.name = "picker.Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        for (String gallery : Screens.GALLERIES) {
            for (AndromoActivity screen : screens(gallery)) {
                Screens.choose(Screens.photoView(screen, gallery, 1), R.string.photo_context_menu_wallpaper);

                List<String> started = Screens.started(screen);
                // The started actions are added to the message so a failure shows what was
                // launched instead.
                assertTrue(screen.getClass().getSimpleName() + started, started.contains(Intent.ACTION_SET_WALLPAPER));
            }
        }
    }

    /**
     * Screens with a pager are tested twice, once through the context menu and once through the
     * options Share item, and both intents get the same checks.
     */
    @Test
    public void shareSendsTheProviderUriOfThePhotoWhichReadsBackItsBytesNameSizeAndType() throws Exception {
        for (String gallery : Screens.GALLERIES) {
            for (AndromoActivity screen : screens(gallery)) {
                String name = screen.getClass().getSimpleName();
                String path = Screens.assetPath(gallery, 1);
                List<Intent> shares = new ArrayList<>();
                Screens.choose(Screens.photoView(screen, gallery, 1), R.string.photo_context_menu_share);
                shares.add(shadowOf(screen).getNextStartedActivity());
                if (screen.findViewById(R.id.pager) != null) {
                    shadowOf(screen).clickMenuItem(R.id.share);
                    shares.add(shadowOf(screen).getNextStartedActivity());
                }

                for (Intent chooser : shares) {
                    assertEquals(name, Intent.ACTION_CHOOSER, chooser.getAction());
                    assertEquals(name, app.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
                    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                    assertEquals(name, Intent.ACTION_SEND, send.getAction());
                    assertEquals(name, "image/jpeg", send.getType());
                    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
                    // The content Uri is the provider's authority followed by the asset path
                    // unchanged, so the provider can find the asset from the path alone.
                    assertEquals(name, "content://landator.bedroom.decoration.provider.FileAssetProvider/" + path, uri.toString());

                    // Reading through the ContentResolver runs the provider's open path, and the
                    // bytes must equal the asset's bytes.
                    try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                        assertArrayEquals(name, Screens.assetBytes(path), Screens.readAll(in));
                    }
                    // The query must give one row whose display name is the last path segment,
                    // whose size is the asset's byte length, and whose type is image/jpeg.
                    try (Cursor row = app.getContentResolver().query(uri, null, null, null, null)) {
                        assertTrue(row.moveToFirst());
                        assertEquals(uri.getLastPathSegment(), row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                        assertEquals(Screens.assetBytes(path).length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
                        assertEquals("image/jpeg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
                    }
                }
            }
        }
    }

    @Test
    public void theProviderRefusesAMissingPhotoAndGivesItNoSize() throws Exception {
        // A Uri of the provider's form whose asset does not exist.
        Uri missing = Uri.parse("content://landator.bedroom.decoration.provider.FileAssetProvider/Gallery84238/none.jpg");
        try {
            app.getContentResolver().openInputStream(missing);
            throw new AssertionError("opened a missing photo");
        } catch (FileNotFoundException e) {
            // The message is R.string.unable_to_open_file formatted with the Uri itself.
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
        try (Cursor row = app.getContentResolver().query(missing, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("none.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The row still names the file, none.jpg from the last segment, but has no SIZE column
            // at all, so its index is -1.
            assertEquals(-1, row.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    /**
     * Both checks are made, one restriction at a time: wallpaper not allowed, then allowed again
     * but not supported. Either one alone must hide the wallpaper items.
     */
    @Test
    public void noWallpaperItemsAreOfferedWhereTheDeviceRestrictsWallpaper() throws Exception {
        ShadowWallpaperManager wallpaper = shadowOf(WallpaperManager.getInstance(app));
        wallpaper.setIsSetWallpaperAllowed(false);
        assertOnlyShareOffered();
        wallpaper.setIsSetWallpaperAllowed(true);
        wallpaper.setIsWallpaperSupported(false);
        assertOnlyShareOffered();
    }

    /**
     * On every screen the photo's context menu must hold exactly one item, Share. On screens with
     * a pager, the options menu must drop Set as wallpaper while Captions and Share stay.
     */
    private void assertOnlyShareOffered() throws Exception {
        for (String gallery : Screens.GALLERIES) {
            for (AndromoActivity screen : screens(gallery)) {
                String name = screen.getClass().getSimpleName();
                assertEquals(name, Arrays.asList(app.getString(R.string.photo_context_menu_share)),
                        Screens.contextMenu(Screens.photoView(screen, gallery, 1)));
                Menu options = shadowOf(screen).getOptionsMenu();
                if (screen.findViewById(R.id.pager) != null) {
                    assertNull(name, options.findItem(R.id.set_as_wallpaper));
                    assertNotNull(name, options.findItem(R.id.captions));
                    assertNotNull(name, options.findItem(R.id.share));
                }
            }
        }
    }
}
