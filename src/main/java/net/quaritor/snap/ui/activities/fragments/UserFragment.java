/*
 * Shows a user-name field with the barcode option hidden. On continue it stores the trimmed name
 * into the shared UserLoginData, tells its UserCallback, and starts the look-up through
 * EnrollmentManager with the current activity. Afterwards the host drives the state:
 * onVerificationStarted locks the inputs and shows progress, while resetLoginState and clear undo
 * that. The login data is kept in a field and also in the arguments, so a fragment recreated by
 * the system reads it back from the arguments, but its callback is then null.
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

import com.google.inject.Inject;

import net.quaritor.snap.R;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.enrollment.EnrollmentManager;
import net.quaritor.snap.module.enrollment.UserLoginData;
import net.quaritor.snap.ui.activities.base.BaseFragment;

/**
 * The user-name step of a login into an enrolled tenant (DeviceLoginFragment): takes the user
 * name and has its type looked up (EnrollmentManager.enroll); the outcome comes back to
 * DeviceLoginFragment as messages (password screen, not found, failed).
 */
public class UserFragment extends BaseFragment {
    /**
     * The argument key under which newInstance stores the login data and onCreateView restores it.
     */
    private static final String USER_LOGIN_DATA_KEY = "userLoginData";

    /** Told when the user asks for the next step. */
    public interface UserCallback {
        void onUserAction();
    }

    @Inject
    private EnrollmentManager enrollmentManager;

    private UserLoginData userLoginData;
    private UserCallback userCallback;
    private EditText usernameInput;
    private TextView continueButton;
    private ProgressBar progressBar;

    public static UserFragment newInstance(UserCallback userCallback, UserLoginData userLoginData) {
        UserFragment fragment = new UserFragment();
        fragment.userCallback = userCallback;
        fragment.userLoginData = userLoginData;
        Bundle arguments = new Bundle();
        arguments.putParcelable(USER_LOGIN_DATA_KEY, userLoginData);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The field is already set when the fragment came through newInstance; otherwise the
        // parcelled copy from the arguments is used.
        if (userLoginData == null && getArguments() != null) {
            userLoginData = getArguments().getParcelable(USER_LOGIN_DATA_KEY);
        }
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        View view = inflater.inflate(R.layout.user_fragment_layout, container, false);
        usernameInput = view.findViewById(R.id.input_user_name);
        continueButton = view.findViewById(R.id.button_continue);
        progressBar = view.findViewById(R.id.enroll_progress_bar);
        view.findViewById(R.id.layout_barcode_seprator).setVisibility(View.GONE);
        view.findViewById(R.id.layout_barcode).setVisibility(View.GONE);
        // A name already present in the login data is prefilled, so the user can simply continue.
        if (userLoginData.getUsername() != null) {
            usernameInput.setText(userLoginData.getUsername());
        }
        // The name is written into userLoginData before the callback and the enroll call, so both
        // see the entered value; for example, "  jane " is sent as "jane".
        view.findViewById(R.id.layout_continue_Button).setOnClickListener(v -> {
            userLoginData.setUsername(usernameInput.getText().toString().trim());
            if (userCallback != null) {
                userCallback.onUserAction();
            }
            enrollmentManager.setActivity(getActivity());
            enrollmentManager.enroll(userLoginData);
        });
        return view;
    }

    public void onVerificationStarted() {
        disableInputs();
        showProgress();
    }

    /** Back to the state before a look-up: inputs enabled, no progress. */
    public void resetLoginState() {
        enableInputs();
        hideProgress();
    }

    public void clear() {
        if (usernameInput != null) {
            usernameInput.setText("");
        }
        resetLoginState();
    }

    public void enableInputs() {
        setInputsEnabled(true);
    }

    public void disableInputs() {
        setInputsEnabled(false);
    }

    private void setInputsEnabled(boolean enabled) {
        // Only the input is null-checked because it and the button are set together in
        // onCreateView, so nothing happens before the view exists.
        if (usernameInput != null) {
            usernameInput.setEnabled(enabled);
            continueButton.setEnabled(enabled);
        }
    }

    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            // INVISIBLE, unlike GONE, keeps the bar's space, so hiding it does not shift the
            // layout.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
