package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.inject.Injector;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.google.common.util.concurrent.Futures;
import com.google.firebase.messaging.RemoteMessage;

import net.quaritor.snap.R;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.module.enrollment.utils.LoginCredentialStorage;
import net.quaritor.snap.module.logging.LoggingStorageUtils;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.Touch;
import net.quaritor.snap.ui.services.SnapFirebaseMessagingService;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.StorageHelper;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.model.db.EventLevel;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.ui.EnrolledTenant;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import tenantserver.TenantServer;

/**
 * The event-log screen: the tenant's saved logs shown, shared, downloaded and sent to the server. Two tenants are
 * enrolled; what is sent to one holds the device's and that tenant's logs, none of the other's.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogsActivityTest {

    private static final String DEVICE = "device-1";
    private static final String OTHER = "device-2";
    private final Context context = RuntimeEnvironment.getApplication();
    private TenantServer server;
    private Injector injector;
    private ActivityController<EventLogsActivity> controller;
    private EventLogsActivity screen;

    static void await(BooleanSupplier done) {
        Await.until(done);
    }

    /** The tenant's event logs as the export writes them, read off the main thread as the screen reads them. */
    static List<String> exported(Injector injector, String deviceId) {
        try {
            return Executors.newSingleThreadExecutor().submit(
                    () -> injector.getInstance(EventLogsDaoHelper.class).getFormattedEventLogs(deviceId)).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        EnrolledTenant.startWorkManager();
        server = new TenantServer().start(0);
        server.tenants.addTenant("Acme", "ENR-1");
        EnrolledTenant.enrol(OTHER, server.baseUrl(), "t", null);
        injector = EnrolledTenant.enrol(DEVICE, server.baseUrl(), "t", null);
        injector.getInstance(EventLogsDaoHelper.class).saveLog(
                EventLog.createInfoEvent("el_sync_success_msg", DEVICE, new EventLog.EventLogBuilder()));
        injector.getInstance(EventLogsDaoHelper.class).saveLog(
                EventLog.createInfoEvent("el_sync_success_msg", OTHER, new EventLog.EventLogBuilder()));
        controller = Robolectric.buildActivity(EventLogsActivity.class).setup();
        screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.eventlogs_recyclerview);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    /** A day's log of the device and of each tenant, where the app's log writer puts them. */
    private void writeLogsOfTheDeviceAndBothTenants() throws Exception {
        LoggingStorageUtils logs = injector.getInstance(LoggingStorageUtils.class);
        for (File log : new File[]{logs.getDiagnosticLogFile(new Date()), logs.getTenantLogFile(DEVICE, new Date()),
                logs.getTenantLogFile(OTHER, new Date())}) {
            log.getParentFile().mkdirs();
            Files.write(log.toPath(), "a line\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The archive the server was sent holds the device's log and this tenant's, and nothing of the other tenant. */
    private void assertTheUploadHoldsTheDevicesAndThisTenantsLogsAlone() throws Exception {
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.records.deviceLogs.values().iterator().next().get(0)))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.add(entry.getName());
            }
        }
        String day = injector.getInstance(LoggingStorageUtils.class).getDiagnosticLogFile(new Date()).getName();
        assertTrue(entries.toString(), entries.stream().anyMatch(name -> name.endsWith("/" + DEVICE + "/" + day)));
        assertTrue(entries.toString(), entries.stream().anyMatch(name -> name.endsWith("/" + day) && !name.contains(DEVICE)));
        assertFalse(entries.toString(), entries.stream().anyMatch(name -> name.contains(OTHER)));
    }

    @After
    public void tearDown() {
        // The screen is closed: a reload its clean-up work asks for later would come as the next test starts.
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void showsTheTenantsLogsAndSharesThem() throws Exception {
        RecyclerView list = screen.findViewById(R.id.eventlogs_recyclerview);
        assertEquals("a date row and this tenant's entry", 2, list.getAdapter().getItemCount());
        // the credentials as enrolment stores them, encrypted with the app's key
        injector.getInstance(LoginCredentialStorage.class).storeCredentials(DEVICE, "ENR-1", "Secret-Pw-1", null);

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent mail = Await.started(intent -> Intent.ACTION_SEND.equals(intent.getAction()));
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        String text = IOUtils.toString(context.getContentResolver().openInputStream(attached), StandardCharsets.UTF_8);
        assertTrue(text, text.contains(context.getString(R.string.el_sync_success_msg)));
        // the mail's subject does not hold the enrolment password
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        assertFalse(subject, subject.contains("Secret-Pw-1"));
    }

    @Test
    public void downloadWritesTheLogsWhereTheUserChose() throws Exception {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.download));
        Intent picker = Await.started(intent -> Intent.ACTION_CREATE_DOCUMENT.equals(intent.getAction()));

        File chosen = new File(context.getCacheDir(), "logs.txt");
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        await(() -> chosen.length() > 0);
        assertTrue(new String(Files.readAllBytes(chosen.toPath()), StandardCharsets.UTF_8)
                .contains(context.getString(R.string.el_sync_success_msg)));
    }

    @Test
    public void sendUploadsTheDevicesAndThisTenantsLogsToTheServer() throws Exception {
        writeLogsOfTheDeviceAndBothTenants();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.sendLogs));
        Dialog send = Await.dialog(Await.titled(context.getString(R.string.dialog_title_send_log)));
        Touch.tap(send.getWindow(), send.findViewById(R.id.positiveBtn));

        await(() -> server.records.deviceLogs.size() > 0);
        byte[] archive = server.records.deviceLogs.values().iterator().next().get(0);
        assertEquals("PK", new String(archive, 0, 2, StandardCharsets.ISO_8859_1));
        assertTheUploadHoldsTheDevicesAndThisTenantsLogsAlone();
    }

    @Test
    public void sendAfterARunLeftItsReportFolderUploadsNoneOfItsOldFiles() throws Exception {
        // what a failed run leaves where the archive is put together: the report folder, here with the other tenant's log
        String day = injector.getInstance(LoggingStorageUtils.class).getDiagnosticLogFile(new Date()).getName();
        File left = new File(injector.getInstance(StorageHelper.class).getDebugFolderPath(), "report/tenantLogs/" + OTHER + "/" + day);
        left.getParentFile().mkdirs();
        Files.write(left.toPath(), "the other tenant's line\n".getBytes(StandardCharsets.UTF_8));

        sendUploadsTheDevicesAndThisTenantsLogsToTheServer();
    }

    @Test
    public void sendWithTheServerDownLogsTheFailureAndRetriesLater() throws Exception {
        server.stop();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.sendLogs));
        Await.dialog(Await.titled(context.getString(R.string.dialog_title_send_log))).findViewById(R.id.positiveBtn).performClick();

        String failed = context.getString(R.string.el_sync_fail_msg, "");
        await(() -> exported(injector, DEVICE).stream().anyMatch(line -> line.contains(failed)));
        // the retry is enqueued just after the failure is logged
        WorkManager work = WorkManager.getInstance(context);
        await(() -> !Futures.getUnchecked(work.getWorkInfosForUniqueWork("SyncCentralLoggingRetry")).isEmpty());
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("SyncCentralLoggingRetry").get().get(0).getState());
    }

    @Test
    public void syncLogPushUploadsTheNamedAppsTheDevicesAndThisTenantsLogs() throws Exception {
        writeLogsOfTheDeviceAndBothTenants();
        injector.getInstance(AppConfigDao.class).saveAppDetail(new GsonHelper().fromJson(
                "{appId: '7', appName: 'Survey', version: '1.0', identifier: '7_1.0', environmentId: 'env-1', appGuid: 'g-7', environmentGuid: 'g-env',"
                + " status: 'Installed', appMode: 'Normal', appType: 1, tenantId: '1', deviceId: '" + DEVICE + "'}", AppConfigInfo.class), DEVICE);
        injector.getInstance(LoggingStorageUtils.class).createAppLogStorage(DEVICE, "7", "env-1");
        SnapFirebaseMessagingService service = Robolectric.setupService(SnapFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("snap@fcm.googleapis.com").addData("type", "syncLog")
                .addData("deviceId", DEVICE).addData("includeDeviceLogs", "True").addData("apps", "[{AppId: '7', EnvironmentId: 'env-1'}]").build());

        await(() -> server.records.deviceLogs.size() > 0);
        String sent = context.getString(R.string.el_sync_app_dtls_success, "Survey");
        await(() -> exported(injector, DEVICE).stream().anyMatch(line -> line.contains(sent)));
        assertTheUploadHoldsTheDevicesAndThisTenantsLogsAlone();
    }

    @Test
    public void openingTheScreenDeletesLogsOlderThanTheLastSevenDays() throws Exception {
        for (int daysAgo = 1; daysAgo <= 8; daysAgo++) {
            injector.getInstance(EventLogsDaoHelper.class).saveLog(new EventLog(EventLevel.MESSAGE, "el_sync_success_msg",
                    null, new Date(System.currentTimeMillis() - daysAgo * 86_400_000L), DEVICE, DEVICE));
        }
        await(() -> exported(injector, DEVICE).size() == 9);

        ActivityController<EventLogsActivity> reopened = Robolectric.buildActivity(EventLogsActivity.class).setup();
        try {
            RecyclerView list = reopened.get().findViewById(R.id.eventlogs_recyclerview);
            await(() -> list.getAdapter() != null);
            assertEquals(7, exported(injector, DEVICE).size());
            assertEquals("seven dates, each with its entry", 14, list.getAdapter().getItemCount());
        } finally {
            reopened.pause().stop().destroy(); // closed as the first screen is (tearDown)
        }
    }
}
