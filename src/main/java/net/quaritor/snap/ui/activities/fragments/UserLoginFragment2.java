/*
 * Shows the user name from a UserLoginData and takes a password. On the login button it writes the
 * password into that same object and passes the object to a UserLoginListener. The host calls
 * onLoginRequested to lock the inputs and show progress, and calls markLoginFailed or
 * resetLoginButton to unlock them once an answer arrives. The login data also goes into the
 * arguments, and the listener falls back to the host activity, so a fragment recreated by the
 * system keeps both as long as its activity implements UserLoginListener.
 */
package net.quaritor.snap.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.quaritor.snap.R;
import net.quaritor.snap.module.enrollment.UserLoginData;
import net.quaritor.snap.ui.activities.base.BaseFragment;

/**
 * The password step of an enrolment (LoginActivity) or of a tenant login (DeviceLoginFragment):
 * shows the user name, takes the password and hands the login data to its UserLoginListener.
 */
public class UserLoginFragment2 extends BaseFragment {
    private static final String USER_LOGIN_DATA_KEY = "userLoginData";

    /** The screen that runs the login. */
    public interface UserLoginListener {
        void requestLogin(UserLoginData loginData);

        boolean isEnrolledViaScanner();

        void setEnrolledViaScanner(boolean enrolledViaScanner);
    }

    private UserLoginData userLoginData;
    private UserLoginListener userLoginListener;
    private TextView userNameText;
    private EditText passwordInput;
    private TextView loginButton;
    private ProgressBar progressBar;

    public static UserLoginFragment2 newInstance(UserLoginData userLoginData, UserLoginListener userLoginListener) {
        UserLoginFragment2 fragment = new UserLoginFragment2();
        fragment.userLoginData = userLoginData;
        fragment.userLoginListener = userLoginListener;
        Bundle arguments = new Bundle();
        arguments.putParcelable(USER_LOGIN_DATA_KEY, userLoginData);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parcelled login data is restored only when newInstance did not already set the
        // field.
        if (userLoginData == null && getArguments() != null) {
            userLoginData = getArguments().getParcelable(USER_LOGIN_DATA_KEY);
        }
        // A listener passed to newInstance wins; otherwise the activity is used if it implements
        // the interface, and with neither, a tap on login does nothing.
        if (userLoginListener == null && getActivity() instanceof UserLoginListener) {
            userLoginListener = (UserLoginListener) getActivity();
        }
        View view = inflater.inflate(R.layout.user_login_fragment_layout, container, false);
        userNameText = view.findViewById(R.id.text_user_name);
        passwordInput = view.findViewById(R.id.input_password);
        loginButton = view.findViewById(R.id.button_login);
        progressBar = view.findViewById(R.id.login_progress_bar);
        userNameText.setText(getUserName());
        loginButton.setOnClickListener(v -> {
            // The password is taken untrimmed, unlike the user name in UserFragment, so leading
            // and trailing spaces count.
            userLoginData.setPassword(passwordInput.getText().toString());
            if (userLoginListener != null) {
                userLoginListener.requestLogin(userLoginData);
            }
        });
        return view;
    }

    public String getUserName() {
        // Returns null when no login data has been set.
        return userLoginData == null ? null : userLoginData.getUsername();
    }

    public void setUserName(String userName) {
        // The data is updated first so that a later login uses the new name, and the label is
        // updated only if the view exists; a null userLoginData throws here.
        userLoginData.setUsername(userName);
        if (userNameText != null) {
            userNameText.setText(userName);
        }
    }

    public UserLoginData getLoginData() {
        return userLoginData;
    }

    public void onLoginRequested() {
        disableInputs();
        showProgress();
    }

    /**
     * After a failure the password is wiped so the user must type it again, and both inputs are
     * unlocked.
     */
    public void markLoginFailed() {
        clearPassword();
        enableInputs();
        hideProgress();
    }

    /**
     * Unlike markLoginFailed, only the button is re-enabled: the password field keeps its text and
     * stays disabled if onLoginRequested ran.
     */
    public void resetLoginButton() {
        if (loginButton != null) {
            loginButton.setEnabled(true);
        }
        hideProgress();
    }

    public void clearPassword() {
        if (passwordInput != null) {
            passwordInput.setText("");
        }
    }

    public void enableInputs() {
        setInputsEnabled(true);
    }

    public void disableInputs() {
        setInputsEnabled(false);
    }

    private void setInputsEnabled(boolean enabled) {
        if (passwordInput != null) {
            passwordInput.setEnabled(enabled);
            loginButton.setEnabled(enabled);
        }
    }

    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
