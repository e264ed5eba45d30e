/*
 * Shows the bundled photos one per page in a swipeable pager, with titles and captions, and lets
 * the user toggle captions, share the current photo or set it as wallpaper. The pager adapter
 * builds one viewer fragment per entry of the photo file array and keeps weak references to live
 * fragments, so a caption toggle also reaches pages that already exist. Sharing copies the asset
 * into private storage and sends it as a file provider uri. Setting the wallpaper first passes the
 * storage permission check, then either writes the asset straight to the wallpaper manager or
 * copies it into the public pictures folder, finds or adds it in the media store and opens a "set
 * as" chooser. The wallpaperPending flag is shared between setWallpaper and the broadcast
 * receiver, so the success toast appears only for changes started here, and the caption state is
 * kept across recreation in the saved instance bundle.
 */
package com.mivorio.dev623845.app680998;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery107020_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one helper is shared by every instance of this screen; showAdIfReady hands it the
     * current activity.
     */
    private static MivorioActivity.InterstitialHelper adHelper = new MivorioActivity.InterstitialHelper();

    int sourceId = -1;

    /**
     * Created in onCreate; the menu handlers, page listener and receiver-free helpers all read it,
     * so none of them may run before onCreate.
     */
    PhotoPagerAdapter adapter;

    /**
     * Set to 2 by requestStoragePermission and read by its rationale dialog when it asks again;
     * onRequestPermissionsResult only sets the wallpaper for that same code.
     */
    private int requestCode;

    /**
     * Its current item is the photo that the wallpaper and share actions act on.
     */
    PhotoViewPager viewPager;

    // Whether to open at the position passed in the launching intent.
    private boolean openAtIntentPosition = true;

    // Whether setting a photo as wallpaper is offered.
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

    // Whether sharing a photo is offered.
    private boolean shareEnabled = true;

    // Whether the captions toggle is offered; also the default caption state.
    private boolean captionsEnabled = true;

    // Shows a confirmation once the wallpaper set by this screen has changed.
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    // Set while this screen is setting the wallpaper itself.
    private boolean wallpaperPending = false;

    // Whether captions are shown.
    private boolean captionsVisible = captionsEnabled;

    /**
     * Obtained in onCreate and passed to every fragment the adapter creates.
     */
    private ImageCache imageCache = null;

    // Copies the photo into the public pictures folder and returns the uri of the copy, or null
    // when the copy fails.
    private Uri copyToGallery(int photoPosition, boolean forWallpaper) {
        // An empty path, as for a position outside the file array, skips everything below and the
        // method returns null.
        String photoPath = photoPath(photoPosition);

        Uri uri = null;
        File imageFile = null;

        if (photoPath != "") {
            uri = Uri.parse(photoPath);
            if (uri != null) {
                String lastPathSegment = uri.getLastPathSegment();
                // The extension keeps its dot, so a segment "sea.png" gives ".png".
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));

                // For a wallpaper the base name becomes "wallpaper" with the original extension,
                // so "sea.png" is saved as wallpaper.png, or wallpaper1.png and so on if that name
                // is taken.
                if (forWallpaper) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";

                    } else {
                        lastPathSegment = "wallpaper";
                        extension = ".jpg";
                    }

                } else {
                    // Without a usable last segment the copy falls back to the name "image" with a
                    // ".jpg" extension.
                    if (lastPathSegment == null || "".equals(lastPathSegment)) {
                        lastPathSegment = "image";
                        extension = ".jpg";
                    }

                }

                File directory;
                // API 8 and later ask the platform for the public pictures directory; older builds
                // put the same "Pictures" folder name under the external storage root. Both
                // branches use the same subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Mermaid Wallpapers");

                } else {
                    directory =
                            new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Mermaid Wallpapers");

                }

                // Creates the folder and any missing parents the first time a photo is copied.
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                String url = directory.getAbsolutePath();
                if (url != null) {
                    url = uniqueFileUrl(url, lastPathSegment, extension);
                }

                if (url != null) {
                    uri = Uri.parse(url);
                    if (uri != null) {
                        imageFile = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }

                if (imageFile != null) {
                    try {
                        // openFd gives a descriptor over just this asset's bytes inside the
                        // package; copyAsset streams those bytes into the new file.
                        copyAsset(getResources().getAssets().openFd(photoPath), imageFile);

                        // Asks the media scanner to index the new file so that gallery apps, and
                        // the media store lookup in setWallpaper, can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                        return uri;

                    } catch (IOException e) {
                        // Any copy failure turns into a null result, which setWallpaper reports
                        // with a failure toast.
                        e.printStackTrace();
                        uri = null;
                    }
                }
            }
        }

        return uri;

    }

    // Returns a file url in root that does not clash with an existing file.
    private static String uniqueFileUrl(String root, String baseName, String extension) {
        String fileName = baseName + extension;
        File temp = new File(root, fileName);

        int i = 0;
        while (temp.exists()) {
            fileName = baseName + ++i + extension;
            temp = new File(root, fileName);
        }

        // root is an absolute path starting with a slash, so the result has three slashes after
        // "file:".
        return "file://" + root + File.separator + fileName;
    }

    // Updates the caption state of the fragment at the given position.
    private void updateFragment(int position, boolean showCaption, boolean animate) {
        // The bounds check matters because onPageScrolled also passes position + 1, which is past
        // the end while on the last page.
        if (position >= 0 && position < this.adapter.getCount()) {
            // instantiateItem returns the fragment the pager already holds for this position or
            // creates one through getItem, and records it in the adapter's weak map either way.
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.adapter.instantiateItem(this.viewPager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(showCaption, animate);
            }
        }

    }

    // this method copies the file into the local storage.
    private static void copyAsset(AssetFileDescriptor fd, File dest) throws IOException {
        BufferedInputStream input = null;
        BufferedOutputStream output = null;

        try {
            // Copies in 8 KB chunks until read returns -1 at the end of the asset.
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(fd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(dest));
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            // Rethrown after logging so copyToGallery's catch can return null.
            throw ex;

        } finally {
            // Closing errors are also logged and rethrown to the caller.
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }

            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    // Builds a share intent for the photo, copied to private storage and exposed through the file provider.
    private Intent createShareIntent(int position) {
        if (shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");

            String photoPath = photoPath(position);

            if (photoPath != "") {
                // Gets the extension from the photoPath.
                String photoSourceExt = photoPath.substring(photoPath.lastIndexOf("."));
                // The name is the current time in milliseconds plus the photo's extension, so a
                // ".png" photo becomes something like "<millis>.png" and successive shares
                // normally get separate files.
                String fullFileName = System.currentTimeMillis() + photoSourceExt;

                // getFilesDir is app-private storage, so other apps can only reach the copy
                // through the provider uri built below.
                File imageFile = new File(this.getFilesDir(), fullFileName);
                try {
                    // Read the image from the assets.
                    InputStream myInput = this.getAssets().open(photoPath);
                    byte[] buffer = new byte[1024];

                    // Open the empty image file as the output stream
                    OutputStream myOutput = new FileOutputStream(imageFile);

                    // Transfer bytes from the input file to the output file
                    int length;
                    // Reads up to 1024 bytes at a time and stops when read returns 0 or -1.
                    while ((length = myInput.read(buffer, 0, 1024)) > 0) {
                        myOutput.write(buffer, 0, length);
                    }

                    // close the output stream
                    myOutput.close();
                    myInput.close();

                    // The authority is the package name followed by ".provider"; the content uri
                    // returned here is what the receiving app opens.
                    Uri uriForFile = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", imageFile);

                    // Give permission to another app to read the image file.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // Send the image file to another app.
                    intent.putExtra(Intent.EXTRA_STREAM, uriForFile);

                    return intent;

                } catch (Exception ex) {
                    // failed to create the image file to be sent to another app,
                    // so just return null to avoid forcefully trying to start another app.
                }
            }
        }

        // Null when sharing is off, the path is empty or the copy fails; both callers check for
        // null before starting an activity.
        return null;
    }

    // Creates a chooser for other apps from the intent created from "createShareIntent".
    private Intent createShareChooser(int position) {
        if (this.shareEnabled) {
            Intent intent = this.createShareIntent(position);
            if (intent != null) {
                // Wraps the share intent in a system chooser titled with the share_using string,
                // so the user picks the target app every time.
                return Intent.createChooser(intent, this.getString(R.string.share_using));
            }
        }

        return null;
    }

    // Returns the asset path of the photo at the given position from the
    // "Gallery107020_photo_files" array, or an empty string.
    private String photoPath(int position) {
        // The array is read from resources on each call; its length is also the pager's page
        // count.
        String[] files = this.getResources().getStringArray(R.array.Gallery107020_photo_files);
        // Example: position 0 with files[0] = "a.jpg" gives the asset path under the
        // "Gallery107020/gallery_680998_623845_107020/" folder ending in "a.jpg"; a negative or
        // too large position gives "".
        return position >= 0 && position < files.length && files[position] != "" ? "Gallery107020/gallery_680998_623845_107020/" + files[position] : "";
    }

    // Sets the photo at the given position as wallpaper: directly on old devices, otherwise by
    // copying it to the public pictures folder and offering a "set as" chooser.
    private void setWallpaper(int position) {
        if (this.wallpaperEnabled) {
            // The direct path runs only on devices before Gingerbread when
            // WallpaperHelper.useChooser() is false; every other case goes through the
            // copy-and-chooser branch below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useChooser()) {
                String assetPath = this.photoPath(position);
                if (assetPath != "") {
                    try {
                        // Raised before the stream is written so the receiver already sees it when
                        // the wallpaper-changed broadcast arrives.
                        this.wallpaperPending = true;
                        InputStream is = this.getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            is.close();
                        }
                        this.getString(R.string.Gallery107020_activity_title);

                    } catch (IOException e) {
                        // Cleared on failure so a later wallpaper change made elsewhere does not
                        // show the success toast.
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }

                }

            } else if (this.wallpaperEnabled) {
                String photoPath = this.photoPath(position);
                if (photoPath != "") {
                    // wallpaperEnabled is always true on this branch, so the copy is named
                    // "wallpaper".
                    Uri uri = copyToGallery(position, this.wallpaperEnabled);
                    if (uri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File file = new File(uri.getPath());
                    String absolutePath = file.getAbsolutePath();

                    // Look up the copy in the media store, or add it there.
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
                    Uri itemUri = null;
                    // The media scanner runs on its own, so the copy may not be indexed yet; in
                    // that case a row is inserted by hand with its path.
                    if (cursor != null && cursor.moveToFirst()) {
                        int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        // Builds the content uri of the found row by appending its id to the
                        // images collection uri.
                        itemUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absolutePath);
                        itemUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (itemUri != null) {
                        // ACTION_ATTACH_DATA with an image type is the "set as" action that
                        // wallpaper and contact apps answer.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(itemUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // These flags let the chosen app open the image.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                        // NEW_TASK starts the chooser in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getString(R.string.Gallery107020_activity_title);

                        try {
                            // The change made through the chooser is one started here too.
                            this.wallpaperPending = true;
                            startActivity(chooser);

                        } catch (ActivityNotFoundException exc) {
                            // When no app can take the chooser, WallpaperHelper may handle it
                            // itself; otherwise the asset is written straight to the wallpaper
                            // manager, the same way as the old-device branch.
                            if (WallpaperHelper.shouldHandleMissingChooser()) {
                                WallpaperHelper.handleMissingChooser(this);
                                return;
                            }

                            try {
                                if (photoPath != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        InputStream is = this.getResources().getAssets().open(photoPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(is);
                                        } finally {
                                            is.close();
                                        }
                                        this.getString(R.string.Gallery107020_activity_title);

                                    } catch (IOException e) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }

                                }

                            } catch (NullPointerException e) {
                                return;
                            }
                        }
                    }

                }
            }
        }
    }

    // Asks for the storage permission needed to set the wallpaper, then sets it.
    private void requestStoragePermission() {
        // Stored for the rationale dialog's listener, which asks again with this code.
        this.requestCode = 2;

        // When the permission is already held, the wallpaper is set at
        // once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // True when the user denied the permission before, so an explanation is shown before
            // asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = this.getString(R.string.file_save_permission_request);
                // Asks again once the user confirms the explanation.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The same listener serves both buttons. Only the positive button
                        // asks for the permission again; any other button leaves it unasked.
                        switch (which) {
                            default:
                                return;

                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery107020_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery107020_Content.this.requestCode);
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();

            } else {
                // Uses the literal 2, the same value stored in requestCode, so
                // onRequestPermissionsResult handles the answer.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }

        } else {
            // The permission is already held, so the wallpaper is set for the current page without
            // asking.
            setWallpaper(this.viewPager.getCurrentItem());
        }

    }

    @Override
    protected final boolean isBannerEnabled() {
        return true;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Do nothing
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // While swiping, the page at position and the one to its right are both on screen, so both
        // get the current caption state without animation.
        this.updateFragment(position, this.captionsVisible, false);
        this.updateFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        this.updateFragment(position, this.captionsVisible, false);
    }

    @Override
    public final String[] getActivityClasses() { return this.getResources().getStringArray(R.array.activity_000_classes); }

    @Override
    protected final String getScreenName() { return "Photo"; }

    @Override
    protected final String getTitleText() { return this.getString(R.string.Gallery107020_activity_title); }

    @Override
    protected final boolean showAdIfReady() { return adHelper.showIfReady(this, "none"); }

    @Override
    protected final void setupContentView() {
        this.setContentView(R.layout.photo_main);
    }

    @Override
    protected final int getThemeStyle() {
        int style = super.getThemeStyle();
        // Maps the two unpinned detail styles to their pinned counterparts; any other style is
        // returned unchanged.
        if (style == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else {
            return style == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : style;
        }
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // Adds the content ad placement to contentAdLayout on top of whatever the base class
        // loads.
        AdLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int pos = this.viewPager.getCurrentItem();
        if (pos != -1) {
            // Group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3
            // shares; group 2 is consumed with no action.
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        this.requestStoragePermission();
                    }

                    break;

                case 2:
                    break;

                case 3:
                    // Makes it easy for your users to share their wallpapers
                    // with their friends
                    if (this.shareEnabled) {
                        Intent intent = this.createShareChooser(pos);
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }

                    break;

                default:
                    return super.onContextItemSelected(item);
            }

        } else {
            return super.onContextItemSelected(item);
        }

        // Every handled group reports the item as consumed.
        return true;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupToolbar();

        if (savedInstanceState != null) {
            // A missing key counts as captions shown.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);

        } else {
            this.captionsVisible = captionsEnabled;
        }

        imageCache = ImageCache.getInstance(this);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        this.registerReceiver(this.wallpaperReceiver, wallpaperFilter);
        this.adapter = new PhotoPagerAdapter(this.getSupportFragmentManager());

        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16 dp gap between pages to pixels; on a screen with density 2.0 that is 32
        // px.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, Gallery107020_Content.this.getResources().getDisplayMetrics()));
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        // Opens at the position passed by the launching intent, if any.
        if (openAtIntentPosition) {
            int index = -1;
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                // The "index_position" extra picks the first page shown; -1, or no extras, leaves
                // the pager on page 0.
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                this.viewPager.setCurrentItem(index, false);
            }
        }

        AdLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (this.wallpaperEnabled) {
            // Group id 1 is matched by onContextItemSelected for the wallpaper action, and group
            // id 3 below for share.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Show the action for toggling whether captions are visible
            // only if captions are enabled.
            if (!this.captionsEnabled) {
                // Items are removed from the inflated menu rather than hidden, so a disabled
                // action never reaches onOptionsItemSelected.
                menu.removeItem(R.id.captions);
            }

            // Show the action for setting the current image as the wallpaper
            // only if it is enabled.
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Show the action for sharing the image, only if sharing is enabled.
        if (this.shareEnabled) {
            // The share item is added in code with the R.id.share id that onOptionsItemSelected
            // matches, and is always shown in the bar with the share icon.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            }

            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);

            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.captions) {
            // The current page animates to the new state; the loop below handles the rest.
            this.captionsVisible = !this.captionsVisible;
            id = this.viewPager.getCurrentItem();
            this.updateFragment(id, this.captionsVisible, true);

            // Live pages other than the current one switch without animation. Pages created later
            // pick up captionsVisible through getItem.
            for (int i = 0; i < this.adapter.getCount(); ++i) {
                Fragment fragment = null;
                // Positions whose page was destroyed hold a cleared reference or none, and are
                // skipped.
                WeakReference<Fragment> reference = this.adapter.fragments.get(i);
                if (reference != null) {
                    fragment = reference.get();
                }

                PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                if (i != id && photoFragment != null) {
                    photoFragment.setCaptionVisible(this.captionsVisible, false);
                }
            }

            return true;
        }

        // id is still the clicked item's id here, because the captions branch returned above.
        switch (id) {
            case R.id.set_as_wallpaper:
                this.requestStoragePermission();
                return true;
            case R.id.share:
                Intent chooser = this.createShareChooser(this.viewPager.getCurrentItem());
                if (chooser != null) {
                    this.startActivity(chooser);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes go to the base class; code 2 sets the wallpaper for the current page
        // only when the first result is a grant, and a denial does nothing.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.setWallpaper(this.viewPager.getCurrentItem());
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored before super so the state is in place when the fragments are restored.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() { super.onResume(); }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Written under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }

    }

    @Override
    protected void onStart() { super.onStart(); }

    @Override
    protected void onStop() { super.onStop(); }

    /**
     * Receives every wallpaper-changed broadcast, whatever app made the change; the pending flag
     * decides whether to react.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery107020_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                // Cleared after the toast, so each change started here shows it once.
                Gallery107020_Content.this.wallpaperPending = false;
            }

        }
    }

    /**
     * Builds a viewer fragment per photo and remembers live fragments by position so the activity
     * can reach them for caption changes.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position; weak references keep destroyed fragments from being held in
         * memory.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the reference makes the caption loop in onOptionsItemSelected skip this
            // position.
            WeakReference<Fragment> reference = this.fragments.get(position);
            if (reference != null) {
                reference.clear();
            }

        }

        @Override
        public final int getCount() {
            // The page count is the number of photo file entries, reread from resources on each
            // call.
            return Gallery107020_Content.this.getResources().getStringArray(R.array.Gallery107020_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery107020_Content.this.getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery107020_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery107020_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery107020_photo_captions);
                if (files != null && titles != null && captions != null) {
                    // titles and captions are indexed with the same position, so they must be at
                    // least as long as files. The current captionsVisible makes a new page open with
                    // the current caption state.
                    return PhotoViewerFragment.newInstance("Gallery107020/gallery_680998_623845_107020/" + files[position], titles[position], captions[position], Gallery107020_Content.this.captionsVisible, imageCache);
                }

            }
            // Only reached when the resources or one of the arrays is null.
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the existing fragment for this position or a new one from
            // getItem; either way the map entry is replaced with a fresh weak reference to it.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> reference = this.fragments.get(position);
                if (reference != null) {
                    reference.clear();
                }

                this.fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }
}
