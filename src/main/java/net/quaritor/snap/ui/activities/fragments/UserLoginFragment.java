/*
 * Lets the user enter or scan an id and continue into device enrollment, and can also trigger that
 * step by itself. newInstance passes UserLoginData through the arguments; onCreateView reads it
 * back, injects members, binds the views and wires the listeners. The host context must be a
 * LoginActivity that also implements ScannerEnrollmentListener. Typing toggles the continue
 * button. A continue tap, real or simulated, records whether it came from auto login and calls
 * verifyUser. verifyUser rejects an already enrolled name, checks the network, then enrolls at
 * once or first resolves the deployment.
 */
package net.quaritor.snap.ui.activities.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.inject.Inject;

import java.lang.ref.WeakReference;

import messaging.MessengerUtils;
import registration.DeviceRegistrationManager;
import dialogs.DialogStyle;

import net.quaritor.snap.R;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.EnrollmentConfig;
import net.quaritor.snap.module.deployment.DeploymentListener;
import net.quaritor.snap.module.deployment.DeploymentManager;
import net.quaritor.snap.module.enrollment.ManageConfigManager;
import net.quaritor.snap.module.enrollment.UserLoginData;
import net.quaritor.snap.module.enrollment.EnrollmentManager;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.ui.activities.LoginActivity;
import net.quaritor.snap.ui.activities.base.BaseFragment;
import net.quaritor.snap.utils.DialogFactory;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;
import net.quaritor.snap.utils.SnapUtils;
import net.quaritor.snap.utils.MultiTenantUtils;

public class UserLoginFragment extends BaseFragment {
    private static final String USER_LOGIN_DATA_KEY = "USER_LOGIN_DATA";
    private TextView continueButtonText;
    @Inject
    private DeviceRegistrationManager deviceRegistrationManager;
    private WeakReference<LoginActivity> activityRef;
    private EditText usernameInput;
    private LinearLayout usernameIconContainer;
    private RelativeLayout continueButtonLayout;
    private ProgressBar progressBar;
    private TextView scanBarcodeButton;
    private RelativeLayout barcodeSeparatorLayout;
    private RelativeLayout barcodeLayout;
    private ScannerEnrollmentListener scannerListener;
    /**
     * Set only just before autoLoginIfNeeded simulates a click. The click handler reads it and
     * resets it, so a later manual tap reports false to the scanner listener.
     */
    private boolean autoLoginClick;
    @Inject
    private UiHelper uiHelper;
    @Inject
    private GlobalSettingsManager settingsManager;
    @Inject
    private EnrollmentManager enrollmentManager;
    private UserLoginData userLoginData;
    @Inject
    private MessengerUtils messengerUtils;
    @Inject
    private DeploymentManager deploymentManager;
    @Inject
    private MultiTenantUtils multiTenantUtils;
    @Inject
    private TaskPoolManager taskPoolManager;
    @Inject
    private DialogFactory dialogHelper;
    @Inject
    private ManageConfigManager manageConfigManager;

    /**
     * Only onTextChanged acts, recomputing the continue button on every edit; the other two
     * callbacks just log.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {
            Logger.logInfo("[textWatcher][afterTextChanged]");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Logger.logInfo("[textWatcher][beforeTextChanged]");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateContinueButton();
        }
    };

    /**
     * Animates only a GONE view, translating it from minus its width to 0 over 200 ms while making
     * it visible.
     */
    public static void slideIn(final View v) {
        if (v.getVisibility() == View.GONE) {
            Animation animation = new TranslateAnimation(-v.getWidth(), 0, 0, 0);
            animation.setDuration(200);
            v.startAnimation(animation);
            v.setVisibility(View.VISIBLE);
        }
    }

    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void setupListeners() {
        continueButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getView() != null) {
                    SnapUtils.hideKeyboard(getContext(), getView().getRootView());
                }
                // The button stays unclickable while verification runs. It becomes clickable again
                // through enableContinueButton, on a network failure or a dismissed wrong-user
                // dialog, or through updateContinueButton on the next text change or resume.
                continueButtonLayout.setClickable(false);
                scannerListener.setEnrolledViaScanner(autoLoginClick);
                autoLoginClick = false;
                verifyUser();
            }
        });

        scanBarcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((LoginActivity) getActivity()).scan();
                }
            }
        });
        // This click listener does nothing.
        View.OnClickListener usernameClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        };

        usernameInput.setOnClickListener(usernameClickListener);

        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        // A view keeps a single focus listener, so this one replaces the empty listener set just
        // above. It hides the icon when the field gains focus while empty or only whitespace.
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && usernameInput.getText().toString().trim().length() == 0) {
                    slideOut(usernameIconContainer);
                }
            }
        });
    }

    /**
     * Runs when the already-enrolled dialog is dismissed. It turns auto-enroll off, so a later
     * attempt is treated as manual, then restores the continue button and the activity layout.
     */
    private void onWrongUserDismissed(View v) {
        userLoginData.setAutoEnroll(false);
        enableContinueButton();
        activityRef.get().initializeLayout();
    }

    /**
     * The data goes both into the field and into the arguments Bundle. onCreateView reads it back
     * from the arguments, so a re-created fragment still has it even though the field starts
     * empty.
     */
    public static UserLoginFragment newInstance(UserLoginData userLoginData) {
        UserLoginFragment userLoginFragment = new UserLoginFragment();
        userLoginFragment.userLoginData = userLoginData;
        Bundle arguments = new Bundle();
        arguments.putParcelable(USER_LOGIN_DATA_KEY, userLoginData);
        userLoginFragment.setArguments(arguments);
        return userLoginFragment;
    }

    /**
     * Two paths trigger auto login, and both need a non-empty given username and the activity
     * still willing to try. The first needs auto-enrollment type "P1" and a username equal to the
     * managed-config enrollment id; the second needs a username equal to the enrollment manager's
     * id. Without network it toasts and returns before clearing shouldTryAutoLogin, so the next
     * onResume tries again.
     */
    private void autoLoginIfNeeded() {
        if (getActivity() != null) {
            final String givenUserName = userLoginData.getUsername();
            String phoneID = manageConfigManager.getEnrollmentId();
            if (givenUserName != null && !givenUserName.isEmpty() && LoginActivity.autoEnrollmentType != null
                    && LoginActivity.autoEnrollmentType.contentEquals("P1") && phoneID != null && !phoneID.isEmpty()
                    && ((LoginActivity) getActivity()).isShouldTryAutoLogin() && givenUserName.contentEquals(phoneID)) {
                if (!settingsManager.isNetworkAvailable()) {
                    uiHelper.showToastResource(R.string.no_network_message,
                        Toast.LENGTH_SHORT);
                    return;
                }
                //Do Auto SignIn With provided username
                scannerListener.setEnrolledViaScanner(true);
                userLoginData.setUsername(phoneID);
                userLoginData.setAutoEnroll(true);
                ((LoginActivity) getActivity()).autoEnrollingInProgress = true;
                ((LoginActivity) getActivity()).setShouldTryAutoLogin(false);
                ((LoginActivity) getActivity()).showProgressDialog();
                autoLoginClick = true;
                // callOnClick runs the same handler as a manual tap. That handler passes
                // autoLoginClick to the scanner listener and then reads the username from the
                // input field.
                continueButtonLayout.callOnClick();
            } else if (givenUserName != null && !givenUserName.isEmpty() && enrollmentManager.getEnrollmentId() != null
                    && ((LoginActivity) getActivity()).isShouldTryAutoLogin() && givenUserName.contentEquals(enrollmentManager.getEnrollmentId())) {
                if (!settingsManager.isNetworkAvailable()) {
                    uiHelper.showToastResource(R.string.no_network_message,
                        Toast.LENGTH_SHORT);
                    return;
                }
                //AutoSignIn via the enrollment manager's enrollmentId
                scannerListener.setEnrolledViaScanner(true);
                userLoginData.setAutoEnroll(true);
                ((LoginActivity) getActivity()).autoEnrollingInProgress = true;
                ((LoginActivity) getActivity()).setShouldTryAutoLogin(false);
                ((LoginActivity) getActivity()).showProgressDialog();
                autoLoginClick = true;
                continueButtonLayout.callOnClick();
            }
        }
    }

    private void verifyUser() {
        // Verification uses the trimmed text of the input field, not the username held in
        // userLoginData, and overwrites userLoginData's username with it below.
        final String givenUserName = usernameInput.getText().toString().trim();
        activityRef.get().currentUserName = givenUserName;
        // A name that is already enrolled as a tenant stops the flow with a dialog; its dismissal
        // callback is onWrongUserDismissed.
        if(multiTenantUtils.isUserNameExisting(givenUserName)) {
            activityRef.get().dismissProgressDialog();
            dialogHelper.showType2Dialog(getContext(), R.drawable.ic_unenrolled,getString(R.string.title_wrong_user), getString(R.string.already_enrolled_msg), getString(R.string.button_ok), 0, this::onWrongUserDismissed,
                    0, DialogStyle.DEFAULT);
        } else {
            // The progress bar appears only for a non-empty name, but an empty name still goes
            // through the network check and enrollment below.
            if (!givenUserName.isEmpty()) {
                showProgress();
            }
            userLoginData.setUsername(givenUserName);
            if (!settingsManager.isNetworkAvailable()) {
                uiHelper.showToastResource(R.string.no_network_message,
                    Toast.LENGTH_SHORT);
                hideProgress();
                enableContinueButton();
                return;
            }
            String deploymentId = userLoginData.getDeploymentId();
            // A known deployment id skips resolution and enrolls directly.
            if(deploymentId != null && !deploymentId.isEmpty()) {
                enrollmentManager.enroll(userLoginData);
            } else {
                activityRef.get().setAuthenticationInProgress(true);
                deploymentManager.resetIterator();
                Logger.logDebugLong("[UserFragment][checkUserType] checkIfUserExistsInAnyDeployment manually using enrollmentId" + givenUserName);
                deploymentManager.resolveDeployment(givenUserName, new DeploymentListener() {
                    @Override
                    public void onDeploymentFound(EnrollmentConfig config) {
                        messengerUtils.sendMessage("VERIFY_USER_TYPE_SUCCESS");
                        // Storing the resolved deployment id lets a later verifyUser take the
                        // direct enroll path.
                        userLoginData.setDeploymentId(config.getDeploymentId());
                        enrollmentManager.enroll(userLoginData);
                    }

                    @Override
                    public void onError(int errorStatus) {
                        // Status 1 is reported as a network failure and any other status as an
                        // unknown user type. The authentication flag set before resolving is
                        // cleared in both cases.
                        if (errorStatus == 1) {
                            messengerUtils.sendMessage("AUTHENTICATION_FAILED_NO_INTERNET");
                        } else {
                            messengerUtils.sendMessage("USER_TYPE_NOT_FOUND");
                        }
                        ((LoginActivity) activityRef.get()).setAuthenticationInProgress(false);
                    }
                });
            }
        }
    }

    /**
     * Mirrors slideIn: it animates only a VISIBLE view, sliding it left by its own width over 200
     * ms before hiding it.
     */
    public static void slideOut(final View v) {
        if (v.getVisibility() == View.VISIBLE) {
            Animation animation = new TranslateAnimation(0, -v.getWidth(), 0, 0);
            animation.setDuration(200);
            v.startAnimation(animation);
            v.setVisibility(View.GONE);
        }
    }

    public void disableContinueButton() {
        continueButtonLayout.setClickable(false);
    }

    public void enableContinueButton() {
        continueButtonLayout.setClickable(true);
    }

    /**
     * Does nothing once the activity reference is cleared. Text that trims to empty, such as "  ",
     * makes the button unclickable and restores the default drawable. Any other text makes it
     * clickable, with white text and a tinted background.
     */
    public void updateContinueButton() {
        if (activityRef.get() != null) {
            String trimmedText = usernameInput.getText().toString().trim();
            if (trimmedText.length() > 0) {
                continueButtonLayout.setClickable(true);
                continueButtonText.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.white));
                continueButtonLayout.getBackground().setColorFilter(
                    ContextCompat.getColor(activityRef.get(), R.color.login_button_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                continueButtonLayout.setClickable(false);
                continueButtonText.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.login_button_text_color));
                continueButtonLayout.setBackground(getResources().getDrawable(R.drawable.login_button_shape,
                    activityRef.get().getTheme()));
            }
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void enableInputs() {
        usernameInput.setEnabled(true);
        updateContinueButton();
    }

    public void disableInputs() {
        usernameInput.setEnabled(false);
        disableContinueButton();
    }

    /**
     * setText fires the text watcher, which updates the button, and verification then starts at
     * once without waiting for a tap.
     */
    public void setUserName(String id) {
        usernameInput.setText(id);
        showProgress();
        verifyUser();
    }

    @Override
    public void onAttach(Context context) {
        // Both casts fail with ClassCastException unless the host activity is a LoginActivity that
        // implements ScannerEnrollmentListener.
        activityRef = new WeakReference<>((LoginActivity) context);
        scannerListener = (ScannerEnrollmentListener) context;
        super.onAttach(context);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                @Nullable Bundle savedInstanceState) {
        // Requires arguments set by newInstance. The data is read before injection and before the
        // views that use it are bound.
        userLoginData = getArguments().getParcelable(USER_LOGIN_DATA_KEY);
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        View view = inflater.inflate(R.layout.user_fragment_layout, container, false);
        continueButtonText = (TextView) view.findViewById(R.id.button_continue);
        scanBarcodeButton = (TextView) view.findViewById(R.id.scan_barcode_button);
        usernameIconContainer = (LinearLayout) view.findViewById(R.id.username_icon_container);
        continueButtonLayout = (RelativeLayout) view.findViewById(R.id.layout_continue_Button);
        usernameInput = (EditText) view.findViewById(R.id.input_user_name);
        progressBar = (ProgressBar) view.findViewById(R.id.enroll_progress_bar);
        barcodeSeparatorLayout = (RelativeLayout) view.findViewById(R.id.layout_barcode_seprator);
        barcodeLayout = (RelativeLayout) view.findViewById(R.id.layout_barcode);

        barcodeSeparatorLayout.setVisibility(View.VISIBLE);
        barcodeLayout.setVisibility(View.VISIBLE);

        final String username = userLoginData.getUsername();
        // A prefilled username hides the icon and leaves the field editable.
        if(username != null && !username.isEmpty()) {
            usernameInput.setText(username);
            slideOut(usernameIconContainer);
            usernameInput.setEnabled(true);
        }
        // The watcher is added after the prefill, so setText here does not call
        // updateContinueButton; onResume does that instead.
        usernameInput.addTextChangedListener(textWatcher);

        setupListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button state is refreshed before auto login runs, and the forgot-password option is
        // hidden while this fragment is shown.
        updateContinueButton();
        if (activityRef.get() != null) {
            activityRef.get().hideForgotPassword();
        }
        autoLoginIfNeeded();
    }

    /**
     * Implemented by the host activity. The continue handler sets the flag on every tap from
     * autoLoginClick, and the auto login paths also set it to true before simulating that tap.
     */
    public interface ScannerEnrollmentListener {
        void setEnrolledViaScanner(boolean enrolledViaScanner);

        boolean isEnrolledViaScanner();
    }
}
