/*
 * Robolectric tests that build the launcher for each test. They check its section list, its column
 * count in landscape, its share item, and the gallery's up item and section id.
 * shadowOf(...).getNextStartedActivity records the intents an activity has started, so clicks can
 * be checked without the next screen running. The last test reads Glide's private decodeFormat
 * field by reflection to confirm that the configuration declared in the manifest was applied.
 */
package com.mivorio.dev623845.app680998;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * A field initialiser, so JUnit's fresh instance for each test gives every test its own
     * dashboard, already created, started and resumed.
     */
    private final MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();

    @Test
    public void listsTheGalleryAndPickingItOpensIt() {
        // Runs queued main-looper work, so the RecyclerView lays out its rows before the children
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sections = (RecyclerView) dashboard.findViewById(R.id.recycler);
        assertEquals(1, sections.getChildCount());
        TextView entry = (TextView) sections.getChildAt(0);
        // The label comes from the section's manifest entry, through SectionAdapter's
        // PackageManager lookup.
        assertEquals("Mermaid Gallery", entry.getText().toString());

        entry.performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Gallery107020.class.getName(), started.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "land")
    public void onAWideScreenColumnsKeepTheirUprightWidth() {
        shadowOf(Looper.getMainLooper()).idle();
        // 470 px wide against an upright width of 320: two columns of 235 come closest.
        RecyclerView sections = (RecyclerView) dashboard.findViewById(R.id.recycler);
        assertEquals(2, ((GridLayoutManager) sections.getLayoutManager()).getSpanCount());
        // Attached again, the count is worked out from the same start and stays.
        ViewGroup parent = (ViewGroup) sections.getParent();
        parent.removeView(sections);
        parent.addView(sections);
        assertEquals(2, ((GridLayoutManager) sections.getLayoutManager()).getSpanCount());
    }

    @Test
    public void shareItemSharesTheAppByName() {
        assertTrue(dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.share)));
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text starts with the app name and a space; the store link follows.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Mermaid Wallpapers "));
    }

    @Test
    public void galleryKnowsItsSectionAndItsUpItemGoesBack() {
        Gallery107020 gallery = Robolectric.buildActivity(Gallery107020.class).setup().get();
        // Gallery107020 is the dashboard's only section, so its id is 0.
        assertEquals(0, gallery.sourceId);
        assertTrue(gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        // Calling finish() for the up item only marks the activity as finishing; the test does not
        // drive it further.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void glideAppliesGlideConfigurationFromTheManifest() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // decodeFormat is private, so setAccessible is needed, and the test breaks if Glide
        // renames the field.
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(glide));
    }
}
