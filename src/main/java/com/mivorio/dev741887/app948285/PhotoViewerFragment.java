/*
 * One pager page. newInstance stores the path, title, caption and caption visibility in the
 * arguments and hands the cache over directly. onCreate reads the visibility and falls back to the
 * shared cache, and onCreateView fills the views and starts the photo load. setCaptionVisible
 * keeps the arguments in step with the shown state, so a page rebuilt later shows the same choice.
 */
package com.mivorio.dev741887.app948285;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo pager: the photo with its title and caption. Long pressing the photo opens
 * the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "captionVisible";
    private static final long CAPTION_FADE_MILLIS = 300;

    private BitmapCache bitmapCache;
    private boolean captionVisible;
    private View captions;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean captionVisible, BitmapCache bitmapCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        // The cache is not in the arguments, so a fragment the system recreates arrives with this
        // field null and onCreate fetches the singleton instead.
        fragment.bitmapCache = bitmapCache;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent flag means the captions are shown.
        captionVisible = getArguments().getBoolean(ARG_CAPTION_VISIBLE, true);
        if (bitmapCache == null) {
            bitmapCache = BitmapCache.getInstance(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captions = view.findViewById(R.id.captions);
        captions.setVisibility(captionVisible ? View.VISIBLE : View.GONE);

        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        String path = args.getString(ARG_PATH);
        // The tag is set before loading so that an ImageLoadCallback keyed by this path still
        // matches when a missed load completes.
        photo.setTag(path);
        BitmapDrawable drawable = bitmapCache.loadBitmap(path, new ImageLoadCallback(photo, path));
        // A cache hit returns the drawable at once and starts no load, so the tag is cleared here;
        // on a miss the tag stays until the callback fills the view.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled so that setCaptionVisible only stores the state while no view exists, instead of
        // touching a view that is gone.
        captions = null;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is set. Before the view
     * exists the state is kept and applied when the view is made.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        boolean changed = visible != captionVisible;
        captionVisible = visible;
        // The fragment manager restores a fragment with its arguments, so writing the choice here
        // lets it outlive recreation.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        if (captions == null) {
            return;
        }
        // The fade runs only on a real change, so setting the same state again never replays the
        // animation.
        if (animate && changed) {
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(CAPTION_FADE_MILLIS);
            captions.startAnimation(fade);
        }
        captions.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
