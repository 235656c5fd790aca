/*
 * Tests the UI plugins: wallet request and verify, the dashboard's launch intent, the invite
 * dialog, and the widget bar's placement and capture handoff. Dialog work is posted to the main
 * looper, so the tests idle it before reading messages. The widget test swaps UnityHost's receiver
 * for one that answers capture requests, then clears it to check that a capture waits for a later
 * image.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import net.talveren.asdk.api.ui.StatusBar;
import net.talveren.asdk.api.wallet.Payment;
import net.talveren.asdk.api.wallet.PaymentItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UiTest extends UnityHost {

    @Test
    public void walletRequestAnswersUnpaid() {
        WalletPlugin wallet = WalletPlugin.getInstance();
        // An empty item list fails at once with an empty-object payload.
        wallet.request("Go", "g", "buy", new PaymentItem[0], null);
        assertEquals("{}", last("OnFailure"));
        // The total is 2.5 x 2 + 1 x 1 = 6.0. No payment is paid, so the request ends in OnCancel,
        // whose payload is JSON text with the total and a new paymentId.
        wallet.request("Go", "g", "buy", new PaymentItem[] {new PaymentItem("i1", "Gem", 2.5, 2), new PaymentItem("i2", "Key", 1, 1)}, "http://cb");
        JsonObject body = JsonParser.parseString(lastJson("OnCancel").getAsString()).getAsJsonObject();
        assertEquals(6.0, body.get("total").getAsDouble(), 0);
        assertTrue(body.get("paymentId").getAsString().length() > 0);
    }

    @Test
    public void walletVerifiesOnlyPaidIds() {
        WalletPlugin wallet = WalletPlugin.getInstance();
        // An empty id fails, and an id missing from Payment.paid fails as not paid. Once the id is
        // added, verify succeeds.
        wallet.verify("Go", "g", "");
        last("OnFailure");
        wallet.verify("Go", "g", "p1");
        assertEquals("\"payment not paid\"", last("OnFailure"));
        Payment.paid.add("p1");
        wallet.verify("Go", "g", "p1");
        last("OnSuccess");
    }

    @Test
    public void dashboardIntentCarriesTypeAndParams() {
        // The first argument becomes the int extra type. Each JSON field becomes a string extra
        // unless it is empty, so app_id is left out.
        DashboardPlugin.getInstance().launch(3, "{\"user_id\":\"7\",\"app_id\":\"\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, intent.getIntExtra("type", 0));
        assertEquals("7", intent.getStringExtra("user_id"));
        assertFalse(intent.hasExtra("app_id"));
        // Params that are not valid JSON start no activity.
        DashboardPlugin.getInstance().launch(1, "{bad");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void inviteDialogOpensAndCloses() {
        // Twenty ids, u0 to u19, are built, and the dialog's text must list only the first
        // fifteen, u0 to u14.
        StringBuilder ids = new StringBuilder("\"u0\"");
        for (int i = 1; i < 20; i++) {
            ids.append(",\"u").append(i).append('"');
        }
        InviteDialogPlugin.getInstance().show("Go", "g", "{\"body\":\"Join me\",\"to_user_id\":[" + ids + "]}");
        // show posts to the main looper, and idling it creates the dialog and sends OnOpened.
        shadowOf(Looper.getMainLooper()).idle();
        last("OnOpened");
        // The dialog content's first child is the text view with the body followed by the ids.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        String shown = ((TextView) content.getChildAt(0)).getText().toString();
        assertTrue(shown, shown.startsWith("Join me") && shown.contains("u14") && !shown.contains("u15"));
        InviteDialogPlugin.getInstance().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{}", last("OnClosed"));
    }

    @Test
    public void widgetBarSitsAtItsEdgeAndShowsTheCapture() throws Exception {
        final Bitmap capture = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // This receiver answers every message, OnCapture included, by giving the widget an image,
        // as Unity's screenshot reply would.
        UnityPlayer.receiver = (gameObject, method, message) -> {
            received.add(new String[] {gameObject, method, message});
            WidgetPlugin.getInstance().setImage(capture);
        };
        // Type 1 gives a StatusBar of bar type 2 pinned to the bottom. It sits in a RelativeLayout
        // added as the content view's last child.
        WidgetPlugin.getInstance().show(1, true, true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        RelativeLayout layout = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        StatusBar bar = (StatusBar) layout.getChildAt(0);
        assertEquals(2, bar.type);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) bar.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        ((Button) bar.getChildAt(0)).performClick();
        assertEquals("GreeReceiver OnCapture", received.get(0)[0] + " " + received.get(0)[1]);
        assertSame(capture, ((BitmapDrawable) bar.capture.getDrawable()).getBitmap());
        // The bar waits on its own thread; Unity's image comes later from another.
        UnityPlayer.receiver = null;
        final StatusBar waiting = bar;
        final Bitmap[] got = new Bitmap[1];
        // getCaptureImage blocks on this thread until setImage is called a second later from the
        // test thread; join(5000) bounds the wait.
        Thread ui = new Thread(() -> got[0] = waiting.customScreenShot.getCaptureImage());
        ui.start();
        Thread.sleep(1000);
        Bitmap later = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        WidgetPlugin.getInstance().setImage(later);
        ui.join(5000);
        assertSame(later, got[0]);
        // Showing again replaces the bar instead of adding one. Type 3 gives bar type 0 at the
        // top, and dismiss then empties the layout.
        WidgetPlugin.getInstance().show(3, false, false);
        bar = (StatusBar) layout.getChildAt(0);
        assertEquals(1, layout.getChildCount());
        assertEquals(0, bar.type);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) bar.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        WidgetPlugin.getInstance().dismiss();
        assertEquals(0, layout.getChildCount());
    }
}
