/*
 * Drives camera control work through SwitchTask with a numeric kind and checks the futures it
 * completes: screen-flash UI updates, metering region math, focus timeouts and cancellation,
 * exposure requests and request-monitor cleanup. The run helper makes a future, captures its
 * completer in cp, hands both to the task and returns the future, and err then reads that future
 * as its value or its failure cause. The controller's scheduler records every scheduled Runnable
 * in ts, so tests fire timeouts by hand in a known order.
 */
package app.dispatch;

import static android.hardware.camera2.CameraCharacteristics.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;

import android.graphics.*;
import android.util.Rational;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import camera.*;
import concurrent.ListenableResult;
import control.*;
import core.CoreHelpers;
import core.MeteringPoints;
import futures.ImmediateFuture;
import internal.Camera2Device;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicReference;
import monitor.MonitorHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class CameraControlTest {
    /**
     * cp and f always hold the completer and future of the latest run call, so a test can still
     * inspect the future after run has thrown.
     */
    private Completer cp;
    private ListenableResult f;
    private final List<Runnable> ts = new ArrayList<>();

    private ListenableResult run(Object a, Object b, int kind) {
        f = CoreHelpers.getFuture(c -> cp = c);
        // For kind 17 the completer goes third and b second; for every other kind the completer
        // goes second and b third. cp is read on this line, so getFuture must already have called
        // its lambda.
        new SwitchTask(a, kind == 17 ? b : cp, kind == 17 ? cp : b, kind).run();
        return f;
    }

    /**
     * Asserts the future is done first so get cannot block, then returns its value cast to
     * Throwable (null for a plain success) or, when get throws, the cause of that failure.
     */
    private static Throwable err(Future<?> f) {
        assertTrue(f.isDone());
        try {
            return (Throwable) f.get();
        } catch (Exception e) {
            return e.getCause();
        }
    }

    /**
     * Builds an active controller over a 4000x3000 sensor with the same region count for AF, AE
     * and AWB; a count of 0 makes every metering point unsupported, as focusFailures relies on.
     */
    private FocusMeteringController controller(int regions) {
        var ch = ShadowCameraCharacteristics.newCameraCharacteristics();
        var s = org.robolectric.Shadows.shadowOf(ch);
        s.set(CONTROL_MAX_REGIONS_AF, regions);
        s.set(CONTROL_MAX_REGIONS_AE, regions);
        s.set(CONTROL_MAX_REGIONS_AWB, regions);
        s.set(CONTROL_AF_AVAILABLE_MODES, new int[] {0, 1});
        var c = new FocusMeteringController();
        c.isActive = true;
        c.camera = new Camera2Device();
        c.camera.characteristics = ch;
        c.camera.cameraInfo = new CameraHandle();
        c.camera.cameraInfo.sensorRegion = new SensorRegion(new Rect(0, 0, 4000, 3000));
        // Records each real task in ts and schedules only an empty task in its place, so getDelay
        // still reports the requested delay but nothing fires until a test calls ts.get(i).run().
        c.scheduler = new ScheduledThreadPoolExecutor(1) {
            public ScheduledFuture<?> schedule(Runnable r, long d, TimeUnit u) {
                ts.add(r);
                return super.schedule(() -> { }, d, u);
            }
        };
        return c;
    }

    private ListenableResult focus(FocusMeteringController c, long autoCancel) {
        var p = new MeteringPoints();
        // One centered rectangle from 0.4 to 0.6 on both axes, shared by AF, AE and AWB.
        p.afPoints = p.aePoints = p.awbPoints = List.of(new RectF(0.4f, 0.4f, 0.6f, 0.6f));
        p.autoCancelDuration = autoCancel;
        return run(c, p, 18);
    }

    @Test
    public void screenFlash() {
        var h = new ScreenFlashHolder();
        var seen = new ArrayList<>();
        h.flashUi = seen::add;
        var ref = new AtomicReference<>(new ScreenFlashUiState());
        var state = ref.get();
        // Kind 17 passes both a live state and a null state to flashUi, in that order, and
        // completes the future with null each time.
        assertNull(err(run(h, ref, 17)));
        ref.set(null);
        assertNull(err(run(h, ref, 17)));
        assertEquals(Arrays.asList(state, null), seen);
        // A throwing flashUi propagates out of run and leaves the new future incomplete.
        h.flashUi = s -> { throw new Error(); };
        assertThrows(Error.class, () -> run(h, ref, 17));
        assertFalse(f.isDone());
    }

    @Test
    public void focusAndMetering() throws Exception {
        var c = controller(1);
        var first = focus(c, 0);
        assertEquals(1, ts.size());
        // With no ratio set, 0.4 to 0.6 of the full 4000x3000 sensor gives x 1600..2400 and y
        // 1200..1800.
        assertEquals(new Rect(1600, 1200, 2400, 1800), c.afRegions[0].getRect());
        // With a 1:1 ratio the usable width is 3000, starting at (4000-3000)/2 = 500, so x becomes
        // 500+1200 = 1700 to 500+1800 = 2300, while y stays 1200..1800.
        c.ratio = new Rational(1, 1);
        var second = focus(c, 2000);
        // Starting a new focus fails the one still pending with this message.
        assertEquals("Cancelled by another startFocusAndMetering()", err(first).getMessage());
        assertEquals(new Rect(1700, 1200, 2300, 1800), c.aeRegions[0].getRect());
        assertTrue(c.hasAf && c.afTriggered && c.awbRegions.length == 1 && c.requestId == 2);
        assertEquals(List.of(c.afListener), c.camera.resultListeners);
        // The 1500 ms delta allows for time passed since scheduling: the AE timeout is 5000 ms and
        // the auto-cancel uses the requested 2000 ms.
        assertEquals(5000, c.aeTimeoutFuture.getDelay(MILLISECONDS), 1500);
        assertEquals(2000, c.timeoutFuture.getDelay(MILLISECONDS), 1500);
        // Index 0 was scheduled by the first focus; running it late does not complete the second
        // future.
        ts.get(0).run();
        assertFalse(second.isDone());
        // Index 2 is the second focus's auto-cancel; firing it fails the future and clears
        // regions, the AF flag and the result listeners.
        ts.get(2).run();
        assertEquals("Cancelled by auto-cancel", err(second).getMessage());
        assertTrue(c.afRegions.length == 0 && !c.hasAf && c.camera.resultListeners.isEmpty());
        // A third focus completes with false once its own scheduled task, at index 3, runs.
        var third = focus(c, 0);
        ts.get(3).run();
        assertEquals(false, third.get());
        // Stops the real executor thread so nothing keeps running after the test.
        c.scheduler.shutdownNow();
    }

    @Test
    public void focusFailures() {
        var c = controller(0);
        // A completer already on the controller must survive a rejected request: prev stays
        // incomplete and requestId stays 0.
        var prev = CoreHelpers.getFuture(x -> c.completer = x);
        assertEquals("java.lang.IllegalArgumentException: None of the specified AF/AE/AWB MeteringPoints is supported on this camera.",
                err(focus(c, 0)).toString());
        assertFalse(prev.isDone() || c.requestId > 0);
        // An inactive camera fails the request before any region check is made.
        c.isActive = false;
        assertEquals("core.FocusException: Camera is not active.", err(focus(c, 0)).toString());
    }

    @Test
    public void exposure() {
        var h = new AeHolder();
        // One device object serves as both controller and camera, so requestedValue can be read
        // from either field.
        h.controller = h.camera = new Camera2Device();
        h.isActive = true;
        var r = new ExposureRequest();
        r.setRatio(2.5f);
        assertNull(err(run(h, r, 19)));
        assertEquals(2.5f, h.controller.requestedValue, 0f);
        // After the failed request, both the lock and the published state hold value 1 even though
        // the lock's ratio was set to 3, and the published value is a separate ExposureRequest
        // object.
        h.isActive = false;
        h.lock.setRatio(3f);
        assertEquals("core.FocusException: Camera is not active.", err(run(h, r, 19)).toString());
        var p = (ExposureRequest) h.publishedState.getValue();
        assertTrue(h.lock.value == 1f && p.value == 1f && p != h.lock);
    }

    @Test
    public void requestMonitor() {
        var h = new MonitorHolder();
        // The list holds the request being finished and one other completed future.
        var item = new ImmediateFuture(null, 0);
        h.requests.addAll(List.of(item, ImmediateFuture.completed));
        var lis = new RequestListener() { };
        // Kind 21 removes only the given request from the holder's list and logs, under the
        // RequestMonitor tag, a message naming the listener and the holder.
        new SwitchTask(h, lis, item, 21).run();
        assertEquals(List.of(ImmediateFuture.completed), h.requests);
        assertEquals("RequestListener " + lis + " done " + h, ShadowLog.getLogsForTag("RequestMonitor").get(0).msg);
    }
}
