package landator.bedroom.decoration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The six galleries as the app joins them, and what a person does on their screens. */
final class Screens {

    static final String[] GALLERIES = { "84238", "84239", "84240", "84241", "84242", "84243" };

    static Class<?> grid(String gallery) throws ClassNotFoundException {
        return Class.forName("landator.bedroom.decoration.Gallery" + gallery);
    }

    static Class<?> viewer(String gallery) throws ClassNotFoundException {
        return Class.forName("landator.bedroom.decoration.Gallery" + gallery + "_Content");
    }

    static String[] array(String gallery, String kind) {
        Context context = RuntimeEnvironment.getApplication();
        int id = context.getResources().getIdentifier("Gallery" + gallery + "_" + kind, "array",
                context.getPackageName());
        return context.getResources().getStringArray(id);
    }

    static String assetPath(String gallery, int index) {
        return "Gallery" + gallery + "/gallery_581459_182190_" + gallery + "/"
                + array(gallery, "photo_files")[index];
    }

    static byte[] assetBytes(String path) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return readAll(in);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The colour at the middle of the photo that the asset holds. */
    static int assetColour(String path) throws IOException {
        byte[] bytes = assetBytes(path);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Waits a bounded time for Glide, which decodes off the main thread, to show the photo. */
    static Bitmap shownPhoto(ImageView view) throws InterruptedException {
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull("no photo shown", view.getDrawable());
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static int middleColour(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Gives the test a Glide of its own. Robolectric drops the main-thread messages of loads that
     * an earlier test left running, and the one Glide would wait on them for good.
     */
    static void newGlide() throws ReflectiveOperationException {
        java.lang.reflect.Method tearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends android.app.Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /** Starts the screen that an intent of the app names, as Android would. */
    @SuppressWarnings("unchecked")
    static AndromoActivity follow(Intent intent) throws ClassNotFoundException {
        Class<AndromoActivity> screen = (Class<AndromoActivity>) Class.forName(intent.getComponent().getClassName());
        return start(screen, intent).get();
    }

    @SuppressWarnings("unchecked")
    static AndromoActivity openGrid(String gallery) throws ClassNotFoundException {
        return start((Class<AndromoActivity>) grid(gallery), null).get();
    }

    @SuppressWarnings("unchecked")
    static ActivityController<AndromoActivity> openViewer(String gallery, int index)
            throws ClassNotFoundException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewer(gallery));
        intent.putExtra("index_position", index);
        return start((Class<AndromoActivity>) viewer(gallery), intent);
    }

    /** The grid's cell, or the viewer's page, that shows the photo at index. */
    static View photoView(AndromoActivity screen, String gallery, int index) {
        RecyclerView recycler = screen.findViewById(R.id.recycler);
        if (recycler != null) {
            return recycler.findViewHolderForAdapterPosition(index).itemView;
        }
        return page(screen, gallery, index).findViewById(R.id.photo);
    }

    /** The viewer's page that shows the title at index. */
    static View page(AndromoActivity viewer, String gallery, int index) {
        String title = array(gallery, "photo_titles")[index];
        for (View page : pages(viewer)) {
            if (title.equals(((TextView) page.findViewById(R.id.title)).getText().toString())) {
                return page;
            }
        }
        fail("no page for " + title);
        return null;
    }

    /**
     * The pages the pager lays out. After re-creation it also holds a page of no size: onCreate
     * turns to index_position before the adapter gets its saved pages back.
     */
    static List<View> pages(AndromoActivity viewer) {
        ViewPager pager = viewer.findViewById(R.id.pager);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getWidth() > 0) {
                pages.add(pager.getChildAt(i));
            }
        }
        return pages;
    }

    /** The actions of the screens that the screen started since last asked. */
    static List<String> started(android.app.Activity screen) {
        List<String> actions = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(screen).getNextStartedActivity()) != null; ) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /** Long-presses the view and returns the context menu's items. */
    static List<String> contextMenu(View view) {
        view.performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(items.getAdapter().getItem(i).toString());
        }
        return titles;
    }

    /** Long-presses the view and picks the item with the given title. */
    static void choose(View view, int title) {
        List<String> titles = contextMenu(view);
        int position = titles.indexOf(view.getContext().getString(title));
        if (position < 0) {
            fail("no item " + view.getContext().getString(title) + " in " + titles);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        idle();
    }

    private Screens() {
    }
}
