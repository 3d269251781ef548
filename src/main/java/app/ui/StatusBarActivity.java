/*
 * Base activity that removes the title bar in onCreate. It also offers setTransparentStatusBar to
 * subclasses, which colors the status bar from a resource, makes the navigation bar translucent
 * and sets the direct ViewGroup children of the content view to fit system windows.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import ifaa.ColorIds;

public abstract class StatusBarActivity extends Activity {

    /**
     * Hide title bar
     */
    private void hideTitleBar() {
        // requestWindowFeature must run before content is added, which is why onCreate calls it
        // right after super.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * apply window insets
     */
    private void applyWindowInsets() {
        // Only direct children of the content view are examined, so this has an effect only after
        // setContentView has added views.
        ViewGroup rootView = findViewById(android.R.id.content);
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View view = rootView.getChildAt(i);
            if (view instanceof ViewGroup) {
                // Fitting system windows pads the view clear of the system bars, and clipping to
                // padding keeps drawing inside that padding.
                view.setFitsSystemWindows(true);
                ((ViewGroup) view).setClipToPadding(true);
            }
        }
    }

    /**
     * Color the status bar and let the content fit the system windows
     */
    protected void setTransparentStatusBar() {
        Window window = getWindow();
        // Drawing system bar backgrounds is required for setStatusBarColor to apply, and the
        // translucent-status flag is cleared because it would override the color.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setStatusBarColor(getResources().getColor(ColorIds.statusBarColor));
        applyWindowInsets();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call comes first, and the title bar is removed before any subclass sets
        // its content.
        super.onCreate(savedInstanceState);
        // hide title bar
        hideTitleBar();
    }
}
