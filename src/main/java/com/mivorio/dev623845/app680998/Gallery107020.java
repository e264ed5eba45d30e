/*
 * Shows the photos bundled as app assets in a thumbnail grid, opens a detail activity when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes the
 * grid cells from the display and hands that size to PhotoAdapter, which loads each thumbnail
 * through ImageCache; each ThumbnailViewHolder reports taps back to this activity through
 * PhotoClickListener. A menu choice carries the adapter position as its item id and the action as
 * its group id. The wallpaper action may first wait for the storage permission result before
 * setAsWallpaper runs. The wallpaperPending flag is shared with WallpaperReceiver so that a
 * success toast appears only for wallpaper changes started here; the receiver is registered in
 * onCreate and unregistered in onDestroy.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery107020 extends MivorioActivity implements PhotoClickListener {
	
	/**
	 * Static switches read when a view holder is built and each time its context menu opens;
	 * wallpaperEnabled is fixed once, when the class loads, from FeatureFlags.
	 */
	private static boolean shareEnabled = true;
	private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	
	/**
	 * A single helper shared by every instance of this activity; showAdIfReady uses it.
	 */
	private static MivorioActivity.InterstitialHelper appHelper = new MivorioActivity.InterstitialHelper();
    
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    
    /**
     * -1 means not yet resolved; onCreate fills it in only while it still holds -1.
     */
    int sourceId=-1;
    
    /**
     * Set to 2 just before a storage permission request; the rationale dialog passes this field to
     * requestPermissions, and onRequestPermissionsResult acts on code 2.
     */
    int requestCode;
    /**
     * The adapter position chosen in the context menu, kept so it survives the asynchronous
     * permission request.
     */
    private int pendingItemId;
    private int lastPosition = -1;
    
    /**
     * Set to true just before a wallpaper change is started from this screen, so WallpaperReceiver
     * shows its toast only for those changes.
     */
    private boolean wallpaperPending=false;
    private int columnWidth=0;
    private int spanCount=0;
    /**
     * 1 selects a grid with spacing; 0 or any other value selects a plain vertical list.
     */
    private int layoutMode = 1;
    
    /**
     * Opens the detail activity for the tapped position. The class is looked up by name at
     * runtime, and if it cannot be found the tap does nothing.
     */
    @Override
    public final void onPhotoClick(int pIndex) {
    	String contentClassName = "com.mivorio.dev623845.app680998" + ".Gallery107020_Content";
    	Class<?> contentClass;
		try
		{
			contentClass = Class.forName(contentClassName);
	    	Intent intent = new Intent(this, contentClass);
	    	// If the detail activity is already in this task, the activities above it are closed
	    	// rather than a second copy being stacked.
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", pIndex);
			ContentNavigator.open(this, intent);
		}
		catch(ClassNotFoundException e)
		{
		}
    }
	
	/**
	 * Turns each entry of the Gallery107020_photo_index_files string array into one square
	 * thumbnail. The same position is later used to index Gallery107020_photo_files in photoPath,
	 * so the two arrays are expected to line up entry by entry.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {

        private ImageCache imageCache=null;
        
        Resources resources;
        private final LayoutInflater inflater;
        int photoArrayId = R.array.Gallery107020_photo_index_files;
        
        String[] photoFiles;
        private int thumbSize;
        private PhotoClickListener clickListener;
        
        public PhotoAdapter(Context pContext, int pThumbSize, PhotoClickListener pClickListener) {
            inflater = LayoutInflater.from(pContext);
            imageCache = ImageCache.getInstance(pContext);
            resources = pContext.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            thumbSize = pThumbSize;
            clickListener = pClickListener;
        }

        /**
         * An empty array gives an empty grid.
         */
        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder pHolder, int pPosition) {
        	ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) pHolder;
            if (viewHolder != null && viewHolder.thumbnail != null) {
            	// Builds the asset path from a fixed folder, a fixed subfolder and the array
            	// entry; an entry "a.jpg" becomes
            	// "Gallery107020/gallery_680998_623845_107020/a.jpg".
            	String imageFile = "Gallery107020" + "/" + "gallery_680998_623845_107020" + "/" + photoFiles[pPosition];
                ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, imageFile);
                

                // The tag records which asset this view expects. It is set before the cache lookup
                // and cleared only when the lookup returns a drawable at once; a null result
                // leaves the tag set and the view unchanged.
                viewHolder.thumbnail.setTag(imageFile);

                // First, try the cache.
                BitmapDrawable bitmap = imageCache.loadBitmap(imageFile, task);
                if (bitmap != null) {
                	viewHolder.thumbnail.setImageDrawable(bitmap);
                    // Image came from the cache, so no load is pending
                	viewHolder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Inflates against the parent so layout params resolve, but with attach set to false
         * because RecyclerView adds the view itself.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.index_grid_entry, viewGroup, false);

			return new ThumbnailViewHolder(v, thumbSize, clickListener);

        }

        /**
         * Holds one grid cell, forwards taps to the listener and builds the long-press menu.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements 
        	View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private PhotoClickListener listener;
            
            public ThumbnailViewHolder(View pItem, int pThumbSize, PhotoClickListener pListener) {
                super(pItem);
                listener = pListener;
                
                pItem.setOnClickListener(this);
                // The menu listener is attached only when at least one menu action is enabled, so
                // with both off a long press shows no menu.
                if(wallpaperEnabled || shareEnabled)
                {
                	pItem.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView)pItem.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Makes the cell square, pThumbSize wide and high, as computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(pThumbSize, pThumbSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {	
					// Passes the current adapter position, which can differ from the position at
					// bind time if the data changed since.
					listener.onPhotoClick(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            	// The position becomes each item's id and the group id names the action: 1 for
            	// wallpaper, 3 for share. onContextItemSelected decodes both.
            	int adapterPosition = getAdapterPosition();
            	menu.setHeaderTitle(R.string.photo_context_menu_title);
            	if(wallpaperEnabled)
            	{
            		menu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
            	}
            	if(shareEnabled)
            	{
            		menu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
            	}
            }
            
        }
    }

	@Override
	protected final String getScreenName() {
		return "Photo Index";
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getTitleText() {
		return getString(R.string.Gallery107020_activity_title);
	}
	
	@Override
	protected final boolean isBannerEnabled() {
		return false;
	}

	@Override
	protected final boolean showAdIfReady() {
		// Asks the shared helper to show an ad for the "none" placement; the result is whatever
		// the helper reports.
		return appHelper.showIfReady(this, "none");
	}

	@Override
	protected final void setupContentView() {
		setContentView(R.layout.photo_index_main);
	}
	
	@Override
	public final void loadAds()
	{
		super.loadAds();
		
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	/**
	 * Dispatches on the menu group and always returns true for groups 1, 2 and 3, even when the
	 * matching action is disabled. An item id of -1 is RecyclerView's value for no position, and
	 * such items go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(item.getItemId() != -1)
		{
			int itemId = item.getItemId();
			switch(item.getGroupId())
			{
				case 1:
					if(wallpaperEnabled)
					{
						requestCode = 2;
				    	pendingItemId = itemId;
				    	// When the permission is already held the wallpaper is set at once;
				    	// otherwise either a rationale dialog is shown first or the permission is
				    	// requested directly.
				    	if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)) {
				            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				            	
				            	String msg = getString(R.string.file_save_permission_request);
					            
					        	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which){
											case DialogInterface.BUTTON_POSITIVE:
												// Uses the requestCode field, which was set to 2
												// above, so the result reaches the same case in
												// onRequestPermissionsResult.
												ActivityCompat.requestPermissions(Gallery107020.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
											break;
				
											case DialogInterface.BUTTON_NEGATIVE:
											break;
										}
									}
								};
				            	
				        		new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg)
				        			.setPositiveButton(android.R.string.ok, listener)
				        			.setNegativeButton(android.R.string.cancel, listener)
				        			.create()
				        			.show();
				              
				            } else {
				              // The result arrives in onRequestPermissionsResult under code 2,
				              // which then calls setAsWallpaper with pendingItemId.
				              requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
				            }
				        }
				        else
				        {
				        	setAsWallpaper(pendingItemId);
				        }
					}
	                return true;
				// The view holder never adds group 2, so this case only consumes the selection.
				case 2:
	                return true;
				case 3:
					// share the photo
					Intent shareIntent;
					if(shareEnabled)
					{
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						
						// itemId is the adapter position, so this indexes
						// Gallery107020_photo_files.
						String photoPath = photoPath(itemId);
						if(photoPath!="")
						{
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev623845.app680998.provider.FileAssetProvider/" + photoPath));
							
							shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
						}
						else
						{
							shareIntent = null;
						}
					}
					else
					{
						shareIntent = null;
					}
	    			// A null intent means sharing is off or the entry had no path, and nothing is
	    			// started.
	    			if(shareIntent!=null)
	    			{
	    				startActivity(shareIntent);
	    			}
	                return true;
	            default:
	            	return super.onContextItemSelected(item);
			}
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Reacts to ACTION_WALLPAPER_CHANGED. It shows the success toast only while wallpaperPending
	 * is true and then clears the flag, so later wallpaper changes made by other apps show no
	 * toast.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver
	{

		@Override
		public final void onReceive(Context context, Intent intent) {
			if(wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
		
	};
	
	/**
	 * Registers the wallpaper receiver and builds the grid. Cell width is computed before the
	 * adapter is created, because the adapter passes it to every view holder.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

        registerReceiver(wallpaperReceiver, filter);
        
        if(sourceId == -1)
        {
        	sourceId = AppIdResolver.resolve(this);
        }
        
        setupToolbar();
        
    	recyclerView = (RecyclerView)findViewById(R.id.recycler);
    	if(recyclerView != null)
    	{
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            
            // Starts from a third of the shorter screen side, then rounds the column count up and
            // shrinks the cells to fill the width. On 1920x1080 this gives min(640,360)=360, then
            // 1920/360=5, which is less than 5.33 so it becomes 6, and finally 1920/6=320 pixels
            // per cell. On 1080x1920 it stays at 3 columns of 360.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / columnWidth;
            
            if (spanCount < (double)(display.getWidth()) / (double)columnWidth)
            	spanCount+=1;
            columnWidth = display.getWidth() / spanCount;

            // Item changes do not alter the RecyclerView's own size, which lets it skip
            // re-measuring itself.
            recyclerView.setHasFixedSize(true);

        	switch(layoutMode)
        	{
        	case 0:
        		layoutManager = new LinearLayoutManager(this);
        		break;
        	case 1:
        		layoutManager = new GridLayoutManager(this, spanCount);
        		break;
        	default:
        		layoutManager = new LinearLayoutManager(this);
        	}
        	
        	recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, columnWidth, this);
            
        	if(layoutMode==1)
        	{
        		// Spacing is added only in grid mode.
        		recyclerView.addItemDecoration(new SpacingDecoration(this, 4f));
        	}
            
        	recyclerView.setAdapter(adapter);

    	}

		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
    /**
     * Only code 2 is handled here. An empty result array, which happens when the request is
     * cancelled, and a denial both leave the wallpaper untouched.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                	// pendingItemId still holds the position chosen in the menu before the
                	// request.
                	setAsWallpaper(pendingItemId);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	@Override
	protected void onResume() {
		
		super.onResume();
		
	}

	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private Uri copyToGallery(int pIndex, boolean pIsWallpaper)
	{
		String fileUrl = photoPath(pIndex);
		File newFile = null;
		Uri newFileUri = null;

		if(fileUrl!="")
		{

			Uri uri = Uri.parse(fileUrl);
			if(uri!=null)
			{
				// For "Gallery107020/.../a.png" this gives "a.png", and the extension taken next
				// is ".png", dot included.
				String baseName = uri.getLastPathSegment();
				String extension = baseName.substring(baseName.lastIndexOf("."));
				String fileName = baseName;
				
				if(pIsWallpaper)
				{
					// wallpaper
					if(fileName != null && !"".equals(fileName))
					{
						// For a wallpaper only the name is replaced, so "a.png" becomes
						// "wallpaper.png" before uniqueFileUrl adds a counter; saved copies keep
						// their original name.
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
					else
					{
						fileName = "wallpaper";
						extension = ".jpg";
					}
				}
				else
				{
					// save dialog
					if(fileName == null || "".equals(fileName))
					{
						fileName = "image";
						extension = ".jpg";
					}
				}

				File wallpaperPath;

				// getExternalStoragePublicDirectory exists from API 8 on; older devices build the
				// same Pictures path by hand.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					wallpaperPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Mermaid Wallpapers");
				} else {
					wallpaperPath = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Mermaid Wallpapers");
				}

				if(!wallpaperPath.exists())
				{
					// mkdirs also creates any missing parent folders.
					wallpaperPath.mkdirs();
				}
				
				String path = wallpaperPath.getAbsolutePath();
				String newFileUrl = null;
				if(path != null)
				{
					newFileUrl = uniqueFileUrl(path, fileName, extension);
				}
				if(newFileUrl != null)
				{
					newFileUri = Uri.parse(newFileUrl);
					if(newFileUri != null)
					{
						newFile = new File(newFileUri.getPath());
					}
				}
				
		       // This if has no braces, so it governs the whole try block: with no target file,
		       // nothing is copied or broadcast and the Uri is still returned.
		       if(newFile != null)

				try {
					// AssetManager.openFd only works for assets stored uncompressed in the APK.
					// Its IOException is logged here, and null is returned.
					copyAsset(getResources().getAssets().openFd(fileUrl), newFile);

					// Tell other apps about the wallpaper
					Intent broadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri);
					// ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the new file
					// so other apps can find it.
					sendBroadcast(broadcast);

				} catch (IOException e) {
					e.printStackTrace();
					// A null return is how setAsWallpaper learns that the copy failed.
					newFileUri = null;
				}
			}
		}
		
		return newFileUri;
	}
	
	private static String uniqueFileUrl(String pWallpaperPath, String pFileName, String pExt)
	{
		String FileName = pFileName + pExt;
		File existFile = new File(pWallpaperPath, FileName);
		
		int existCount = 0;

		// Append a counter until the name is free
		while(existFile.exists()){
			existCount++;
			
			FileName = pFileName + existCount + pExt;

			existFile = new File(pWallpaperPath, FileName);

		}

		String fileUrl = "file://" + pWallpaperPath + File.separator + FileName;
		return fileUrl;
	}
	
	/**
	 * Streams the bytes of the asset into pFile through 8 KB buffered transfers. Errors are
	 * printed and then rethrown to the caller, and both streams are closed in the finally block.
	 */
	private static void copyAsset(AssetFileDescriptor pFD, File pFile) throws IOException {

	    BufferedInputStream in = null;
	    BufferedOutputStream out = null;

	    // Transfer bytes from in to out
        final byte[] buf = new byte[8192];
		
		try{
		    int len=0;
	        in = new BufferedInputStream(pFD.createInputStream());
            // The output file is created or overwritten; uniqueFileUrl has already chosen a name
            // that did not exist.
            out = new BufferedOutputStream(new FileOutputStream(pFile));

			while ((len = in.read(buf)) != -1) {
			    out.write(buf,0,len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
		    try 
		    {
		        if (in != null) in.close();
		        if (out != null) out.close();

		    } 
		    catch (IOException e) 
		    {
		        e.printStackTrace();
		        throw e;
		    }
		}	    
	}
	
	/**
	 * Maps a grid position to its asset path through Gallery107020_photo_files, under the same
	 * folder prefix that the adapter uses. An empty array entry yields "", which every caller
	 * checks for before going on.
	 */
	private String photoPath(int pIndex)
	{
		
		int photoDirId = R.array.Gallery107020_photo_files;

		String[] photoFiles = getResources().getStringArray(photoDirId);

		String photoPath = "";
		
		if(photoFiles[pIndex] != "")
		{
			photoPath = "Gallery107020" + "/" + "gallery_680998_623845_107020" + "/" + photoFiles[pIndex];
		}
		return photoPath;
	}
	
	/**
	 * Chooses between two routes. Below Gingerbread, when WallpaperHelper does not ask for a
	 * chooser, the asset is streamed straight into WallpaperManager. Otherwise the photo is copied
	 * to shared storage, found or registered in MediaStore, and offered to other apps through a
	 * "set as" chooser, with a direct stream as the fallback when no chooser activity exists.
	 */
	private void setAsWallpaper(int pIndex)
	{
		if(wallpaperEnabled)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useChooser())
			{
				String photoPath = photoPath(pIndex);
				
				if(photoPath!="")
				{
						try
						{
							// Raised before setStream so that the change broadcast finds it set;
							// an IOException lowers it again.
							wallpaperPending = true;
							InputStream photoStream = getResources().getAssets().open(photoPath);
							WallpaperManager wm = WallpaperManager.getInstance(Gallery107020.this);
							try
							{
								wm.setStream(photoStream);
							}
							finally
							{
								photoStream.close();
							}
							getString(R.string.Gallery107020_activity_title);
						}
						catch (IOException e)
						{
							wallpaperPending = false;
							Toast.makeText(Gallery107020.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
				}
			}
			else
			{
				if(wallpaperEnabled)
				{              
					
					String photoPath = photoPath(pIndex);

					if(photoPath!="")
					{
				        // wallpaperEnabled is true on this branch, so the copy is named
				        // "wallpaper…".
				        Uri contentUri = copyToGallery(pIndex, wallpaperEnabled);
				        if(contentUri == null)
				        {
				        	Toast.makeText(Gallery107020.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				        	return;
				        }
				        File wallpaper = new File(contentUri.getPath());
				        // This is the filesystem path of the copy, which the MediaStore query
				        // matches against the DATA column to find an existing row.
				        String path = wallpaper.getAbsolutePath();
				        
			            //Content match for a file
			            Cursor cursor = getContentResolver().query(
			            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			            new String[] { MediaStore.Images.Media._ID },
			            MediaStore.Images.Media.DATA + "=? ",
			            new String[] { path }, null);
			            
			            Uri itemUri = null;

			            if (cursor != null && cursor.moveToFirst()) {
			            //Content already exists for file so get this URI
			            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

			            // Reuses the existing row's content URI, for example an _ID of 42 gives
			            // EXTERNAL_CONTENT_URI followed by "/42".
			            itemUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

			            } else if (wallpaper.exists()) {
			            //No content yet for file so create and return new URI
			            ContentValues values = new ContentValues();

			            // A new row is inserted only when the copied file exists; otherwise
			            // itemUri stays null and no chooser is launched.
			            values.put(MediaStore.MediaColumns.DATA, path);

			            itemUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			            }
			            if (cursor != null) {
			            cursor.close();
			            }
				        
				        if(itemUri!=null)
				        {
				            // ACTION_ATTACH_DATA lets the user pick an app that uses the image,
				            // for example to set it as wallpaper.
				            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				            intent.setDataAndType(itemUri, "image/*");
				            intent.putExtra("mimeType", "image/*");
				            // Grants the chosen app read and write access to the MediaStore URI.
				            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				        	Intent chooser =  Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
				        	chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				        	getString(R.string.Gallery107020_activity_title);

						    try
					        {
					            // The change made through the chooser is one started here too.
					            wallpaperPending = true;
					            // If no activity can handle the chooser, an
					            // ActivityNotFoundException sends control to the catch block
					            // below.
					            startActivity(chooser);
					        } catch (ActivityNotFoundException e) {
					        	// When WallpaperHelper says so, it handles the missing chooser
					        	// itself and the direct fallback is skipped.
					        	if(WallpaperHelper.shouldHandleMissingChooser())
					        	{
					        		WallpaperHelper.handleMissingChooser(this);
					        		return;
					        	}
					        	// No chooser available, set the wallpaper directly
								try
								{
									// Fallback that streams the asset straight into
									// WallpaperManager, the same way as the pre-Gingerbread
									// branch.
									if(photoPath!="")
									{
											try
											{
												wallpaperPending = true;
												InputStream photoStream = getResources().getAssets().open(photoPath);
												WallpaperManager wm = WallpaperManager.getInstance(this);
												try
												{
													wm.setStream(photoStream);
												}
												finally
												{
													photoStream.close();
												}
												getString(R.string.Gallery107020_activity_title);
											}
											catch (IOException e1)
											{
												wallpaperPending = false;
												Toast.makeText(Gallery107020.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
									}
								}
								catch(NullPointerException npe)
								{

								}
								
					        }
				        }
				        
					}

				}
			}
		}
	}
}
