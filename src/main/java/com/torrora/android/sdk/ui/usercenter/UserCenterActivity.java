/*
 * Binding the service in onCreate leads to a user-info fetch, and the binder's replies come back
 * as broadcasts. A receiver registered in the same onCreate turns them into text on screen. The
 * receiver tells replies apart by action: a user-info success reads the refreshed uid and name
 * from UserManager, not from the intent. A password reply shows fixed success text or the message
 * extra. The binding and the receiver are both released in onDestroy.
 */
package com.torrora.android.sdk.ui.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.UserManager;
import com.torrora.android.sdk.service.user.QGUserCenterBinder;

/**
 * The user centre: shows the signed-in user's uid and name, and changes the password, through
 * QuickGameSdkService's QGUserCenterBinder.
 */
public class UserCenterActivity extends Activity {

    /**
     * The three actions the receiver is registered for; a broadcast under any other action never
     * reaches it.
     */
    private static final String GET_USERINFO = "com.torrora.android.sdk.GET_USERINFO";
    private static final String GET_USERINFO_ERROR = "com.torrora.android.sdk.GET_USERINFO_ERROR";
    private static final String MODIFY_PASSWORD = "com.torrora.android.sdk.MODIYF_PASSWORD";

    private QGUserCenterBinder binder;
    private TextView userInfo;
    private TextView message;
    private EditText oldPassword;
    private EditText newPassword;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because the service runs in this process and returns its binder
            // object itself; fetching starts as soon as the connection exists.
            binder = (QGUserCenterBinder) service;
            binder.fetchUserInfo();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that password clicks are ignored while disconnected.
            binder = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read before the branches; it is null on broadcasts that carry no message.
            String text = intent.getStringExtra(QuickGameSdkService.EXTRA_MESSAGE);
            if (GET_USERINFO.equals(intent.getAction())) {
                // The broadcast carries no user fields here; the values come from the account that
                // UserManager holds.
                QGUserData user = UserManager.getInstance().getUserAccount().getUserData();
                userInfo.setText(getString(R.string.qg_user_info, user.getUid(), user.getUserName()));
            } else if (GET_USERINFO_ERROR.equals(intent.getAction())) {
                userInfo.setText(text);
            } else if (intent.getBooleanExtra(QuickGameSdkService.EXTRA_RESULT, false)) {
                // Only MODIFY_PASSWORD is left at this point: a true result shows the fixed
                // success text, otherwise the server's message.
                message.setText(R.string.qg_password_changed);
            } else {
                message.setText(text);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qg_user_center);
        userInfo = findViewById(R.id.user_info);
        message = findViewById(R.id.user_message);
        oldPassword = findViewById(R.id.old_password);
        newPassword = findViewById(R.id.new_password);
        findViewById(R.id.modify_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the service connects are dropped; both passwords are passed as
                // typed, untrimmed.
                if (binder != null) {
                    binder.modifyPassword(oldPassword.getText().toString(), newPassword.getText().toString());
                }
            }
        });
        IntentFilter filter = new IntentFilter(GET_USERINFO);
        filter.addAction(GET_USERINFO_ERROR);
        filter.addAction(MODIFY_PASSWORD);
        // Registered before binding, so a reply to the fetch started on connection can't arrive
        // before the receiver exists. As a non-exported receiver, it gets no broadcasts from other
        // apps.
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // BIND_AUTO_CREATE creates the service if it isn't running yet.
        bindService(new Intent(this, QuickGameSdkService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bind and register in onCreate; leaving either in place would outlive the
        // activity.
        unbindService(connection);
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
