/*
 * Robolectric tests of the background services. One checks that app start launches ControlService
 * and DaemonService, schedules a single periodic job on JobService, and registers a battery
 * receiver for the screen-off, battery-changed and power-disconnected broadcasts. The other checks
 * that both DaemonService and JobService start ControlService again.
 */
package com.calmenix.booster;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmenix.booster.service.ControlService;
import com.calmenix.booster.service.daemon.DaemonService;
import com.calmenix.booster.service.daemon.JobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartRunsControlServiceWithDaemonJobAndReceiver() {
        Device device = new Device();
        List<String> started = new ArrayList<>();
        // Records the class of each service started so far, in start order, so that ControlService
        // can be checked as the first one.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            started.add(intent.getComponent().getClassName());
        }
        device.runStartedServices();

        // CustomApplication started ControlService, whose onCreate started DaemonService.
        assertEquals(ControlService.class.getName(), started.get(0));
        assertTrue(started.toString(), started.contains(DaemonService.class.getName()));
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // Exactly one pending job is allowed, so a second schedule of the same work would fail
        // here.
        assertEquals(1, jobs.size());
        assertEquals(JobService.class.getName(), jobs.get(0).getService().getClassName());
        assertTrue(jobs.get(0).isPeriodic());
        // Each of the three broadcasts has to reach at least one registered
        // ControlService.BatteryReceiver.
        for (String action : new String[]{Intent.ACTION_SCREEN_OFF, Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_POWER_DISCONNECTED}) {
            boolean heard = false;
            for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(action))) {
                heard |= receiver instanceof ControlService.BatteryReceiver;
            }
            assertTrue(action, heard);
        }
    }

    @Test
    public void daemonAndJobBringControlServiceBack() {
        // Clearing first means the next started service read below can only come from this test's
        // own calls.
        shadowOf(app).clearStartedServices();
        // startCommand is called with flags 0 and start id 1.
        Robolectric.buildService(DaemonService.class).create().startCommand(0, 1);
        assertEquals(ControlService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The job is given null parameters, so onStartJob must not read them for this path.
        Robolectric.buildService(JobService.class).create().get().onStartJob(null);
        assertEquals(ControlService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
