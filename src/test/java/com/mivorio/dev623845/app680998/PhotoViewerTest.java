/*
 * Opens the index activity, taps its second row and starts the photo viewer from the intent that
 * tap produced, so every test begins on the viewer at position 1. AsyncTask work runs inline and
 * the main looper is idled after each step, so pages, menus and dialogs are ready when the
 * assertions run. The tests cover swiping between pages, the captions toggle across recreation,
 * sharing from both menus, and the wallpaper flow. The wallpaper flow covers the permission
 * rationale and the set-as intent. The media store field is shared with the wallpaper test, which
 * seeds its paths before acting.
 */
package com.mivorio.dev623845.app680998;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    private final PhotoIndexTest.LegacyMediaStore mediaStore = PhotoIndexTest.LegacyMediaStore.register();
    private ActivityController<Gallery107020_Content> controller;
    private Gallery107020_Content viewer;

    @Before
    public void openTheSecondPhotoFromTheIndex() {
        // Replacing the executor with Runnable::run makes background tasks finish on the calling
        // thread, so their results are posted by the time the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Gallery107020 index = Robolectric.buildActivity(Gallery107020.class).setup().get();
        // Runs queued main-looper work so the recycler has laid out its rows before getChildAt(1)
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(1).performClick();
        // Passing the intent the tap started makes the viewer open exactly as it would from the
        // index, with the tapped position in its extras.
        controller = Robolectric.buildActivity(Gallery107020_Content.class, shadowOf(index).getNextStartedActivity()).setup();
        viewer = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View page(int position) {
        // Reads the view of the fragment the adapter keeps for a position, so it is only called
        // after the looper has idled and the pager has created that page.
        return viewer.adapter.fragments.get(position).get().getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAtTheTappedPhotoAndSwipesThroughEachWithItsTitleAndCaption() {
        assertEquals(1, viewer.viewPager.getCurrentItem());
        String[] titles = {"Coral", "Lagoon", "Reef"};
        String[] captions = {"A mermaid resting on the coral.", "Evening light over the lagoon.", "Deep blue water by the reef."};
        // Visiting 1, 2 and then 0 checks the opening page, a forward move and a jump back, and
        // setCurrentItem with false applies each move at once without animation.
        for (int position : new int[]{1, 2, 0}) {
            viewer.viewPager.setCurrentItem(position, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[position], text(page(position), R.id.title));
            assertEquals(captions[position], text(page(position), R.id.caption));
            assertTrue(((ImageView) page(position).findViewById(R.id.photo)).getDrawable() != null);
        }
    }

    @Test
    public void captionsItemTogglesEveryLivePageAndTheStateSurvivesRecreation() {
        // One toggle is checked on positions 0 to 2, so it must reach pages that are not on screen
        // as well as the current one.
        assertTrue(viewer.onOptionsItemSelected(new RoboMenuItem(R.id.captions)));
        for (int position = 0; position < 3; position++) {
            assertEquals(View.GONE, page(position).findViewById(R.id.caption).getVisibility());
        }

        // Recreation rebuilds the activity from its saved state, and the second toggle then flips
        // hidden back to visible, so the restored state is the one being toggled.
        viewer = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page(1).findViewById(R.id.caption).getVisibility());
        assertTrue(viewer.onOptionsItemSelected(new RoboMenuItem(R.id.captions)));
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.caption).getVisibility());
    }

    private void assertSharesTheSecondPhoto() throws Exception {
        // Each call consumes one started activity, and the share intent arrives wrapped in
        // EXTRA_INTENT, so the helper runs once after each share action.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivorio.dev623845.app680998.provider", stream.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = viewer.getContentResolver().openInputStream(stream)) {
            // The bytes must equal lagoon.jpg, the asset behind position 1.
            assertArrayEquals(PhotoIndexTest.asset(PhotoIndexTest.PHOTOS + "lagoon.jpg"), in.readAllBytes());
        }
    }

    @Test
    public void shareFromTheOptionsAndLongPressMenusHandsOnACopyOfThePhoto() throws Exception {
        assertTrue(viewer.onOptionsItemSelected(new RoboMenuItem(R.id.share)));
        assertSharesTheSecondPhoto();
        assertTrue(viewer.onContextItemSelected(PhotoIndexTest.longPress(page(1), "Share")));
        assertSharesTheSecondPhoto();

        // When the copy can't be written, the options menu starts nothing.
        File files = viewer.getFilesDir();
        // A directory is only deleted once empty, so its copies go first, and a plain file then
        // takes its name so that writing a copy into it fails.
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        assertTrue(files.delete() && files.createNewFile());
        assertTrue(viewer.onOptionsItemSelected(new RoboMenuItem(R.id.share)));
        // The item still reports true as handled, but no intent is started.
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void wallpaperFromTheLongPressMenuExplainsAndAsksAndFromTheOptionsMenuOffersSetAs() {
        Application app = RuntimeEnvironment.getApplication();
        // With the rationale flag set, the long-press item shows an explanation dialog before any
        // permission request, and confirming it requests the permission with code 2.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        assertTrue(viewer.onContextItemSelected(PhotoIndexTest.longPress(page(1), "Set as wallpaper")));
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing earlier started activities makes the next one read the set-as intent.
        shadowOf(viewer).clearNextStartedActivities();
        // The copy's row already exists, so it is found rather than inserted again.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Mermaid Wallpapers/wallpaper.jpg");
        // Seeding this path makes the lookup return row 1, hence the URI ending in /1, and the
        // size check proves nothing was inserted.
        mediaStore.paths.add(copy.getAbsolutePath());
        assertTrue(viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper)));
        Intent setAs = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", setAs.getData().toString());
        assertEquals(1, mediaStore.paths.size());
        assertTrue(copy.exists());
    }
}
