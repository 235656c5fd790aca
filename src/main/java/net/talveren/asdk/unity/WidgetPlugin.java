/*
 * Shows and removes a status bar view over the Unity activity and supplies it with screen captures
 * that Unity produces. All view work is posted to the activity's UI thread: show adds one
 * full-screen RelativeLayout to the activity on its first call, replaces any existing bar, and
 * places the new bar at the top or bottom of that layout according to a position code. When the
 * bar asks for a capture, it sends OnCapture to the Unity GameObject GreeReceiver and waits until
 * setImage stores the resulting Bitmap in the shared volatile field.
 */
package net.talveren.asdk.unity;

import android.graphics.Bitmap;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.unity3d.player.UnityPlayer;

import net.talveren.asdk.api.ui.StatusBar;
import net.talveren.asdk.api.ui.StatusBar.CustomScreenShot;
import net.talveren.asdk.core.GLog;

/**
 * Plugin for Unity to open StatusBar View. 
 * This plugin works as bridge interface between Unity and SDK.
 */ 
public class WidgetPlugin {

    private static final String TAG = "WidgetPlugin";

    /**
     * These are the position codes that show accepts. 2 is not among them, and isBottom and isLeft
     * treat 2 or any other unlisted value as top and not left.
     */
    private static final int POSITION_TOPLEFT = 0;
    private static final int POSITION_BOTTOMLEFT = 1;
    private static final int POSITION_TOPRIGHT = 3;
    private static final int POSITION_BOTTOMRIGHT = 4;
    
    /**
     * Full-screen container created on the first show and kept for later bars; mStatusBar is the
     * bar currently added to it, or null.
     */
    private RelativeLayout mLayout = null;
    private StatusBar mStatusBar = null;
    /**
     * Volatile because setImage writes it from the caller's thread while the capture callback
     * reads it in a loop.
     */
    private volatile Bitmap mBitmap = null;

    public static WidgetPlugin plugin = new WidgetPlugin();

    /**
     * Constructor
     */
    private WidgetPlugin() {
    }

    /**
     * Singleton method for WidgetPlugin
     * 
     * @return Instance of WidgetPlugin
     */
    public static WidgetPlugin getInstance() {
        return plugin;
    }

    /**
     * For example, position 4 gives true here and false from isLeft, so the bar is aligned to the
     * parent's bottom and, if flexible, gets type 1.
     */
    private boolean isBottom(int position) {
        switch(position) {
        case POSITION_TOPLEFT:
        case POSITION_TOPRIGHT:
            return false;
        case POSITION_BOTTOMLEFT:
        case POSITION_BOTTOMRIGHT:
            return true;
        default:
            return false;
        }
    }

    private boolean isLeft(int position) {
        switch(position) {
        case POSITION_TOPLEFT:
        case POSITION_BOTTOMLEFT:
            return true;
        case POSITION_TOPRIGHT:
        case POSITION_BOTTOMRIGHT:
            return false;
        default:
            return false;
        }
    }

    /**
     * Show status bar.
     * 
     * @param position Display position of status bar which must be one of constants in this class. 
     * @param hasCaptureButton if it is true, "capture" button will display.
     * @param flexible if it is true, the status bar will work flexibly.
     */
    public void show(final int position, final boolean hasCaptureButton, final boolean flexible) {
        GLog.v(TAG, "show");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first call builds and adds the container, so later show calls reuse one
                // layout instead of stacking new ones on the activity.
                if (mLayout == null) {
                    mLayout = new RelativeLayout(UnityPlayer.currentActivity);
                    mLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    UnityPlayer.currentActivity.addContentView(mLayout, layoutParam);
                }
                if (mStatusBar != null) {
                    dismiss();
                }
                // Type stays 0 when flexible is false. A flexible bar gets 2 for the left
                // positions 0 and 1, and 1 for every other code.
                int type = 0;
                if (flexible) {
                    if (isLeft(position)) {
                        type = 2;
                    } else {
                        type = 1;
                    }
                }
                mStatusBar = new StatusBar(UnityPlayer.currentActivity,
                                                type,
                                                hasCaptureButton);

                mStatusBar.setCustomScreenShot(new CustomScreenShot() {
                    @Override
                    public Bitmap getCaptureImage() {
                        // The previous capture is recycled and cleared first, so the loop below
                        // waits for a fresh image instead of returning the old one.
                        if (mBitmap != null) {
                            mBitmap.recycle();
                            mBitmap = null;
                        }
                        // setImage must be called once Unity has handled OnCapture; the loop below
                        // keeps spinning until that write is visible.
                        UnityPlayer.UnitySendMessage("GreeReceiver", "OnCapture", "");
                        // Wait until Unity delivers the captured image through setImage().
                        while (mBitmap == null) {
                        }

                        return mBitmap;
                    }
                });
                LayoutParams barParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (isBottom(position)) {
                    barParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    barParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                mLayout.addView(mStatusBar, barParam);
            }
        });
    }

    /**
     * Dismiss status bar.
     */
    public void dismiss() {
        GLog.v(TAG, "dismiss");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removal is skipped when show has never built the layout; otherwise mStatusBar is
                // set to null even if it already was.
                if (mLayout != null) {
                    mLayout.removeView(mStatusBar);
                    mStatusBar = null;
                }
            }
        });
    }

    /**
     * Set screen capture image.
     * 
     * @param image Bitmap image for screen capture.
     */
    public void setImage(Bitmap image) {
        GLog.v(TAG, "setImage");
        // This assignment ends the wait in getCaptureImage, and the bitmap stays stored until the
        // next capture request recycles it.
        mBitmap = image;
    }
}
