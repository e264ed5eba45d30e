/*
 * Each task serves one ImageView and one asset path. The constructor fixes the target size.
 * doInBackground reads the asset twice, first for its bounds and then for its pixels at a sample
 * size, and stores the result through ImageCache.put. onPostExecute then hands the result to the
 * view on the main thread. The view is held weakly and the context is the application's, so a
 * pending task keeps neither the screen nor the view alive.
 */
package com.mivorio.dev623845.app680998;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes an asset off the main thread, scaled down to the size its view needs, and puts it into
 * the ImageCache. The view shows it only while its tag still names that asset, since a recycled
 * view may have been bound to another one meanwhile.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

    private final WeakReference<ImageView> viewReference;
    private final Context context;
    private final String assetPath;
    private final int width;
    private final int height;

    public ImageLoadTask(ImageView view, String assetPath) {
        this.viewReference = new WeakReference<>(view);
        this.context = view.getContext().getApplicationContext();
        this.assetPath = assetPath;
        // The view's fixed size, or the display's where the view fills its parent.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A width of 0, or a negative one such as MATCH_PARENT or WRAP_CONTENT, falls back to the
        // display. A cell with width 80 targets 80, while a full-screen page targets the display
        // width.
        this.width = params != null && params.width > 0 ? params.width : metrics.widthPixels;
        this.height = params != null && params.height > 0 ? params.height : metrics.heightPixels;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            // The largest power of two that keeps both sides at least the size needed.
            options.inSampleSize = 1;
            // Example: a 1024x768 asset for a 300x300 view doubles once, since 512 and 384 are
            // both at least 300. It stops at 2 because 256 is below 300, giving a 512x384 bitmap.
            // An asset smaller than the view keeps 1.
            while (options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(options);
            // decodeStream returns null for data it cannot read as an image; then nothing is
            // cached and the view is left unchanged.
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            // Cached on the background thread, so the photo is kept even if its view is gone when
            // the task finishes.
            ImageCache.getInstance(context).put(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        // Each call opens a fresh stream, because the bounds pass has already consumed the first
        // one.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        ImageView view = viewReference.get();
        if (drawable != null && view != null && assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
        }
    }
}
