/*
 * Robolectric tests of the gallery grid and its context menu. Each test reaches the gallery as a
 * user would: it clicks the dashboard's first row and launches Gallery107020 with the intent that
 * click started. A fake MediaStore records the paths inserted into it. asset() reads the expected
 * bytes straight from the app's assets, so copies and shared streams can be compared byte for
 * byte. longPress builds a cell's real context menu and picks an item by title.
 */
package com.mivorio.dev623845.app680998;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoIndexTest {

    /**
     * Asset folder of the gallery's photos; the tests append file names such as coral.jpg.
     */
    static final String PHOTOS = "Gallery107020/gallery_680998_623845_107020/";

    /**
     * The device's MediaStore as an app that targets SDK 28 sees it, with rows keyed by their
     * _data path. Robolectric's own media provider refuses _data, as it would for a newer target.
     */
    static final class LegacyMediaStore extends ContentProvider {

        /**
         * Row ids are list positions plus one, so the first insert gets id 1.
         */
        final List<String> paths = new ArrayList<>();

        static LegacyMediaStore register() {
            LegacyMediaStore mediaStore = new LegacyMediaStore();
            // Registered when the field is initialised, so it takes the MediaStore authority
            // before any activity runs.
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
            return mediaStore;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            // Takes the _data path from the first selection argument. A known path yields one row
            // with its id, and an unknown one an empty cursor.
            if (paths.contains(selectionArgs[0])) {
                cursor.addRow(new Object[]{paths.indexOf(selectionArgs[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // Returns the uri with the new row's id appended, for example /1 for the first insert,
            // which the wallpaper test expects in the set-as intent.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private final LegacyMediaStore mediaStore = LegacyMediaStore.register();
    private Gallery107020 index;
    private RecyclerView grid;

    @Before
    public void startFromTheDashboard() {
        // Runs each AsyncTask's background work at execute(), on the calling thread; its
        // onPostExecute still waits for the main looper to be idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        // Lets the dashboard's RecyclerView lay out its row before that row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) dashboard.findViewById(R.id.recycler)).getChildAt(0).performClick();
        // Launches the gallery with the intent captured from the click, so it starts with whatever
        // extras the dashboard set.
        index = Robolectric.buildActivity(Gallery107020.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // Completes the grid's layout and delivers the thumbnail results to onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
        grid = (RecyclerView) index.findViewById(R.id.recycler);
    }

    static byte[] asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            // readAllBytes requires Java 9 or later on the test JVM.
            return in.readAllBytes();
        }
    }

    // Long-presses the view and picks the context menu's item with the given title.
    static MenuItem longPress(View view, String title) {
        // createContextMenu fills the menu the way a real long press would, before any item is
        // chosen.
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                return menu.getItem(i);
            }
        }
        // Failing with the missing title makes a renamed menu item easy to spot.
        throw new AssertionError("no context menu item " + title);
    }

    @Test
    public void gridShowsADecodedThumbnailPerPhotoInColumnsThatFillTheDisplay() {
        // The default display is 320x470 px: a third of the shorter side gives 3 columns of 106,
        // rounded up to 4 columns of 80.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
            // Each cell's width is set to the column width derived above.
            assertEquals(80, thumbnail.getLayoutParams().width);
            assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
            assertEquals(64, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void aLoadedPhotoShowsOnlyInAViewStillTaggedWithItsFile() {
        ImageView recycled = new ImageView(index);
        // The view is already bound to another photo, as a recycled grid cell would be.
        recycled.setTag(PHOTOS + "coral.jpg");
        new ImageLoadTask(recycled, PHOTOS + "reef.jpg").execute();
        // Delivers onPostExecute, whose tag check must reject the reef.jpg result.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(recycled.getDrawable());
    }

    @Test
    public void tappingACellOpensTheViewerAtItsIndex() {
        // The third cell, so the viewer must open at index 2.
        grid.getChildAt(2).performClick();
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery107020_Content.class.getName(), started.getComponent().getClassName());
        // A default of -1 tells a missing extra apart from index 0.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void shareServesThePhotoToOtherAppsThroughFileAssetProvider() throws Exception {
        // Cell 1 holds lagoon.jpg, which the byte comparison below relies on.
        assertTrue(index.onContextItemSelected(longPress(grid.getChildAt(1), "Share")));
        Intent chooser = shadowOf(index).getNextStartedActivity();
        // The chooser wraps the send intent, whose EXTRA_STREAM is the content uri handed to the
        // receiving app.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivorio.dev623845.app680998.provider.FileAssetProvider", stream.getAuthority());

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Reads through the ContentResolver, as another app would, and compares the result with
        // the asset's own bytes.
        try (InputStream in = resolver.openInputStream(stream)) {
            assertArrayEquals(asset(PHOTOS + "lagoon.jpg"), in.readAllBytes());
        }
        // A query with no projection must still return the OpenableColumns name and size that
        // receiving apps use.
        try (Cursor cursor = resolver.query(stream, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("lagoon.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(asset(PHOTOS + "lagoon.jpg").length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("image/jpeg", resolver.getType(stream));

        // A file the gallery does not have must fail with FileNotFoundException and the provider's
        // message.
        Uri missing = Uri.parse("content://com.mivorio.dev623845.app680998.provider.FileAssetProvider/none.jpg");
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open " + missing, e.getMessage());
        }
    }

    @Test
    public void wallpaperAsksForStorageThenCopiesThePhotoAndOffersSetAs() throws Exception {
        assertTrue(index.onContextItemSelected(longPress(grid.getChildAt(0), "Set as wallpaper")));
        // Without the storage permission, the item only asks for it, using request code 2; the
        // result is fed back by hand below.
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
        // Drops anything started so far, so the next started activity checked is the set-as
        // chooser.
        shadowOf(index).clearNextStartedActivities();

        // Grants the permission first and then replays the result callback, since Robolectric
        // shows no permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        index.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Mermaid Wallpapers");
        // The first copy is wallpaper.jpg, in a Pictures subfolder named after the app, and must
        // match coral.jpg, the asset behind cell 0.
        assertArrayEquals(asset(PHOTOS + "coral.jpg"), java.nio.file.Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));
        Intent setAs = shadowOf(index).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The uri carries the id LegacyMediaStore gave the inserted row, which is 1 for the first
        // insert.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", setAs.getData().toString());
        assertEquals(new File(folder, "wallpaper.jpg").getAbsolutePath(), mediaStore.paths.get(0));

        // A second wallpaper is numbered, and the toast shows once for the change started here.
        assertTrue(index.onContextItemSelected(longPress(grid.getChildAt(0), "Set as wallpaper")));
        assertTrue(new File(folder, "wallpaper1.jpg").exists());
        index.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        index.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Delivers the queued broadcasts to whatever receiver the screen registered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedStoragePermissionSetsNothing() {
        index.onContextItemSelected(longPress(grid.getChildAt(0), "Set as wallpaper"));
        shadowOf(index).clearNextStartedActivities();
        // A denial with the same request code must start nothing and copy nothing.
        index.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(index).getNextStartedActivity());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Mermaid Wallpapers/wallpaper.jpg").exists());
    }
}
