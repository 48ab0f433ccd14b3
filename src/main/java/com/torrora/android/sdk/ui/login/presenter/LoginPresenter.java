/*
 * Finds the account and password fields under a given root view and then reads or resets them.
 * initViews must run before the other methods, which use the fields it sets; the activity argument
 * is not kept.
 */
package com.torrora.android.sdk.ui.login.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.torrora.android.sdk.model.LoginInfo;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.QGService;

/**
 * The login screen's account and password fields.
 */
public class LoginPresenter {

    private final View root;
    private EditText accountInput;
    private EditText passwordInput;

    public LoginPresenter(Activity activity, View root) {
        this.root = root;
    }

    public void initViews() {
        // Both fields are looked up under the root passed in, so that view must already hold the
        // login layout.
        accountInput = root.findViewById(R.id.login_account);
        passwordInput = root.findViewById(R.id.login_password);
    }

    /** Fills the account field with the saved account, or empties it, and empties the password. */
    public void initData() {
        LoginInfo loginInfo = QGService.getInstance().getLoginInfo();
        accountInput.setText(loginInfo == null ? "" : loginInfo.getAccount());
        passwordInput.setText("");
    }

    public String getAccount() {
        // Trimmed, so surrounding spaces never become part of the account; the password is
        // returned exactly as typed.
        return accountInput.getText().toString().trim();
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }
}
