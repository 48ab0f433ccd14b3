/*
 * Shared static helpers for the Robolectric tests and StartMain. One AccountServer is started per
 * JVM, and its URL is written to ApiClient's system property on every launch; launch() then signs
 * out the singleton UserManager and builds MainActivity. Waits pump the main looper while
 * background requests finish, and messages to the game are read back from Robolectric's log under
 * the tag "Unity". The login helpers open the screen that SDKServiceLogin starts, act on it, and
 * wait until it finishes or a new message appears.
 */
package com.zalnelin.shouyoutestgp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.torrora.android.sdk.http.ApiClient;
import com.torrora.android.sdk.login.LoginActivity;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.server.AccountServer;
import com.torrora.android.sdk.service.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the account server once, launches the game and reads what the game is sent. */
public final class GameHarness {

    /**
     * Static, so the one server on a free port is shared by every test in the JVM; nothing here
     * stops it.
     */
    private static AccountServer server;

    public static void startServer() throws IOException {
        if (server == null) {
            server = AccountServer.start(0);
        }
        // Set on every call, because a test may point the property elsewhere and then restore it.
        System.setProperty(ApiClient.SERVER_URL_PROPERTY, server.getUrl());
    }

    public static MainActivity launch() throws IOException {
        startServer();
        // UserManager is a singleton that outlives each test, so signing out gives every test a
        // fresh start.
        UserManager.getInstance().logout();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper so that posted callbacks run, then sleeps so that
        // background requests can finish; the final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The messages the game was sent, as "gameObject.method(message)". */
    public static List<String> unity() {
        List<String> messages = new ArrayList<>();
        // Builds a new list on each call, in logging order, so callers compare sizes taken before
        // and after an action.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static String lastUnity() {
        List<String> messages = unity();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Opens the login screen that SDKServiceLogin starts. */
    public static LoginActivity openLogin(MainActivity game) {
        game.SDKServiceLogin();
        // getNextStartedActivity removes the intent it returns, so each call reads the activity
        // started by this login call.
        Intent intent = shadowOf(game).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Lets work posted during creation run before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    public static void touch(View view) {
        // Sends a down event and then an up event at (0, 0), which drive the view's touch handling
        // rather than calling a click listener.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    public static void type(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
    }

    /** Registers and signs in a new account through the login screen. */
    public static void register(MainActivity game, String account, String password) throws InterruptedException {
        LoginActivity login = openLogin(game);
        type(login, account, password);
        touch(login.findViewById(R.id.login_register));
        waitFor(login::isFinishing);
    }

    /** Signs in a new guest through the login screen; returns the Login message. */
    public static String loginAsGuest(MainActivity game) throws InterruptedException {
        int before = unity().size();
        touch(openLogin(game).findViewById(R.id.login_guest));
        // Waits for any new message, not a Login one in particular, and returns the latest.
        waitFor(() -> unity().size() > before);
        return lastUnity();
    }
}
