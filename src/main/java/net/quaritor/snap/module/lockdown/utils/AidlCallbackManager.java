package net.quaritor.snap.module.lockdown.utils;

import android.os.IBinder;
import android.os.RemoteException;

import net.quaritor.snap.mcconnect.apppolicy.SnapAppInstallCallback;
import net.quaritor.snap.mcconnect.lockdown.MCLockdownAppliedCallback;
import net.quaritor.snap.mcconnect.lockdown.SnapAgentEnrolledCallback;
import net.quaritor.snap.utils.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A manager to handle the AIDL callback instances. A callback will be reset to NULL and its death listener is gone when the client process of
 * that callback is killed. Callers then retrieve a NULL callback instead of an invalid callback whose invocation would fail.
 *
 * <p/>NOTE: Callback should never be cached. The matching getter should be called each time you wish to use it.</p>
 */
@SuppressWarnings("MemberName")
public final class AidlCallbackManager {
    /**
     * The single shared instance. The callback slots are static, so every holder of INSTANCE sees
     * the same three slots.
     */
    @NotNull public static final AidlCallbackManager INSTANCE = new AidlCallbackManager();
    @Nullable private static MCLockdownAppliedCallback mcLockdownAppliedCallback;
    @Nullable private static SnapAgentEnrolledCallback snapAgentEnrollmentCallback;
    @Nullable private static SnapAppInstallCallback snapAppInstalledCallback;

    /**
     * Each slot has its own recipient, so a client's death clears only that slot and each link can
     * be unlinked on its own.
     */
    @NotNull private static final IBinder.DeathRecipient enrollmentDeathRecipient = () -> onEnrollmentClientDied();
    @NotNull private static final IBinder.DeathRecipient mcLockdownDeathRecipient = () -> onMcLockdownClientDied();
    @NotNull private static final IBinder.DeathRecipient appInstalledDeathRecipient = () -> onAppInstalledClientDied();

    private AidlCallbackManager() {
    }

    /**
     * Runs through the death recipient once the client process dies. The slot is cleared so
     * getters return null rather than a dead proxy.
     */
    private static void onEnrollmentClientDied() {
        AidlCallbackManager.snapAgentEnrollmentCallback = null;
        Logger.logError("[AIDLCallbackManager] Client process died, snapAgentEnrollmentCallback is reset to null");
    }

    private static void onMcLockdownClientDied() {
        AidlCallbackManager.mcLockdownAppliedCallback = null;
        Logger.logError("[AIDLCallbackManager] Client process died, mcLockdownAppliedCallback is reset to null");
    }

    private static void onAppInstalledClientDied() {
        AidlCallbackManager.snapAppInstalledCallback = null;
        Logger.logError("[AIDLCallbackManager] Client process died, snapAppInstalledCallback is reset to null");
    }

    @Nullable public MCLockdownAppliedCallback getMcLockdownAppliedCallback() {
        return mcLockdownAppliedCallback;
    }

    @Nullable public SnapAgentEnrolledCallback getSnapAgentEnrollmentCallback() {
        return snapAgentEnrollmentCallback;
    }

    @Nullable public SnapAppInstallCallback getSnapAppInstalledCallback() {
        return snapAppInstalledCallback;
    }

    /**
     * The old binder is unlinked before the new callback is stored, so a later death of the old
     * client cannot clear the replacement. Passing null only clears the slot. linkToDeath throws
     * RemoteException if the new client is already dead, and then the slot is cleared before the
     * exception is passed on.
     */
    public void setMcLockdownAppliedCallback(@Nullable final MCLockdownAppliedCallback callback) throws RemoteException {
        if (mcLockdownAppliedCallback != null) {
            final IBinder oldBinder = mcLockdownAppliedCallback.asBinder();
            if (oldBinder != null) {
                oldBinder.unlinkToDeath(mcLockdownDeathRecipient, 0);
            }
        }

        mcLockdownAppliedCallback = callback;
        if (callback != null) {
            final IBinder newBinder = callback.asBinder();
            if (newBinder != null) {
                try {
                    newBinder.linkToDeath(mcLockdownDeathRecipient, 0);
                } catch (final RemoteException e) {
                    mcLockdownAppliedCallback = null;
                    throw e;
                }
            }
        }
    }

    /**
     * Same order as setMcLockdownAppliedCallback: unlink the old binder, store, then link the new
     * binder.
     */
    public void setSnapAgentEnrollmentCallback(@Nullable final SnapAgentEnrolledCallback callback) throws RemoteException {
        if (snapAgentEnrollmentCallback != null) {
            final IBinder oldBinder = snapAgentEnrollmentCallback.asBinder();
            if (oldBinder != null) {
                oldBinder.unlinkToDeath(enrollmentDeathRecipient, 0);
            }
        }

        snapAgentEnrollmentCallback = callback;
        if (callback != null) {
            final IBinder newBinder = callback.asBinder();
            if (newBinder != null) {
                try {
                    newBinder.linkToDeath(enrollmentDeathRecipient, 0);
                } catch (final RemoteException e) {
                    snapAgentEnrollmentCallback = null;
                    throw e;
                }
            }
        }
    }

    /**
     * Same order as setMcLockdownAppliedCallback: unlink the old binder, store, then link the new
     * binder.
     */
    public void setSnapAppInstalledCallback(@Nullable final SnapAppInstallCallback callback) throws RemoteException {
        if (snapAppInstalledCallback != null) {
            final IBinder oldBinder = snapAppInstalledCallback.asBinder();
            if (oldBinder != null) {
                oldBinder.unlinkToDeath(appInstalledDeathRecipient, 0);
            }
        }

        snapAppInstalledCallback = callback;
        if (callback != null) {
            final IBinder newBinder = callback.asBinder();
            if (newBinder != null) {
                try {
                    newBinder.linkToDeath(appInstalledDeathRecipient, 0);
                } catch (final RemoteException e) {
                    snapAppInstalledCallback = null;
                    throw e;
                }
            }
        }
    }
}
