/*
 * Plain stand-in for the platform's status bar, which is not rebuilt: a horizontal bar of the
 * given type. With a capture button, a click asks the CustomScreenShot for an image and shows it.
 */
package net.talveren.asdk.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class StatusBar extends LinearLayout {

    public interface CustomScreenShot {
        Bitmap getCaptureImage();
    }

    /** 0, or for a flexible bar 1 (right) or 2 (left). */
    public final int type;
    public final ImageView capture;
    public CustomScreenShot customScreenShot;

    public StatusBar(Context context, int type, boolean hasCaptureButton) {
        super(context);
        this.type = type;
        capture = new ImageView(context);
        if (hasCaptureButton) {
            Button button = new Button(context);
            button.setText("Capture");
            button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    capture.setImageBitmap(customScreenShot.getCaptureImage());
                }
            });
            addView(button);
        }
        addView(capture);
    }

    public void setCustomScreenShot(CustomScreenShot customScreenShot) {
        this.customScreenShot = customScreenShot;
    }
}
