package com.solrerel.voice.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.service.BluetoothService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaemonWorkerTest {

    @After
    public void tearDown() {
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void workerRestartsTheBluetoothServiceOnceTheSystemStoppedIt() throws Exception {
        EvdenexIMApp app = (EvdenexIMApp) RuntimeEnvironment.getApplication();
        // WorkManager runs its work on the calling thread, over an in-memory queue (as the
        // work-testing artifact, which the registry lacks, sets it up).
        Configuration config = new Configuration.Builder()
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        AccountBean account = new AccountBean();
        account.setToken("token-1");
        app.saveAccount(account);

        // The intercom service starts for the signed-in account; the system then lists it as
        // running, and not the Bluetooth service.
        NetWorkerService.start(app);
        Robolectric.buildService(NetWorkerService.class, shadowOf(app).getNextStartedService()).create();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, NetWorkerService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        WorkManagerImpl workManager = (WorkManagerImpl) WorkManager.getInstance(app);
        List<WorkInfo> queued = workManager.getWorkInfosByTag(DaemonWorker.class.getName()).get();
        assertEquals(1, queued.size());
        assertEquals(WorkInfo.State.ENQUEUED, queued.get(0).getState());

        // Its delay over (WorkManager times it by the wall clock, which a test can't move on), the
        // worker runs.
        workManager.startWork(queued.get(0).getId().toString());
        shadowOf(Looper.getMainLooper()).idle();
        Intent restarted = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothService.class.getName(), restarted.getComponent().getClassName());
        // With the intercom still running, the worker has queued its next run.
        List<WorkInfo> work = workManager.getWorkInfosByTag(DaemonWorker.class.getName()).get();
        assertEquals(2, work.size());
        assertEquals(1, work.stream().filter(w -> w.getState() == WorkInfo.State.ENQUEUED).count());
    }
}
