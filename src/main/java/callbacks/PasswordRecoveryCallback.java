package callbacks;

/** Told when the password-recovery dialog is done. */
public interface PasswordRecoveryCallback {
    void onComplete();
}
