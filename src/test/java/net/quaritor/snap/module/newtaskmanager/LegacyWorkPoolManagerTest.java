package net.quaritor.snap.module.newtaskmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.WebAppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quaritor.snap.module.newtaskmanager.legacy.LegacyWorkPoolManager;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest;
import net.quaritor.snap.module.newtaskmanager.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.newtaskmanager.tasks.BaseWorkRequest;
import net.quaritor.snap.utils.GsonHelper;

@RunWith(RobolectricTestRunner.class)
public class LegacyWorkPoolManagerTest {

    /** A work request that reads the device id of its input. */
    public static class DeviceIdRequest extends LegacyBaseWorkRequest {
        static String seen;

        public DeviceIdRequest(@NonNull Context context, @NonNull WorkerParameters parameters) {
            super(context, parameters);
        }

        @NonNull
        @Override
        public Result doWork() {
            seen = (String) getInputValue(Keys.Companion.getDeviceId());
            return super.doWork();
        }
    }

    /** A task group's request that only ends. */
    public static class EndingRequest extends BaseWorkRequest {
        public EndingRequest(@NonNull Context context, @NonNull WorkerParameters parameters) {
            super(context, parameters);
        }
    }

    @Test
    public void aRequestReadsItsInputAndTheGroupCallbackHearsItSucceed() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        WebAppHost.startWorkManager(context);
        WorkRequestData data = new WorkRequestData();
        data.put(Keys.Companion.getDeviceId(), "device-1");
        List<WorkRequestStatus> ends = new ArrayList<>();

        new LegacyWorkPoolManager(context, new GsonHelper()).enqueueWork(DeviceIdRequest.class, "GROUP", data, new WorkRequestStatusCallback() {
            @Override
            public void onStarted(@NonNull UUID id) {
            }

            @Override
            public void onCompleted(@NonNull WorkRequestStatus status, @NonNull UUID id) {
                ends.add(status);
            }
        });
        for (long end = System.currentTimeMillis() + Await.TIMEOUT_MS; ends.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }

        assertEquals("device-1", DeviceIdRequest.seen);
        assertEquals(List.of(WorkRequestStatus.SUCCESS), ends);
    }

    @Test
    public void aLegacyRequestsObserverLetsGoOnceItEnds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WebAppHost.startWorkManager(context);

        UUID id = new LegacyWorkPoolManager(context, new GsonHelper()).enqueueWork(DeviceIdRequest.class, "GROUP", new WorkRequestData(), new WorkRequestStatusCallback() {
            @Override
            public void onStarted(@NonNull UUID id) {
            }

            @Override
            public void onCompleted(@NonNull WorkRequestStatus status, @NonNull UUID id) {
            }
        });

        endThenPrune(context, id);
    }

    @Test
    public void aTaskGroupRequestsObserverLetsGoOnceItEnds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WebAppHost.freshInjector(context);
        WebAppHost.startWorkManager(context);
        String group = "GROUP-" + UUID.randomUUID();

        TaskGroupManager.INSTANCE.addWorkRequest(EndingRequest.class, group, new WorkRequestData(), ParallelWorkRequestGroup.class);

        endThenPrune(context, WorkManager.getInstance(context).getWorkInfosByTag(group).get().get(0).getId());
    }

    /**
     * Waits for the request to end, then has WorkManager prune its finished work (as WorkManager
     * does on its own for old finished work): its WorkInfo turns null, which an observer still
     * registered hears.
     */
    private static void endThenPrune(Context context, UUID id) throws Exception {
        WorkManager workManager = WorkManager.getInstance(context);
        List<WorkInfo> seen = new ArrayList<>();
        Observer<WorkInfo> probe = seen::add;
        // the app's observer is registered (on the main thread) before this one
        WebAppHost.idle();
        LiveData<WorkInfo> workInfo = workManager.getWorkInfoByIdLiveData(id);
        workInfo.observeForever(probe);
        Await.until(() -> !seen.isEmpty() && seen.get(seen.size() - 1) != null && seen.get(seen.size() - 1).getState().isFinished());

        workManager.pruneWork().getResult().get();
        Await.until(() -> seen.contains(null));
        workInfo.removeObserver(probe);
    }
}
