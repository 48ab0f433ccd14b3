/*
 * Drives MainActivity's SDK calls end to end under Robolectric against the in-memory account
 * server, and checks what the game is sent by reading the "Unity" log through GameHarness. Each
 * test starts from launch(), which signs out the shared UserManager, and most sign in through the
 * real login screen with register() or loginAsGuest() before acting. Outcomes arrive
 * asynchronously after HTTP replies, so checks wait on the log or on toasts with waitFor, which
 * pumps the main looper. Tests that change static switches, such as BillingService.setPaying or
 * GooglePlusLogin.signIn, undo them in finally so that later tests see the defaults.
 */
package com.zalnelin.shouyoutestgp;

import static com.zalnelin.shouyoutestgp.GameHarness.lastUnity;
import static com.zalnelin.shouyoutestgp.GameHarness.launch;
import static com.zalnelin.shouyoutestgp.GameHarness.loginAsGuest;
import static com.zalnelin.shouyoutestgp.GameHarness.openLogin;
import static com.zalnelin.shouyoutestgp.GameHarness.register;
import static com.zalnelin.shouyoutestgp.GameHarness.touch;
import static com.zalnelin.shouyoutestgp.GameHarness.type;
import static com.zalnelin.shouyoutestgp.GameHarness.unity;
import static com.zalnelin.shouyoutestgp.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.http.ApiClient;
import com.torrora.android.sdk.http.RequestBuilder;
import com.torrora.android.sdk.login.LoginActivity;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.UserManager;
import com.torrora.android.sdk.social.GooglePlusLogin;
import com.torrora.android.sdk.billing.BillingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    /**
     * Prefix of every message the game is sent, as in "<object>.Login(...)".
     */
    private static final String GAME = UnityCallback.GAME_OBJECT + ".";

    /**
     * ShadowToast gives null until a toast is shown, so callers reset it before each toast they
     * expect.
     */
    private static void waitForToast() throws InterruptedException {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void initAtStartAndWithEmptyCodes() throws Exception {
        MainActivity game = launch();
        // Launching alone must send this Init message; initialising again with an empty code must
        // send Init(fail).
        assertEquals(GAME + "Init(,80000)", lastUnity());
        QuickGameManager.getInstance().init(game, "", "key", new SdkCallbackImpl());
        assertEquals(GAME + "Init(fail)", lastUnity());
    }

    @Test
    public void registerThenLoginWithAccount() throws Exception {
        MainActivity game = launch();
        register(game, "amy", "secret1");
        // The greedy ".*Login\\(" skips to the last "Login(", and the group takes everything up to
        // the final ")". For example, X.Login({"uid":"10001"}) gives {"uid":"10001"}.
        JSONObject registered = new JSONObject(lastUnity().replaceAll("^.*Login\\((.*)\\)$", "$1"));

        LoginActivity login = openLogin(game);
        // After register, the login screen opens with the account name already filled in.
        assertEquals("amy", ((TextView) login.findViewById(R.id.login_account)).getText().toString());
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        JSONObject reply = new JSONObject(lastUnity().replaceAll("^.*Login\\((.*)\\)$", "$1"));
        // Logging in again must return the same uid as registering did, and userid must repeat
        // uid.
        assertEquals(registered.getString("uid"), reply.getString("uid"));
        assertEquals(reply.getString("uid"), reply.getString("userid"));
        // The server makes a fresh random token for each session, so matching UserManager's token
        // shows that the game got the latest session.
        assertEquals(UserManager.getInstance().getUserAccount().getUserData().getToken(), reply.getString("token"));
    }

    @Test
    public void refusalsShowTheServerMessageAndKeepTheScreen() throws Exception {
        MainActivity game = launch();
        register(game, "bob", "right");
        // The count is taken after the successful register, so the last check shows that none of
        // the refused attempts sent the game a message.
        int sent = unity().size();

        LoginActivity login = openLogin(game);
        type(login, "bob", "wrong");
        login.findViewById(R.id.login_button).performClick();
        waitForToast();
        // The toast is the server's error message, passed through unchanged.
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Registering an existing name goes through touch(), as in the harness, and the server
        // answers "Account is taken".
        touch(login.findViewById(R.id.login_register));
        waitForToast();
        assertEquals("Account is taken", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        type(login, "bob", "");
        login.findViewById(R.id.login_button).performClick();
        // A single idle is used because nothing should appear; waitFor would fail while waiting
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        // An empty password must be refused on the screen itself: no toast, the screen stays open
        // and the game gets no message.
        assertFalse(login.isFinishing());
        assertEquals(sent, unity().size());
    }

    @Test
    public void guestLogin() throws Exception {
        String message = loginAsGuest(launch());
        // The uid must be a quoted string of digits, as the server sends it from String.valueOf.
        assertTrue(message, message.matches(".*Login\\(\\{.*\"uid\":\"\\d+\".*"));
    }

    @Test
    public void socialButtons() throws Exception {
        LoginActivity login = openLogin(launch());
        login.findViewById(R.id.login_facebook).performClick();
        // This is checked without waiting, so the cancel toast must appear during the click
        // itself.
        assertEquals("cancel", ShadowToast.getTextOfLatestToast());
        try {
            // Sets a signed-in Google account so that the Google button completes a login; signOut
            // in finally keeps this static state from leaking into other tests.
            GooglePlusLogin.signIn("g-1", "Gail", "gail@example.com", "gtoken");
            login.findViewById(R.id.login_google).performClick();
            waitFor(login::isFinishing);
            assertTrue(lastUnity().contains("Login({"));
        } finally {
            GooglePlusLogin.signOut();
        }
    }

    @Test
    public void otherLoginForgetsTheSavedAccount() throws Exception {
        MainActivity game = launch();
        loginAsGuest(game);
        LoginActivity login = openLogin(game);
        // After a guest login, the screen holds a saved account.
        assertFalse(login.getSavedAccount() == null);
        ((EditText) login.findViewById(R.id.login_password)).setText("x");
        // The "other" login must drop the saved account and clear both fields, including the
        // password typed just before.
        login.findViewById(R.id.login_other).performClick();
        assertNull(login.getSavedAccount());
        assertEquals("", ((TextView) login.findViewById(R.id.login_account)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.login_password)).getText().toString());
    }

    @Test
    public void backOrBackgroundTapClosesWithFail() throws Exception {
        MainActivity game = launch();
        LoginActivity login = openLogin(game);
        // Backing out must finish the screen and tell the game Login(fail).
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals(GAME + "Login(fail)", lastUnity());

        login = openLogin(game);
        login.findViewById(R.id.login_background).performClick();
        assertTrue(login.isFinishing());
        // The log still holds the first fail, so two are expected after the background tap.
        assertEquals(2, unity().stream().filter(m -> m.endsWith("Login(fail)")).count());
    }

    @Test
    public void logoutAndExit() throws Exception {
        MainActivity game = launch();
        loginAsGuest(game);
        // Logout must clear the user and send Logout(); exiting then sends Exit().
        game.SDKServiceLogout();
        assertNull(UserManager.getInstance().getUserAccount());
        assertEquals(GAME + "Logout()", lastUnity());
        game.SDKServiceExitSDK();
        assertEquals(GAME + "Exit()", lastUnity());
    }

    @Test
    public void purchase() throws Exception {
        MainActivity game = launch();
        game.SDKServicePurchase("gem", "Gems", "6.99", "1", "o-1", "ex");
        waitFor(() -> lastUnity().contains("OnPayFail"));
        // Without a user, the server refuses createOrder, and its message arrives as the last
        // argument of OnPayFail.
        assertEquals(GAME + "OnPayFail(gem,o-1,ex,,Unknown user, please log in)", lastUnity());

        loginAsGuest(game);
        game.SDKServicePurchase("gem", "Gems", "6.99", "1", "o-2", "ex");
        // Waits on the order id, because the log already ends in an OnPayFail for o-1.
        waitFor(() -> lastUnity().contains("o-2"));
        // The charge answers FAILED with "unpaid" unless setPaying(true) was called.
        assertEquals(GAME + "OnPayFail(gem,o-2,ex,,unpaid)", lastUnity());
        try {
            BillingService.setPaying(true);
            game.SDKServicePurchase("gem", "Gems", "6.99", "1", "o-3", "ex");
            waitFor(() -> lastUnity().contains("o-3"));
            assertEquals(GAME + "OnPaySuccess(gem,o-3,ex,,gem)", lastUnity());
        } finally {
            // setPaying is static, so it is reset for the tests that follow.
            BillingService.setPaying(false);
        }
    }

    @Test
    public void submitExtendDataStoresTheRoleOnTheServer() throws Exception {
        MainActivity game = launch();
        loginAsGuest(game);
        game.SDKServiceSubmitExtendData("{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s1\","
                + "\"serverName\":\"One\",\"roleLevel\":12,\"isCreate\":true}");
        // roleLevel is sent as a number, and optString turns 12 into "12"; the wait ends once the
        // server has stored the role.
        waitFor(() -> "12".equals(role(game).optString("roleLevel")));
        assertEquals("Hero", role(game).optString("roleName"));

        game.SDKServiceSubmitExtendData("{\"roleId\":\"r2\",\"roleName\":\"Other\"}");
        // Nothing should change, so there is no condition to wait on; the pause gives any request
        // time to reach the server before the role is checked to still be r1.
        Thread.sleep(200);
        assertEquals("r1", role(game).optString("roleId"));
    }

    /** The role that the server keeps for the signed-in user. */
    private static JSONObject role(MainActivity game) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUserAccount().getUserData().getUid());
        try {
            // The server puts the role with org.json put, which drops a null value, so an account
            // without a role has no "role" key and an empty object is returned instead.
            JSONObject role = ApiClient.getAccountInfo(RequestBuilder.build(game, params)).getJSONObject("data").optJSONObject("role");
            return role == null ? new JSONObject() : role;
        } catch (Exception e) {
            // role() is called inside waitFor lambdas, which can't throw checked exceptions, so
            // failures are rethrown as AssertionError.
            throw new AssertionError(e);
        }
    }

    @Test
    public void channelInfo() throws Exception {
        MainActivity game = launch();
        // These are the values MainActivity reports for channel information; apart from the type,
        // the getters return null or false.
        assertEquals(27, game.getChannelType());
        assertNull(game.getChannelName());
        assertNull(game.getChannelVersion());
        assertNull(game.getSDKVersion());
        assertFalse(game.isChannelHasExitDialog());
    }
}
