/*
 * Plain stand-in for the platform's invite dialog, which is not rebuilt: an android.app.Dialog
 * that shows the body and the recipients. It sends its handler what=1 when shown and what=2,
 * with no result, when closed.
 */
package net.talveren.asdk.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

public class InviteDialog extends Dialog {
    private Handler handler;

    public InviteDialog(Context context) {
        super(context);
        setOnShowListener(new OnShowListener() {
            public void onShow(DialogInterface dialog) {
                handler.sendEmptyMessage(1);
            }
        });
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    public void setParams(Map<String, Object> params) {
        TextView text = new TextView(getContext());
        Object body = params.get("body");
        Object to = params.get("to_user_id");
        text.setText((body == null ? "" : body) + (to == null ? "" : "\n" + Arrays.toString((String[]) to)));
        setContentView(text);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
