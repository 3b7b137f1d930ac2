/*
 * Stand-in for the device-management agent's "unified shared service". The agent is a separate
 * host program that can't be had; this plain service answers the calls the app's shared-service
 * proxy (net.quaritor.mobicontrol.sharedservice.proxy.ServiceProxy) makes: it resolves macros from
 * this device's values, keeps the notifications posted to it, records the commands the app queues
 * and sends events to the registered listener.
 * It is found through the intent action ACTION, as the proxy resolves it.
 */
package net.quaritor.mobicontrol.agent;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;

import net.quaritor.mobicontrol.sharedservice.SotiEventListener;
import net.quaritor.mobicontrol.sharedservice.SotiUnifiedService;
import net.quaritor.mobicontrol.sharedservice.contracts.SotiUnifiedResponseType;
import net.quaritor.mobicontrol.sharedservice.contracts.SotiUnifiedServiceResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AgentSharedService extends Service {

    public static final String ACTION = "net.quaritor.mobicontrol.service.UNIFIED_SHARED_SERVICE";

    private static final Pattern MACRO = Pattern.compile("%([A-Za-z_]+)%");

    /** Macro values by name (without the % signs). */
    private final Map<String, String> deviceValues = new ConcurrentHashMap<>();
    private final Map<String, StatusBarNotification> notifications = new LinkedHashMap<>();
    private final List<String> commands = new CopyOnWriteArrayList<>();
    private final List<String> scripts = new CopyOnWriteArrayList<>();
    private volatile SotiEventListener listener;
    private volatile boolean started;

    private final SotiUnifiedService.SotiUnifiedServiceStub binder = new SotiUnifiedService.SotiUnifiedServiceStub() {
        @Override
        public void enqueueCommand(String json) {
            commands.add(json);
        }

        @Override
        public SotiUnifiedServiceResponse executeCommand(String command) {
            scripts.add(command);
            try {
                return new SotiUnifiedServiceResponse(new JSONObject().put("command", command).put("status", "EXECUTED"));
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public List<StatusBarNotification> getActiveNotifications() {
            synchronized (notifications) {
                return new ArrayList<>(notifications.values());
            }
        }

        @Override
        public void dismissNotification(String key) throws RemoteException {
            StatusBarNotification removed;
            synchronized (notifications) {
                removed = notifications.remove(key);
            }
            if (removed != null) {
                sendEvent(SotiUnifiedResponseType.NOTIFICATION_REMOVED, removed.getPackageName());
            }
        }

        @Override
        public void registerEventListener(SotiEventListener eventListener) {
            listener = eventListener;
        }

        @Override
        public List<ApplicationInfo> getInstalledApplications() {
            return getPackageManager().getInstalledApplications(0);
        }

        @Override
        public void start() {
            started = true;
        }

        @Override
        public void stop() {
            started = false;
        }

        @Override
        public String queryState(String property) {
            return resolveMacros(property);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        deviceValues.put("MANUFACTURER", Build.MANUFACTURER);
        deviceValues.put("MODEL", Build.MODEL);
        deviceValues.put("DEVICENAME", Build.MODEL);
        deviceValues.put("PLATFORM", "Android");
        deviceValues.put("OS", Build.VERSION.RELEASE);
        deviceValues.put("SERIALNUM", Build.UNKNOWN);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Replaces each %NAME% with this device's value; a macro the agent does not know stays as it
     * is.
     */
    public String resolveMacros(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = MACRO.matcher(text);
        StringBuffer resolved = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1).toUpperCase(Locale.ROOT);
            String value = "DEVICE_DATE_TIME".equals(name)
                    ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date())
                    : deviceValues.get(name);
            matcher.appendReplacement(resolved, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(resolved);
        return resolved.toString();
    }

    /** Sets the value the agent reports for a macro, e.g. the device name given by the admin. */
    public void setDeviceValue(String macroName, String value) {
        deviceValues.put(macroName.toUpperCase(Locale.ROOT), value);
    }

    /** A notification shown on the device: kept for getActiveNotifications and announced. */
    public void postNotification(StatusBarNotification notification) throws RemoteException {
        synchronized (notifications) {
            notifications.put(notification.getKey(), notification);
        }
        sendEvent(SotiUnifiedResponseType.NOTIFICATION_POSTED, notification.getPackageName());
    }

    /** The admin changed the lockdown: the app is told to refresh it. */
    public void refreshLockdown() throws RemoteException {
        sendEvent(SotiUnifiedResponseType.LOCKDOWN_REFRESH, null);
    }

    /** Events reach the listener only between start and stop. */
    private void sendEvent(SotiUnifiedResponseType type, String packageName) throws RemoteException {
        SotiEventListener eventListener = listener;
        if (eventListener == null || !started) {
            return;
        }
        try {
            JSONObject data = new JSONObject().put("type", type.name());
            if (packageName != null) {
                data.put("package", packageName);
            }
            eventListener.onResponse(new SotiUnifiedServiceResponse(data));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The commands the app queued (JSON with a "command" name), oldest first. */
    public List<String> getCommands() {
        return new ArrayList<>(commands);
    }

    public List<String> getScripts() {
        return new ArrayList<>(scripts);
    }

    public boolean isListening() {
        return listener != null && started;
    }
}
