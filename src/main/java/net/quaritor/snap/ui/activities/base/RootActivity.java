package net.quaritor.snap.ui.activities.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import net.quaritor.snap.ui.activities.BackPressListener;
import net.quaritor.snap.ui.activities.BackPressRegistrar;
import net.quaritor.snap.utils.EdgeToEdgeUtils;

/**
 * Base of the app's screens: the back gesture goes to onBackPress, and the screens lay themselves
 * out edge to edge, each bar view padded or sized from the system bar insets.
 */
public class RootActivity extends AppCompatActivity implements BackPressListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new BackPressRegistrar().registerBackPressCallback(this, this);
    }

    /** Back closes the screen unless a subclass handles it. */
    @Override
    public void onBackPress() {
        finish();
    }

    /** The app bar takes the status bar inset as top padding and the colour, when not 0. */
    protected void handleStatusBarInsets(View appBarLayout, int color) {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        if (appBarLayout != null) {
            EdgeToEdgeUtils.setupEdgeToEdgeRoot(appBarLayout, color);
        }
    }

    protected void handleStatusBarInsets(View appBarLayout) {
        handleStatusBarInsets(appBarLayout, Color.TRANSPARENT);
    }

    /** The root keeps clear of the navigation bar and the side insets. */
    protected void handleNavigationBarInsets(View rootView) {
        EdgeToEdgeUtils.applySystemBarsPadding(rootView);
    }

    protected void handleInsetsLeftRightAndBottom(View rootView) {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        EdgeToEdgeUtils.applySystemBarsPadding(rootView);
    }

    /**
     * For screens without a toolbar: statusBarView becomes as tall as the status bar and takes the
     * colour (when not 0); the root keeps clear of the other bars.
     */
    protected void handleStatusBarInsetAndCustomColor(int color, View rootView, View statusBarView) {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        if (rootView != null) {
            EdgeToEdgeUtils.applySystemBarsPadding(rootView);
        }
        if (statusBarView != null) {
            if (color != Color.TRANSPARENT) {
                statusBarView.setBackgroundColor(color);
            }
            ViewCompat.setOnApplyWindowInsetsListener(statusBarView, (view, insets) -> {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null) {
                    params.height = bars.top;
                    view.setLayoutParams(params);
                }
                return insets;
            });
        }
    }

    protected void changeStatusBarColorWithoutToolBar(int color, View rootView, View statusBarView) {
        handleStatusBarInsetAndCustomColor(color, rootView, statusBarView);
    }

    protected void handleStatusBarInsetForPhotoEditorActivity(int color, View rootView, View statusBarView) {
        handleStatusBarInsetAndCustomColor(color, rootView, statusBarView);
    }

    /** The toolbar takes the colour and the status bar inset; the root keeps clear of the other bars. */
    protected void handleStatusBarAndToolBarInsetAndColor(int color, View rootView, Toolbar toolbar) {
        handleStatusBarInsets(toolbar, color);
        if (rootView != null) {
            EdgeToEdgeUtils.applySystemBarsPadding(rootView);
        }
    }
}
