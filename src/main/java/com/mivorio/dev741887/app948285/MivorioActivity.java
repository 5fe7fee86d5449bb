/*
 * Shared lifecycle for the app's screens. onCreate calls the subclass hooks in a fixed order: the
 * detail style first, then the layout, then the action bar setup. It then arms a one-shot Runnable
 * that onDestroy cancels. Up navigation resolves the parent through ActivityHelper.findParent,
 * which reads the subclass's getParentClassNamesArray.
 */
package com.mivorio.dev741887.app948285;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: applies the detail style, sets the content through the subclass's
 * setContentView() hook, shows the action bar with Up when the parent screen is reachable, and
 * schedules one delayed ad load after onCreate.
 */
public abstract class MivorioActivity extends AppCompatActivity {
    private static final long DELAYED_AD_LOAD_MILLIS = 1000;

    /**
     * Created with the activity, so it posts to the looper of the thread that constructs the
     * activity, normally the main thread.
     */
    private final Handler handler = new Handler();
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is applied before super.onCreate so its attributes are already in the theme
        // when the window and content are built; passing true lets it override values the theme
        // already set.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.show();
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
        // One second after creation onDelayedAdLoad runs, which does nothing unless a subclass
        // overrides it.
        handler.postDelayed(delayedAdLoad, DELAYED_AD_LOAD_MILLIS);
    }

    @Override
    public void onDestroy() {
        // Removing the pending runnable keeps onDelayedAdLoad from running on a screen that was
        // closed within its first second.
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * Up goes to the first class named in getParentClassNamesArray(), reusing it when it is
     * already in the back stack.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Class<?> parent = ActivityHelper.findParent(this);
            if (parent != null) {
                Intent intent = new Intent(this, parent);
                // CLEAR_TOP with SINGLE_TOP reuses an existing parent instance and drops the
                // screens above it instead of stacking a new copy; finish() then removes this
                // screen even when the parent was not in the stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                return true;
            }
        }
        // Any other item, and Up with no loadable parent class, falls through to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected abstract void setContentView();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void onDelayedAdLoad() {
    }

    public static class ActivityHelper {
        public ActivityHelper() {
        }

        /**
         * True when the first class named by the activity's parent array can be loaded.
         */
        public boolean isParentReachable(Activity activity, String style) {
            // The style argument is not consulted.
            return findParent(activity) != null;
        }

        /**
         * Only the first array entry counts. Any of these yields null: a screen that is not a
         * MivorioActivity, a null or empty array, or a name Class.forName cannot load.
         */
        static Class<?> findParent(Activity activity) {
            if (!(activity instanceof MivorioActivity)) {
                return null;
            }
            String[] parents = ((MivorioActivity) activity).getParentClassNamesArray();
            if (parents == null || parents.length == 0) {
                return null;
            }
            try {
                return Class.forName(parents[0]);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    }
}
