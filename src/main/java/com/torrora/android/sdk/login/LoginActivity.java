/*
 * Each login route on the screen turns its input into a parameter map. signIn builds the body,
 * runs the matching ApiClient action off the main thread, and handles the reply on the main
 * thread. Passwords leave only as PasswordEncoder digests. A successful reply signs the account in
 * through UserManager, saves the user name in QGService for the next screen, reports success to
 * the game and finishes the activity. A failure leaves the screen open with a toast.
 */
package com.torrora.android.sdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.http.ApiClient;
import com.torrora.android.sdk.http.RequestBuilder;
import com.torrora.android.sdk.model.LoginInfo;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.model.UserAccount;
import com.torrora.android.sdk.service.QGService;
import com.torrora.android.sdk.service.UserManager;
import com.torrora.android.sdk.ui.login.presenter.LoginPresenter;
import com.torrora.android.sdk.utils.PasswordEncoder;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * The login screen: hosts LoginFragment and answers its actions on the account server. A login
 * reaches the game through QuickGameManager's SDKCallback.
 */
public class LoginActivity extends Activity implements LoginFragment.LoginListener {

    /**
     * Select which ApiClient action signIn calls; any unlisted value falls through to login.
     */
    private static final int ACTION_LOGIN = 0;
    private static final int ACTION_REGISTER = 1;
    private static final int ACTION_GUEST = 2;
    private static final int ACTION_THIRD_PARTY = 3;

    /**
     * The fragment that calls back into this activity as its LoginListener; set in onCreate.
     */
    private LoginFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = LoginFragment.newInstance();
        fragment.setListener(this);
        // Fills the window's content view, replacing any fragment already there.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the fragment and does not close the activity through the default handling.
        fragment.onBackPressed();
    }

    /**
     * Builds a new presenter over the fragment's current view each time, so the fields are looked
     * up again. The fragment's view must already exist.
     */
    private LoginPresenter presenter() {
        LoginPresenter presenter = new LoginPresenter(this, fragment.getView());
        presenter.initViews();
        return presenter;
    }

    /**
     * The email is sent as the account, and only the hash of the password is sent. The arguments
     * come in the order password, then email.
     */
    @Override
    public void onAccountLogin(String password, String email) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", email);
        params.put("password", PasswordEncoder.encode(password));
        signIn(ACTION_LOGIN, params);
    }

    /**
     * Unlike onAccountLogin, reads the account and password from the fragment's fields through a
     * presenter; the account is trimmed.
     */
    @Override
    public void onRegister() {
        LoginPresenter presenter = presenter();
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", presenter.getAccount());
        params.put("password", PasswordEncoder.encode(presenter.getPassword()));
        signIn(ACTION_REGISTER, params);
    }

    /**
     * Cancelling signs in as a guest, with a body holding only the product code.
     */
    @Override
    public void onCancel() {
        signIn(ACTION_GUEST, new HashMap<String, Object>());
    }

    /**
     * The third-party identity goes to the server as openId, name and access_token.
     */
    @Override
    public void onLoginSuccess(String userId, String userName, String token) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("openId", userId);
        params.put("name", userName);
        params.put("access_token", token);
        signIn(ACTION_THIRD_PARTY, params);
    }

    @Override
    public void onOtherLogin() {
        // Forgetting the saved account first means initData below refills both fields empty.
        QGService.getInstance().setLoginInfo(null);
        presenter().initData();
    }

    @Override
    public void onError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tells the game that the login ended without a user; the activity itself is not finished
     * here.
     */
    @Override
    public void onClose() {
        QuickGameManager.getInstance().getSDKCallback()
                .onLoginFinished(null, new QGUserHolder(QGUserHolder.LOGIN_CLOSED));
    }

    @Override
    public String getSavedAccount() {
        LoginInfo loginInfo = QGService.getInstance().getLoginInfo();
        return loginInfo == null ? null : loginInfo.getAccount();
    }

    /**
     * Sends the login request; on success the account is signed in and saved, the game is told
     * and the screen closes; a refusal shows the server's message.
     */
    private void signIn(final int action, HashMap<String, Object> params) {
        // Built on the calling thread before enqueueing, so the product code is read at this
        // moment.
        final String body = RequestBuilder.build(this, params);
        ApiClient.enqueue(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                switch (action) {
                    case ACTION_REGISTER:
                        return ApiClient.register(body);
                    case ACTION_GUEST:
                        return ApiClient.guestLogin(body);
                    case ACTION_THIRD_PARTY:
                        return ApiClient.thirdPartyLogin(body);
                    default:
                        return ApiClient.login(body);
                }
            }
        }, new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject reply) {
                // A null reply (failed call) and a refusal both show messageOf's text and keep the
                // screen open.
                if (reply == null || !reply.optBoolean("result")) {
                    onError(ApiClient.messageOf(LoginActivity.this, reply));
                    return;
                }
                JSONObject data = reply.optJSONObject("data");
                // Fields missing from data become empty strings through optString.
                QGUserData userData = new QGUserData(data.optString("uid"), data.optString("username"),
                        data.optString("token"));
                UserManager.getInstance().login(new UserAccount(userData));
                // Saves the server's user name, not the typed account, as the account the next
                // screen shows.
                QGService.getInstance().setLoginInfo(new LoginInfo(userData.getUserName()));
                // The game is told only after UserManager holds the account, so code reacting to
                // the callback finds the user signed in.
                QuickGameManager.getInstance().getSDKCallback()
                        .onLoginFinished(userData, new QGUserHolder(QGUserHolder.LOGIN_SUCCESS));
                finish();
            }
        });
    }
}
