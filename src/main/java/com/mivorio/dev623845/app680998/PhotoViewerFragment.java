/*
 * Everything a page shows travels in its arguments Bundle, so the system can recreate the page;
 * only the cache is passed as a field. onCreateView fills in the title and caption, tags the
 * ImageView with the asset path, and asks the cache for the photo. The cache either returns the
 * photo at once or starts an ImageLoadTask, which sets it later if the tag still matches.
 * setCaptionVisible works whether or not the view exists yet.
 */
package com.mivorio.dev623845.app680998;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the photo with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ASSET_PATH = "asset_path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_VISIBLE = "caption_visible";

    private ImageCache imageCache;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionVisible, ImageCache imageCache) {
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTION_VISIBLE, captionVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // A plain field, so unlike the arguments it does not survive recreation.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View page = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        ((TextView) page.findViewById(R.id.title)).setText(args.getString(TITLE));
        captionView = (TextView) page.findViewById(R.id.caption);
        captionView.setText(args.getString(CAPTION));
        // Applied without animation, since the page is only being built.
        setCaptionVisible(args.getBoolean(CAPTION_VISIBLE), false);

        String assetPath = args.getString(ASSET_PATH);
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // Must be set before loading starts, because ImageLoadTask.onPostExecute compares this tag
        // with its path.
        photo.setTag(assetPath);
        if (imageCache == null) {
            // A page that the pager restores after recreation is not handed the cache again.
            imageCache = ImageCache.getInstance(getActivity());
        }
        // A new task is built on every call, but the cache executes it only on a miss.
        BitmapDrawable cached = imageCache.loadBitmap(assetPath, new ImageLoadTask(photo, assetPath));
        if (cached != null) {
            photo.setImageDrawable(cached);
        }

        // A long press on the page opens the screen's context menu.
        getActivity().registerForContextMenu(page);
        return page;
    }

    public void setCaptionVisible(boolean visible, boolean animate) {
        // Kept in the arguments, so that a page restored after recreation keeps the state.
        getArguments().putBoolean(CAPTION_VISIBLE, visible);
        // captionView is null before onCreateView, so an early call only records the state for the
        // view to come.
        if (captionView != null) {
            if (animate) {
                // The platform fade only animates; setVisibility below sets the final state either
                // way.
                captionView.startAnimation(AnimationUtils.loadAnimation(captionView.getContext(),
                        visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
            captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
