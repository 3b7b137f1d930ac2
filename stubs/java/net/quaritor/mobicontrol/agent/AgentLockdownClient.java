/*
 * Stand-in for the device-management agent's side of the lockdown connection. The agent is a
 * separate host program that can't be had; this plain client binds the app's MCLockdownService
 * and calls it as the agent does: it registers its enrolment, lockdown-applied and app-install
 * callbacks, asks whether lockdown is applied, applies a lockdown profile and asks for apps to be
 * installed. The callbacks the app sends are kept in arrival order.
 */
package net.quaritor.mobicontrol.agent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails;
import net.quaritor.snap.mcconnect.apppolicy.SnapAppInstallCallback;
import net.quaritor.snap.mcconnect.lockdown.LockdownProfilePayload;
import net.quaritor.snap.mcconnect.lockdown.MCLockdown;
import net.quaritor.snap.mcconnect.lockdown.MCLockdownAppliedCallback;
import net.quaritor.snap.mcconnect.lockdown.SnapAgentEnrolledCallback;
import net.quaritor.snap.mcconnect.lockdown.WebViewSettings;
import net.quaritor.snap.mcconnect.response.AIDLResponse;
import net.quaritor.snap.mcconnect.response.SnapAppInstallStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AgentLockdownClient implements ServiceConnection {

    public static final String LOCKDOWN_SERVICE = "net.quaritor.snap.module.lockdown.service.MCLockdownService";

    private final Context context;
    private MCLockdown lockdown;

    public final List<AIDLResponse> enrolmentResponses = new CopyOnWriteArrayList<>();
    public final List<AIDLResponse> lockdownAppliedResponses = new CopyOnWriteArrayList<>();
    public final List<SnapAppInstallStatus> installStatuses = new CopyOnWriteArrayList<>();

    private final SnapAgentEnrolledCallback.Stub enrolledCallback = new SnapAgentEnrolledCallback.Stub() {
        @Override
        public void onEnrolled(AIDLResponse response) {
            enrolmentResponses.add(response);
        }
    };

    private final MCLockdownAppliedCallback.MCLockdownAppliedCallbackStub appliedCallback =
            new MCLockdownAppliedCallback.MCLockdownAppliedCallbackStub() {
                @Override
                public void onLockdownApplied(AIDLResponse response) {
                    lockdownAppliedResponses.add(response);
                }
            };

    private final SnapAppInstallCallback.SnapAppInstallCallbackStub installCallback =
            new SnapAppInstallCallback.SnapAppInstallCallbackStub() {
                @Override
                public void onInstallStatus(SnapAppInstallStatus status) {
                    installStatuses.add(status);
                }
            };

    public AgentLockdownClient(Context context) {
        this.context = context;
    }

    /** The intent the agent binds the app's lockdown service with. */
    public static Intent serviceIntent(Context context) {
        return new Intent().setComponent(new ComponentName(context.getPackageName(), LOCKDOWN_SERVICE));
    }

    public boolean bind() {
        return context.bindService(serviceIntent(context), this, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        context.unbindService(this);
        lockdown = null;
    }

    /** The lockdown interface once connected, else null. */
    public MCLockdown lockdown() {
        return lockdown;
    }

    public boolean isConnected() {
        return lockdown != null;
    }

    /** As the agent does on connecting, its three callbacks are registered. */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        MCLockdown connected = MCLockdown.MCLockdownStub.asInterface(service);
        try {
            connected.registerCallback(enrolledCallback);
            connected.registerLockdownAppliedCallback(appliedCallback);
            connected.registerInstallCallback(installCallback);
        } catch (RemoteException e) {
            throw new IllegalStateException("Unable to register the agent's callbacks", e);
        }
        lockdown = connected;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        lockdown = null;
    }

    public AIDLResponse applyLockdownProfile(SnapAppDetails lockdownApp, String homeScreenId, WebViewSettings webViewSettings) throws RemoteException {
        return lockdown.applyLockdownProfile(new LockdownProfilePayload(lockdownApp, homeScreenId, webViewSettings));
    }
}
