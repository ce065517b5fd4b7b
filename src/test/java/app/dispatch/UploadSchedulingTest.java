/*
 * Tests SecureStorageCipher as an upload scheduler that puts one job per transport context into
 * the platform JobScheduler. The job ID is an Adler32 checksum of package and backend names.
 * Latency comes from a stored next-request time or from the priority's configured delta, doubled
 * on each attempt and capped by that priority's maximum. Config flags set network, charging and
 * idle constraints, and backend, priority, attempt and any extras go into the job bundle. An
 * already-pending job is kept unless the call forces a reschedule. A fresh EventStore backs each
 * test and is closed afterwards, and the last test checks the builder role that produces
 * TransportContext values.
 */
package app.dispatch;

import static org.junit.Assert.*;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.os.PersistableBundle;
import events.Priority;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.List;
import java.util.zip.Adler32;
import jobs.ConfigValue;
import jobs.Flag;
import jobs.SchedulerConfig;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import persistence.EventStore;
import transport.TransportContext;

@RunWith(RobolectricTestRunner.class)
public class UploadSchedulingTest {
    final Application ctx = RuntimeEnvironment.getApplication();
    final EventStore store = new EventStore(ctx);
    final SecureStorageCipher scheduler;

    public UploadSchedulingTest() {
        final SchedulerConfig config = new SchedulerConfig();
        // DEFAULT uses a 30000 ms delta, a one-day maximum and an unmetered network; HIGH uses
        // 1000 ms, a 5000 ms maximum and needs charging plus idle.
        config.configs.put(Priority.DEFAULT, new ConfigValue(30000, 86400000, EnumSet.of(Flag.NETWORK_UNMETERED)));
        config.configs.put(Priority.HIGH, new ConfigValue(1000, 5000, EnumSet.of(Flag.DEVICE_CHARGING, Flag.DEVICE_IDLE)));
        scheduler = new SecureStorageCipher(ctx, store, config, 9);
    }

    @After
    public void close() {
        store.close();
    }

    /**
     * Checks that exactly one job is pending, so scheduling the same context again replaces or
     * keeps that job rather than adding another.
     */
    JobInfo schedule(TransportContext tc, int attempt, boolean force) {
        scheduler.schedule(tc, attempt, force);
        final List<JobInfo> jobs = ctx.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        return jobs.get(0);
    }

    @Test
    public void schedulesUploadJobOnce() {
        final TransportContext tc = new TransportContext("backend", null, Priority.DEFAULT);
        JobInfo job = schedule(tc, 1, false);
        final Adler32 id = new Adler32();
        id.update((ctx.getPackageName() + "backend").getBytes(StandardCharsets.UTF_8));
        // The ID is the Adler32 of package name plus backend name followed by four zero bytes,
        // cast to int.
        id.update(new byte[4]);
        assertEquals((int) id.getValue(), job.getId());
        assertEquals("com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService",
                job.getService().getClassName());
        assertEquals(30000, job.getMinLatencyMillis());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
        final PersistableBundle extras = job.getExtras();
        assertEquals(1, extras.getInt("attemptNumber"));
        assertEquals("backend", extras.getString("backendName"));
        assertEquals(0, extras.getInt("priority"));
        assertFalse(extras.containsKey("extras"));
        assertEquals(30000, schedule(tc, 1, false).getMinLatencyMillis());
        // Attempt 2 doubles the delta: 30000 * 2 = 60000.
        assertEquals(60000, schedule(tc, 2, false).getMinLatencyMillis());
        // The pending 60000 ms job is kept because this call does not force.
        assertEquals(60000, schedule(tc, 1, false).getMinLatencyMillis());
        // Forcing replaces the job with the delta for attempt 1.
        assertEquals(30000, schedule(tc, 1, true).getMinLatencyMillis());
    }

    @Test
    public void usesStoredNextRequestTime() {
        final ContentValues row = new ContentValues();
        row.put("backend_name", "backend");
        row.put("priority", 0);
        row.put("next_request_ms", System.currentTimeMillis() + 100000);
        store.getDatabase().insert("transport_contexts", null, row);
        final long latency = schedule(new TransportContext("backend", null, Priority.DEFAULT), 1, false)
                .getMinLatencyMillis();
        // The stored next-request time, about 100000 ms ahead, sets the latency instead of the
        // 30000 ms delta.
        assertTrue(latency > 99000 && latency <= 100000);
    }

    @Test
    public void appliesFlagsExtrasAndMaxDelay() {
        final TransportContext tc = new TransportContext("b", new byte[]{1, 2}, Priority.HIGH);
        final JobInfo job = schedule(tc, 10, false);
        // Attempt 10 would give 1000 * 2^9 = 512000 ms, which is capped at HIGH's 5000 ms maximum.
        assertEquals(5000, job.getMinLatencyMillis());
        // HIGH's flags name no network type, so any network is allowed.
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertTrue(job.isRequireCharging());
        assertTrue(job.isRequireDeviceIdle());
        // The two extras bytes are stored as an encoded string under "extras", which the DEFAULT
        // job without extras lacked.
        assertEquals("AQI=\n", job.getExtras().getString("extras"));
        assertEquals(2, job.getExtras().getInt("priority"));
        assertEquals(5000, schedule(tc, 55, false).getMinLatencyMillis());
        // Much larger attempt numbers still give the 5000 ms cap.
        assertEquals(5000, schedule(tc, 66, false).getMinLatencyMillis());
    }

    @Test
    public void buildsTransportContext() {
        final SecureStorageCipher b = new SecureStorageCipher(9);
        b.setBackendName("cct");
        // tertiary holds the priority, and extras left unset build as null.
        b.tertiary = Priority.HIGH;
        final TransportContext tc = b.build();
        assertEquals("cct", tc.backendName);
        assertNull(tc.extras);
        assertEquals(Priority.HIGH, tc.priority);
        final NullPointerException npe = assertThrows(NullPointerException.class, () -> b.setBackendName(null));
        assertEquals("Null backendName", npe.getMessage());
        // The rejected null leaves the earlier backend name in place.
        assertEquals("cct", b.build().backendName);
        final IllegalStateException ise = assertThrows(IllegalStateException.class, () -> new SecureStorageCipher(9).build());
        // With nothing set, build lists every missing required property in one message.
        assertEquals("Missing required properties: backendName priority", ise.getMessage());
    }
}
