/*
 * Presents a login screen and forwards each user action to a LoginListener supplied through
 * setListener. onCreateView inflates the layout, then onActivityCreated binds views, wires
 * listeners, builds a LoginPresenter that supplies the account and password, and sets up Facebook
 * sign-in and, when QuickGameSDKImpl.isShowGooglePlus is true, Google Plus sign-in, whose outcomes
 * also reach the listener. The Back key and background taps share onBackPressed, which clears
 * QGService login info and finishes the host activity. onActivityResult hands results to whichever
 * social helpers exist.
 */
package com.torrora.android.sdk.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.base.BaseFragment;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.QGService;
import com.torrora.android.sdk.social.FacebookLogin;
import com.torrora.android.sdk.social.GooglePlusLogin;
import com.torrora.android.sdk.social.SocialLoginCallback;
import com.torrora.android.sdk.ui.login.presenter.LoginPresenter;

public class LoginFragment extends BaseFragment {

    // define views
    private View rootView = null;
    private FrameLayout backgroundLayout = null;
    private LoginPresenter loginPresenter = null;

    private TextView registerText = null;
    private TextView guestLoginText = null;
    private TextView loginText = null;
    private TextView otherLoginText = null;
    private ImageButton extraButton = null;
    private ImageButton googlePlusButton = null;
    private ImageButton facebookButton = null;
    private EditText accountInput = null;

    /**
     * Receives every user action and social sign-in outcome; nothing here checks it for null, so
     * it must be set before onStart and before any interaction.
     */
    private LoginListener listener = null;
    private FacebookLogin facebookLogin = null;
    /**
     * Both helpers are created in onActivityCreated; googlePlusLogin stays null when
     * QuickGameSDKImpl.isShowGooglePlus is false.
     */
    private GooglePlusLogin googlePlusLogin = null;

    /**
     * Host callbacks. onAccountLogin takes the password first, and the social sign-in paths report
     * cancellation through onError rather than onCancel.
     */
    public interface LoginListener {
        public void onAccountLogin(String password, String email);
        public void onRegister();
        public void onLoginSuccess(String userId, String userName, String token);
        public void onClose();

        public void onCancel();
        public void onError(String error);
        public void onOtherLogin();
        public String getSavedAccount();
    }

    public LoginFragment() {}

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onAttach(Context context) {
        Log.d("LoginFragment", "onAttach");

        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("LoginFragment", "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("LoginFragment", "onCreateView");

        // attachToRoot is false: the container only supplies layout params, and the fragment
        // manager adds the view itself.
        rootView = inflater.inflate(R.layout.qg_fragment_login, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("LoginFragment", "onActivityCreated");

        super.onActivityCreated(savedInstanceState);

        // bindViews must run first, because setupListeners dereferences every field it fills.
        bindViews();
        setupListeners();

        // Built after the listeners are wired; the login click reads loginPresenter only when
        // tapped, so this later assignment is in time.
        loginPresenter = new LoginPresenter(getActivity(), rootView);
        loginPresenter.initViews();
        loginPresenter.initData();


        // Setup FB
        facebookLogin = new FacebookLogin();
        facebookLogin.setCallback(new SocialLoginCallback() {
            @Override
            public void onSuccess(String id, String name, String email, String token) {
                // Fire an event and pass it to client.
                listener.onLoginSuccess(id, email, token);
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook sign-in reaches the host as an error with the text
                // "cancel", not through listener.onCancel.
                listener.onError("cancel");
            }
        });
        facebookLogin.init();

        // When this flag is false, googlePlusLogin stays null; setupListeners has already hidden
        // its button, and onActivityResult checks for null.
        if (QuickGameSDKImpl.isShowGooglePlus) {
            // Setup GooglePlus
            googlePlusLogin = new GooglePlusLogin();
            googlePlusLogin.init(getActivity(), new SocialLoginCallback() {

                @Override
                public void onSuccess(String id, String name, String email, String token) {
                    // Fire an event and pass it to client.
                    listener.onLoginSuccess(id, email, token);
                }

                @Override
                public void onError(String error) {
                    listener.onError(error);
                }

                @Override
                public void onCancel() {
                    listener.onError("cancel");
                }
            });
        }
    }

    /**
     * Overrides BaseFragment's hook with nothing; the views are bound in bindViews instead.
     */
    @Override
    protected void initView(View rootView) {

    }

    private void bindViews() {
        backgroundLayout = rootView.findViewById(R.id.login_background);
        registerText = rootView.findViewById(R.id.login_register);
        guestLoginText = rootView.findViewById(R.id.login_guest);
        loginText = rootView.findViewById(R.id.login_button);
        otherLoginText = rootView.findViewById(R.id.login_other);
        accountInput = rootView.findViewById(R.id.login_account);
        facebookButton = rootView.findViewById(R.id.login_facebook);
        googlePlusButton = rootView.findViewById(R.id.login_google);
    }

    private void setupListeners() {

        // The root must be focusable and focused to receive key events; otherwise the Back-key
        // listener below never fires.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean result = false;
                // Only the key-down of Back is consumed; its key-up and every other key return
                // false and propagate.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onBackPressed();
                        result = true;
                    }
                }

                return result;
            }
        });

        // Shared by the register and guest texts: it tints the text on press, restores it on
        // release and dispatches by which view was touched. Returning true consumes the whole
        // gesture, so these views receive no click events.
        View.OnTouchListener touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ((TextView)v).setTextColor(getActivity().getResources().getColor(R.color.text_pressed));
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        ((TextView)v).setTextColor(getActivity().getResources().getColor(R.color.text_normal));
                        if (v == guestLoginText) {
                            // Choosing guest login is reported to the host as onCancel.
                            listener.onCancel();
                        } else if (v == registerText) {
                            listener.onRegister();
                        }
                        break;
                    }
                }
                return true;
            }
        };

        registerText.setOnTouchListener(touchListener);
        guestLoginText.setOnTouchListener(touchListener);

        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = loginPresenter.getAccount();
                String password = loginPresenter.getPassword();

                // Both values must be non-empty, otherwise the tap does nothing; arguments follow
                // the interface's order, password first.
                if (!"".equals(account) && !"".equals(password)) {
                    listener.onAccountLogin(password, account);
                }
            }

        });

        otherLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOtherLogin();
            }

        });

        // Tapping the backdrop behaves like Back: login info is cleared and the host activity
        // finished.
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (!QuickGameSDKImpl.isShowGooglePlus) {
            googlePlusButton.setVisibility(View.GONE);
        } else {
            googlePlusButton.setOnClickListener(new View.OnClickListener() {
                // googlePlusLogin is non-null here, because this branch and its creation both
                // depend on the same flag.
                @Override
                public void onClick(View v) {
                    googlePlusLogin.login(getActivity());
                }
            });
        }

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                facebookLogin.login(getActivity());
            }
        });
    }

    @Override
    public void onStart() {
        Log.d("LoginFragment", "onStart");

        super.onStart();
        // onStart follows onActivityCreated, so accountInput is already bound. The listener is
        // queried twice, and the input is filled only when the saved account passes
        // InputUtils.isNotEmpty.
        if (InputUtils.isNotEmpty(listener.getSavedAccount())) {
            accountInput.setText(listener.getSavedAccount());
        }
    }

    @Override
    public boolean onBackPressed() {
        // Clears the stored login info before telling the host, then finishes the whole host
        // activity rather than just this fragment, and returns false even though Back was handled.
        QGService.getInstance().setLoginInfo(null);
        listener.onClose();
        getActivity().finish();
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to each helper without checking requestCode here; the null checks
        // cover Google Plus when it is disabled and any result that arrives before
        // onActivityCreated.
        if (googlePlusLogin != null) {
            googlePlusLogin.onActivityResult(requestCode, resultCode, data);
        }

        if (facebookLogin != null) {
            facebookLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStop() {
        Log.d("LoginFragment", "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d("LoginFragment", "onDestroy");
        super.onDestroy();
    }

    /**
     * Call this before the fragment starts; it replaces any earlier listener.
     */
    public void setListener(LoginListener listener) {
        this.listener = listener;
    }
}
