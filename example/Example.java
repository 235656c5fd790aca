/*
 * Drives each plugin once in a Robolectric activity, doing the calls and replies Unity would make.
 * It sets a receiver on UnityPlayer and seeds Server's static users, achievement, leaderboard and
 * badge count. Then it calls the plugins in a fixed order. Authorizer.userId is set before
 * initialize and login, so user "1" is the signed-in user for every later call. The main looper is
 * idled before the widget is shown, so the invite dialog's posted work has run. The widget's
 * capture click is answered from inside the receiver.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import net.talveren.asdk.api.Achievement;
import net.talveren.asdk.api.GreeUser;
import net.talveren.asdk.api.Leaderboard;
import net.talveren.asdk.api.auth.Authorizer;
import net.talveren.asdk.api.wallet.PaymentItem;
import net.talveren.asdk.core.Server;
import net.talveren.asdk.unity.AchievementPlugin;
import net.talveren.asdk.unity.AuthorizerPlugin;
import net.talveren.asdk.unity.DashboardPlugin;
import net.talveren.asdk.unity.FriendCodePlugin;
import net.talveren.asdk.unity.GreePlatformPlugin;
import net.talveren.asdk.unity.GreePlatformSettingsPlugin;
import net.talveren.asdk.unity.InviteDialogPlugin;
import net.talveren.asdk.unity.LeaderboardPlugin;
import net.talveren.asdk.unity.UserPlugin;
import net.talveren.asdk.unity.WalletPlugin;
import net.talveren.asdk.unity.WidgetPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does Unity's part, under Robolectric: makes the activity, prints every message that Unity would
 * receive, fills the stand-in server with a little data and calls each plugin as Unity does.
 * Run with: mvn test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Only OnCapture gets an answer: the widget's capture takes its image from setImage, as
        // UiTest shows, so this hands over a 64x64 bitmap the way Unity's screenshot reply would.
        UnityPlayer.receiver = (gameObject, method, message) -> {
            System.out.println(gameObject + "." + method + " " + message);
            if (method.equals("OnCapture")) {
                WidgetPlugin.getInstance().setImage(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
            }
        };

        GreeUser alice = new GreeUser("1", "alice");
        GreeUser bob = new GreeUser("2", "bob");
        // Bob is alice's only friend, so loadFriends for "1" returns one entry.
        alice.friends.add(bob);
        alice.thumbnail = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Server.users.put("1", alice);
        Server.users.put("2", bob);
        Server.achievements.add(new Achievement("first", "First steps"));
        Leaderboard board = new Leaderboard("high", "High score");
        // Bob's 1200 is already on the board; alice's 900 from createScore below is added to it,
        // so loadAllScores has two users' scores to rank.
        board.scores.put("2", 1200L);
        Server.leaderboards.add(board);
        Server.badgeCount = 3;
        // Login signs in whichever Server user this id names; with it left null, login answers
        // OnFailure, as PlatformTest shows.
        Authorizer.userId = "1";

        GreePlatformPlugin platform = GreePlatformPlugin.getInstance();
        platform.initialize();
        AuthorizerPlugin.getInstance().login("Login", "g1");
        System.out.println("application " + platform.getApplicationId() + ", version " + platform.getAppVersion()
                + ", local user " + platform.getLocalUser());
        platform.updateBadgeValue();
        GreePlatformSettingsPlugin.getInstance().setNotificationEnabled(false);
        System.out.println("notifications " + GreePlatformSettingsPlugin.getInstance().getNotificationEnabled());
        UserPlugin.getInstance().loadFriends("Users", "g2", "1", 1, 10);
        FriendCodePlugin.getInstance().requestCode("Codes", "g3", "2027-12-31");
        AchievementPlugin.getInstance().unlock("Achievements", "g4", "first");
        LeaderboardPlugin.getInstance().createScore("Leaderboards", "g5", "high", 900);
        LeaderboardPlugin.getInstance().loadAllScores("Leaderboards", "g6", "high");
        // No payment id is in Payment.paid, so, as UiTest shows, the request ends in OnCancel with
        // the total and a new paymentId.
        WalletPlugin.getInstance().request("Wallet", "g7", "Gems", new PaymentItem[] {new PaymentItem("gem", "Gem", 0.99, 3)}, null);
        DashboardPlugin.getInstance().launch(1, "{\"user_id\":\"1\"}");
        // The launch starts an activity instead of answering through UnitySendMessage, so its type
        // and user_id extras are read back from Robolectric's record of started activities.
        System.out.println("dashboard " + shadowOf(activity).getNextStartedActivity().getExtras());
        InviteDialogPlugin.getInstance().show("Invite", "g8", "{\"body\":\"Play with me\",\"to_user_id\":[\"2\"]}");
        InviteDialogPlugin.getInstance().dismiss();
        // The dialog's show and dismiss are posted to the main looper; idling runs them so
        // OnOpened and OnClosed reach the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        WidgetPlugin.getInstance().show(0, true, false);
        ArrayList<View> capture = new ArrayList<View>();
        // The capture button is found by its visible text; clicking it sends OnCapture, which the
        // receiver above answers.
        activity.getWindow().getDecorView().findViewsWithText(capture, "Capture", View.FIND_VIEWS_WITH_TEXT);
        capture.get(0).performClick();
        WidgetPlugin.getInstance().dismiss();
    }
}
