/*
 * Exercises the SDK's user centre under Robolectric against the account server that GameHarness
 * starts: the floating button, the user-centre screen, the service binder,
 * UserManager.updateUserInfo and the agreement screen. Before each test the SDK service is created
 * and wired so that bindService() returns its binder, and a receiver appends every user-centre
 * broadcast to a shared list. A test triggers an action and then reads the outcome with next(),
 * which waits by pumping the main looper through GameHarness.waitFor. Tests call launch() first
 * where they need a signed-out user and the server URL set.
 */
package com.torrora.android.sdk;

import static com.zalnelin.shouyoutestgp.GameHarness.launch;
import static com.zalnelin.shouyoutestgp.GameHarness.loginAsGuest;
import static com.zalnelin.shouyoutestgp.GameHarness.register;
import static com.zalnelin.shouyoutestgp.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torrora.android.sdk.activity.Simple_agreement;
import com.torrora.android.sdk.http.ApiClient;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.UserManager;
import com.torrora.android.sdk.service.user.QGUserCenterBinder;
import com.torrora.android.sdk.ui.usercenter.UserCenterActivity;
import com.torrora.android.sdk.utils.PasswordEncoder;
import com.zalnelin.shouyoutestgp.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Prefix of the broadcast action names; each action the receiver listens for is this prefix
     * plus a short name such as "GET_USERINFO".
     */
    private static final String SDK = "com.torrora.android.sdk.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every matching broadcast in arrival order. Entries are only ever appended, so next()
     * can address a new one by the count it takes before waiting.
     */
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();

    /**
     * Runs before each test, so every test gets its own service instance and its own receiver.
     */
    @Before
    public void hostTheService() {
        QuickGameSdkService service = Robolectric.setupService(QuickGameSdkService.class);
        // Robolectric hands the binder registered here to bindService() calls for this component,
        // so bind() receives what this instance's onBind(null) returns. Without this, no
        // QGUserCenterBinder reaches the connection.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, QuickGameSdkService.class), service.onBind(null));
        IntentFilter filter = new IntentFilter();
        // The actions are matched literally, including the spelling "MODIYF_PASSWORD". A name that
        // differs from what the service sends leaves next() waiting until waitFor fails.
        for (String action : new String[] {"GET_USERINFO", "GET_USERINFO_ERROR", "THIRD_LOGIN_BIND",
                "THIRD_LOGIN_UNBIND", "MODIYF_PASSWORD"}) {
            filter.addAction(SDK + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Binds to the service and returns the binder cast to QGUserCenterBinder; the one-element
     * array lets the anonymous connection hand the value out.
     */
    private QGUserCenterBinder bind() {
        final QGUserCenterBinder[] binder = new QGUserCenterBinder[1];
        app.bindService(new Intent(app, QuickGameSdkService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = (QGUserCenterBinder) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected is run from the main looper, so without idling here binder[0] would
        // still be null when the method returns.
        shadowOf(Looper.getMainLooper()).idle();
        return binder[0];
    }

    /** Waits for the next broadcast and returns it. */
    private Intent next() throws InterruptedException {
        // The size is taken before waiting, so a broadcast delivered before this call is never
        // returned; call next() straight after the action that should broadcast, with no looper
        // idle in between. Example: with 3 entries, seen is 3, and the method returns
        // broadcasts.get(3) once a fourth arrives.
        int seen = broadcasts.size();
        waitFor(() -> broadcasts.size() > seen);
        return broadcasts.get(seen);
    }

    /**
     * Counts only direct children of the content view that are TextViews reading exactly "Me",
     * which the test takes as the floating button; views nested deeper are not counted.
     */
    private static int floatButtons(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int count = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            count += child instanceof TextView && "Me".contentEquals(((TextView) child).getText()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void floatButtonOpensTheUserCentreAndGoesWithItsActivity() throws Exception {
        // setup() runs create, start and resume, so the activity is fully up before the button is
        // shown.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity game = controller.get();
        game.SDKServiceShowCenter(0);
        // The second call checks that showing the centre again adds no second button: the count
        // below must stay 1.
        game.SDKServiceShowCenter(0);
        assertEquals(1, floatButtons(game));
        ViewGroup content = game.findViewById(android.R.id.content);
        // Takes the last top-level content child as the button, which assumes it was added after
        // the game's own view.
        View button = content.getChildAt(content.getChildCount() - 1);
        button.performClick();
        // The click must start UserCenterActivity from the game activity; getNextStartedActivity
        // reads the intent that Robolectric recorded.
        assertEquals(UserCenterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
        // Destroying the game activity must also detach the button from its parent.
        assertNull(button.getParent());
    }

    @Test
    public void userCentreShowsTheUserAndChangesThePassword() throws Exception {
        MainActivity game = launch();
        // Built before any account exists, so the screen should show the default error text rather
        // than user data.
        Activity centre = Robolectric.setupActivity(UserCenterActivity.class);
        TextView info = centre.findViewById(R.id.user_info);
        // The text is filled in asynchronously, so the test waits until it is non-empty before
        // comparing.
        waitFor(() -> info.length() > 0);
        assertEquals(app.getString(R.string.qg_default_error), info.getText().toString());

        register(game, "carol", "old-pass");
        String uid = UserManager.getInstance().getUserAccount().getUserData().getUid();
        // A fresh activity is created after register(), so the screen is built with the newly
        // signed-in account.
        centre = Robolectric.setupActivity(UserCenterActivity.class);
        TextView shown = centre.findViewById(R.id.user_info);
        waitFor(() -> shown.length() > 0);
        // Example: a uid of 10002 gives the text "UID: 10002\nName: carol".
        assertEquals("UID: " + uid + "\nName: carol", shown.getText().toString());

        TextView message = centre.findViewById(R.id.user_message);
        ((EditText) centre.findViewById(R.id.old_password)).setText("nope");
        ((EditText) centre.findViewById(R.id.new_password)).setText("new-pass");
        // The new-password field keeps "new-pass" for the second click below, which changes only
        // the old password.
        centre.findViewById(R.id.modify_password).performClick();
        waitFor(() -> message.length() > 0);
        // "Wrong password" is the server's error message for a mismatching old password, shown on
        // the screen unchanged.
        assertEquals("Wrong password", message.getText().toString());

        ((EditText) centre.findViewById(R.id.old_password)).setText("old-pass");
        centre.findViewById(R.id.modify_password).performClick();
        // Waits for the exact text, because the message view already holds "Wrong password" and a
        // length check would pass at once.
        waitFor(() -> "Password changed".contentEquals(message.getText()));
        // The server compares the stored password string exactly, so this direct login must carry
        // the same PasswordEncoder form that the screens sent.
        JSONObject oldLogin = new JSONObject().put("account", "carol").put("password", PasswordEncoder.encode("old-pass"));
        assertFalse(ApiClient.login(oldLogin.toString()).getBoolean("result"));
        // put() replaces the password in the same object, so this second login differs from the
        // first only by the new password.
        assertTrue(ApiClient.login(oldLogin.put("password", PasswordEncoder.encode("new-pass")).toString()).getBoolean("result"));
    }

    /**
     * Checks the broadcast each binder call sends: with no user, after a guest login for success
     * and refusal, and with the server unreachable.
     */
    @Test
    public void binderBroadcastsEachOutcome() throws Exception {
        MainActivity game = launch();
        QGUserCenterBinder binder = bind();
        // The data that bind and unbind broadcasts are expected to carry when the call can't be
        // made for a user: error id 0 and an empty message.
        String noUser = "{\"id\":0,\"message\":\"\"}";
        // With no one signed in, bind and unbind broadcast the noUser data, and modifyPassword
        // broadcasts the default error message.
        binder.bindThirdLogin("fb-7", "Finn", "facebook", "token");
        assertEquals(noUser, next().getStringExtra("data"));
        binder.unbindThirdLogin("fb-7", "facebook");
        assertEquals(noUser, next().getStringExtra("data"));
        binder.modifyPassword("a", "b");
        assertEquals(app.getString(R.string.qg_default_error), next().getStringExtra("message"));

        loginAsGuest(game);
        binder.fetchUserInfo();
        // After login, fetchUserInfo must broadcast the GET_USERINFO action rather than
        // GET_USERINFO_ERROR.
        assertEquals(SDK + "GET_USERINFO", next().getAction());
        binder.bindThirdLogin("fb-7", "Finn", "facebook", "token");
        Intent bound = next();
        assertTrue(bound.getBooleanExtra("result", false));
        // The data is the server's reply, which echoes the open id as userOpenId.
        assertEquals("fb-7", new JSONObject(bound.getStringExtra("data")).getString("userOpenId"));
        binder.bindThirdLogin("fb-7", "Finn", "facebook", "token");
        Intent refused = next();
        assertFalse(refused.getBooleanExtra("result", true));
        // The server refuses a second link for the same open id, and its error message is carried
        // in the broadcast data.
        assertEquals("This account is bound already", new JSONObject(refused.getStringExtra("data")).getString("message"));
        binder.unbindThirdLogin("fb-7", "facebook");
        assertTrue(next().getBooleanExtra("result", false));
        // The first unbind removed the link, so the server refuses this second one and the
        // broadcast carries result false.
        binder.unbindThirdLogin("fb-7", "facebook");
        assertEquals(SDK + "THIRD_LOGIN_UNBIND", next().getAction());
        // The refused broadcast that next() returned is the last entry, so it is read back from
        // the list.
        assertFalse(broadcasts.get(broadcasts.size() - 1).getBooleanExtra("result", true));

        // launch() set this property, so the value saved and restored is the harness server's URL,
        // which later tests rely on.
        String server = System.getProperty(ApiClient.SERVER_URL_PROPERTY);
        try {
            // Points ApiClient at port 1 on the loopback address, so the requests below fail and
            // the binder takes its failure path.
            System.setProperty(ApiClient.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
            binder.fetchUserInfo();
            assertEquals(app.getString(R.string.qg_default_error), next().getStringExtra("message"));
            binder.bindThirdLogin("fb-8", "Finn", "facebook", "token");
            // A failed request yields the same data as having no user.
            assertEquals(noUser, next().getStringExtra("data"));
        } finally {
            System.setProperty(ApiClient.SERVER_URL_PROPERTY, server);
        }
    }

    /**
     * updateUserInfo must refuse data whose uid differs from the signed-in user's and leave that
     * user as it was. Server uids start at 10001, so "1" never matches.
     */
    @Test
    public void updateUserInfoRefusesUnreadableData() throws Exception {
        loginAsGuest(launch());
        String uid = UserManager.getInstance().getUserAccount().getUserData().getUid();
        assertFalse(UserManager.getInstance().updateUserInfo(new JSONObject().put("uid", "1")));
        assertEquals(uid, UserManager.getInstance().getUserAccount().getUserData().getUid());
        // With the matching uid the call succeeds and applies "username" as the user name.
        assertTrue(UserManager.getInstance().updateUserInfo(new JSONObject().put("uid", uid).put("username", "zed")));
        assertEquals("zed", UserManager.getInstance().getUserAccount().getUserData().getUserName());
    }

    @Test
    public void agreementScreen() {
        // The "agree" extra is the text the screen shows.
        Activity shown = Robolectric.buildActivity(Simple_agreement.class,
                new Intent(app, Simple_agreement.class).putExtra("agree", "Terms")).setup().get();
        assertEquals("Terms", ((TextView) shown.findViewById(R.id.agreement_text)).getText().toString());
        shown.findViewById(R.id.agreement_close).performClick();
        assertTrue(shown.isFinishing());
        // Without the extra, the text view is left empty.
        Activity empty = Robolectric.setupActivity(Simple_agreement.class);
        assertEquals("", ((TextView) empty.findViewById(R.id.agreement_text)).getText().toString());
    }
}
