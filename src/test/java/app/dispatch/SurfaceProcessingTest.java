/*
 * Tests SecureStorageCipher as a surface processor node that turns one input edge into an output
 * edge per output config and passes input and output surfaces to a processor through an executor;
 * closing the input closes every output. It is also tested as a provider initialization callback
 * whose failure path shuts the instance down, alongside SwitchTask runnables that act according to
 * the holder type they get. The shared seen list records processor callbacks and task effects in
 * order, and camera is the handle that outputs must report.
 */
package app.dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.os.*;
import android.util.Size;
import android.view.Surface;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import camera.*;
import compat.SurfaceHolderRef;
import concurrent.ListenableResult;
import config.OutputConfig;
import core.*;
import effect.FlowHolder;
import java.util.*;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import processing.*;
import provider.CameraProvider;

@RunWith(RobolectricTestRunner.class)
public class SurfaceProcessingTest {
    final List<Object> seen = new ArrayList<>();
    final CameraHandle camera = new CameraHandle();

    /**
     * Each processor callback appends its argument to seen, so the position in seen shows the
     * order of delivery.
     */
    SecureStorageCipher node(Executor ex) {
        return new SecureStorageCipher(camera, new SurfaceProcessorWrapper(new SurfaceProcessor() {
            public void onInputSurface(SurfaceRequestHandle r) { seen.add(r); }
            public void onOutputSurface(SurfaceOutput o) { seen.add(o); }
        }, ex));
    }

    /**
     * The input is 1920x1080, rotated 90 and mirrored, with a sensor matrix that shifts x by -10.
     */
    static SurfaceEdge input() {
        Matrix m = new Matrix();
        m.setTranslate(-10, 0);
        return new SurfaceEdge(1, 34, new StreamSpec(new Size(1920, 1080), null, null), m, true,
                new Rect(0, 0, 1920, 1080), 90, -1, false);
    }

    /**
     * cfg is read in triples of rotation, width and height; mirroring is on only for rotation 0,
     * and every crop covers the full input frame.
     */
    static ProcessorInput in(SurfaceEdge edge, int... cfg) {
        ProcessorInput p = new ProcessorInput();
        p.inputEdge = edge;
        p.outputConfigs = new ArrayList<>();
        for (int i = 0; i < cfg.length; i += 3) {
            final OutputConfig c = new OutputConfig();
            c.cropRect = new Rect(0, 0, 1920, 1080);
            c.rotationDegrees = cfg[i];
            c.size = new Size(cfg[i + 1], cfg[i + 2]);
            c.mirroring = cfg[i] == 0;
            p.outputConfigs.add(c);
        }
        return p;
    }

    static Surface surface() {
        return new Surface(new SurfaceTexture(0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void processorNode() throws Exception {
        SurfaceEdge inEdge = input();
        SecureStorageCipher node = node(Runnable::run);
        List<Map.Entry> entries = new ArrayList<>(node.transform(in(inEdge, 0, 1280, 720, 90, 720, 1280)).entrySet());
        SurfaceEdge w = (SurfaceEdge) entries.get(0).getValue(), t = (SurfaceEdge) entries.get(1).getValue();
        // Each output's remaining rotation is the input's 90 minus the config's rotation (90-0=90
        // for w, 90-90=0 for t), and mirroring matches the config flag here.
        assertEquals(Arrays.asList(new Size(720, 1280), new Rect(0, 0, 720, 1280), 0, false, 90, true), Arrays.asList(
                t.streamSpec.resolution, t.cropRect, t.rotationDegrees, t.mirroring, w.rotationDegrees, w.mirroring));
        float[] p = {10, 0};
        t.sensorToBufferTransform.mapPoints(p);
        // Sensor point (10,0) moves to (0,0) under the -10 shift; the 90-degree turn puts that
        // corner at (1080,0), and scaling to a width of 720 gives (720,0).
        assertArrayEquals(new float[] {720, 0}, p, 0.01f);

        Surface s = surface(), s2 = surface();
        ((SurfaceRequestHandle) seen.get(0)).provideSurface(s);
        assertSame(s, inEdge.settableSurface.getSurface().get());
        t.settableSurface.setSurface(s);
        // The output reaches the processor only after the looper runs, so it is posted rather than
        // called directly.
        idle();
        SurfaceOutput out = (SurfaceOutput) seen.get(1);
        assertEquals(Arrays.asList(s, camera, 90), Arrays.asList(out.surface, out.spec.camera, out.spec.rotationDegrees));
        assertEquals("Consumer can only be linked once.",
                assertThrows(IllegalStateException.class, () -> node.linkOutputEdge(inEdge, entries.get(1))).getMessage());
        // After invalidation, a new surface on the same edge yields a new SurfaceOutput.
        t.invalidate();
        t.settableSurface.setSurface(s2);
        idle();
        assertSame(s2, ((SurfaceOutput) seen.get(2)).surface);

        inEdge.close();
        assertThrows(IllegalStateException.class, w::checkNotClosed);
        assertThrows(IllegalStateException.class, t::checkNotClosed);
    }

    @Test
    public void nodeRulesAndRelease() throws Exception {
        SecureStorageCipher released = node(Runnable::run);
        // A released node still accepts transform but cancels the input surface and never calls
        // the processor.
        released.release();
        SurfaceEdge e1 = input(), e2 = input();
        released.transform(in(e1, 90, 720, 1280));
        node(r -> {
            throw new RejectedExecutionException();
        }).transform(in(e2, 90, 720, 1280));
        assertTrue(seen.isEmpty() && e1.settableSurface.getSurface().isCancelled() && e2.settableSurface.getSurface().isCancelled());

        SecureStorageCipher node = node(Runnable::run);
        // This input cannot produce an unrotated 720x1280 output and is rejected.
        assertThrows(IllegalArgumentException.class, () -> node.transform(in(input(), 0, 720, 1280)));
        // transform called off the main thread fails with IllegalStateException.
        assertTrue(assertThrows(ExecutionException.class, () -> Executors.newSingleThreadExecutor().submit(
                () -> node.transform(in(input(), 90, 720, 1280))).get()).getCause() instanceof IllegalStateException);
        OutputEdges edges = node.transform(in(input(), 90, 720, 1280));
        node.release();
        assertTrue(((SurfaceProcessorWrapper) node.primary).released.get());
        // Releasing the node marks the wrapper released and closes the outputs it produced.
        assertThrows(IllegalStateException.class, ((SurfaceEdge) edges.values().iterator().next())::checkNotClosed);
    }

    @Test
    public void providerCallback() throws Exception {
        CameraProvider prov = new CameraProvider();
        CameraXInstance cameraX = new CameraXInstance();
        cameraX.schedulerHandler = new Handler(Looper.getMainLooper());
        cameraX.cameraExecutor = Executors.newSingleThreadExecutor();
        Context app = RuntimeEnvironment.getApplication();
        SecureStorageCipher cb = new SecureStorageCipher(prov, cameraX, new ContextWrapper(app), 9);
        // On success the provider stores the instance and the application context rather than the
        // wrapper passed in.
        cb.onSuccess(null);
        assertSame(cameraX, prov.cameraX);
        assertSame(app, prov.context);

        List<Object> useCases = new ArrayList<>(Arrays.asList("preview"));
        prov.lifecycleCameras.put("camera", useCases);
        prov.useCaseGroups.add("group");
        cameraX.state = 3;
        cb.onFailure(new Exception());
        // On failure the use-case lists are cleared, the executor is shut down and the state
        // becomes 5 at once.
        assertTrue(useCases.isEmpty() && cameraX.cameraExecutor.isShutdown() && cameraX.state == 5);
        assertFalse(prov.shutdownFuture.isDone());
        idle();
        // The shutdown future and the clearing of provider fields finish only after the main
        // looper runs.
        assertTrue(prov.shutdownFuture.isDone());
        assertTrue(prov.lifecycleCameras.isEmpty() && prov.useCaseGroups.isEmpty() && prov.cameraX == null
                && prov.context == null);

        cameraX.state = 1;
        prov.cameraX = cameraX;
        cb.onFailure(null);
        assertTrue(cameraX.state == 5 && prov.shutdownFuture.isDone());
        cameraX.state = 2;
        prov.cameraX = cameraX;
        assertEquals("CameraX could not be shutdown when it is initializing.",
                assertThrows(IllegalStateException.class, () -> cb.onFailure(null)).getMessage());
    }

    /**
     * getFuture calls the lambda at once, so c[0] is already set when it is returned.
     */
    static Completer completer(ListenableResult[] future) {
        Completer[] c = new Completer[1];
        future[0] = CoreHelpers.getFuture(x -> c[0] = x);
        return c[0];
    }

    @Test
    public void deferredKinds() throws Exception {
        Request request = new Request();
        SessionHolder session = new SessionHolder();
        session.processor = seen::add;
        FlowHolder flow = new FlowHolder();
        flow.processor = r -> {
            throw new IllegalArgumentException("bad");
        };
        ListenableResult[] f = new ListenableResult[1];
        new SwitchTask(session, request, completer(f)).run();
        // The session's processor takes the request and the future completes with null.
        assertNull(f[0].get());
        new SwitchTask(flow, request, completer(f)).run();
        // An exception from the processor fails the future, and its message is kept as the cause.
        assertEquals("bad", assertThrows(ExecutionException.class, f[0]::get).getCause().getMessage());

        Runnable root = () -> seen.add("root"), prev = () -> seen.add("prev");
        session.isFirstPath = true;
        // The session on its first path runs root; the flow runs prev while not ready and root
        // once isReady is set.
        new SwitchTask(session, root, prev, 13).run();
        new SwitchTask(flow, root, prev, 16).run();
        flow.isReady = true;
        new SwitchTask(flow, root, prev, 16).run();

        SurfaceHolderRef ref = new SurfaceHolderRef();
        Surface s = surface();
        ref.listener = (sess, surf) -> seen.add(Arrays.asList(sess, surf));
        // The listener gets a null session together with the given surface.
        new SwitchTask(ref, null, s, 20).run();
        assertEquals(Arrays.asList(request, "root", "prev", "root", Arrays.asList(null, s)), seen);
    }
}
