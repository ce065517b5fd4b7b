/*
 * Runs recorder paths directly on Robolectric's MediaCodec and AudioRecord shadows: video data
 * reaching the muxer, encoder errors reaching a future, encoder setup driven by surface requests,
 * update-listener removal, audio callback registration and codec reset. data builds 4-byte encoded
 * frames whose release callback adds one to closed, so tests can count how many frames were
 * released. The class also acts as its own profile source, with a single 1920x1080 avc profile at
 * quality 1.
 */
package app.dispatch;

import static org.junit.Assert.*;

import android.media.*;
import android.util.*;
import android.view.Surface;
import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk;
import audio.*;
import camera.*;
import core.CoreHelpers;
import encoder.*;
import executor.SerialExecutor;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import processing.*;
import quirks.DeviceQuirks;
import recorder.*;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest implements ProfileSource {
    private final int[] closed = new int[1];
    private final Executor direct = Runnable::run;
    private final VideoEncoder enc = new VideoEncoder();
    private final MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);

    private EncodedData data(boolean key, Runnable release) {
        var info = new MediaCodec.BufferInfo();
        // Buffer info covers 4 bytes at offset 0 with timestamp 0; key decides whether the
        // keyframe flag is set.
        info.set(0, 4, 0, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        return new EncodedData(ByteBuffer.wrap(new byte[4]), info, release);
    }

    private EncodedData data(boolean key) { return data(key, () -> closed[0]++); }
    private static void run(Object a, Object b, Object c, int kind) { new SwitchTask(a, b, c, kind).run(); }
    private static String error(Runnable r) { return assertThrows(IllegalStateException.class, r::run).getMessage(); }
    public boolean isSupported(int q) { return q == 1; }
    public EncoderProfiles getProfiles(int q) {
        return ProfilesSnapshot.create(0, 2, List.of(), List.of(
                new VideoProfile(2, "video/avc", 10_000_000, 30, 1920, 1080, 1, 8, 0, 0)));
    }

    @Test
    public void videoDataIntake() throws Exception {
        var r = new Recorder();
        var rec = new RecordingRecord();
        rec.outputPath = File.createTempFile("rec", ".mp4").getPath();
        var s = new SecureStorageCipher(null, rec, r, 9);
        s.setRecorderListener(new VideoOutputConfig(format));
        var posted = new ArrayList<>();
        r.videoEncoder = enc;
        enc.encoderExecutor = posted::add;
        r.audioState = AudioState.PENDING;
        // With audio still pending, three frames go in: two keyframes and then a non-keyframe.
        s.onVideoData(data(true));
        var key = data(true);
        s.onVideoData(key);
        // After three frames under pending audio, the later keyframe is still cached, all three
        // release callbacks have run, and the first task posted to the encoder executor is an
        // EncoderTask.
        assertSame(key, r.cachedKeyframe);
        s.onVideoData(data(false));
        assertEquals(3, closed[0]);
        assertTrue(posted.get(0) instanceof EncoderTask);
        // With audio disabled, frames go to the muxer; after these two frames and the explicit
        // close of d the count is 5.
        r.audioState = AudioState.DISABLED;
        s.onVideoData(data(true));
        var d = data(false);
        s.onVideoData(d);
        d.close();
        assertEquals(5, closed[0]);
        r.muxer.stop();
        // The stopped muxer has written 8 bytes, the two 4-byte payloads.
        assertEquals(8, new File(rec.outputPath).length());
        var boom = new RuntimeException();
        // The call throws a RuntimeException other than boom; boom, thrown by this frame's
        // release, is attached to it as suppressed, and that release counts 6.
        var e = assertThrows(RuntimeException.class, () -> s.onVideoData(data(false, () -> {
            closed[0]++;
            throw boom;
        })));
        assertSame(boom, e.getSuppressed()[0]);
        // While stopping with no muxer, a keyframe is released (count 7) and is not cached.
        r.stopping = true;
        r.muxer = null;
        s.onVideoData(data(true));
        assertNull(r.cachedKeyframe);
        assertEquals(7, closed[0]);
    }

    @Test
    public void encoderErrorOrCancelReachFuture() throws Exception {
        var c = new androidx.concurrent.futures.CallbackToFutureAdapter.Completer[2];
        // c[0] is filled when getFuture runs its lambda, so it is set before being passed to
        // SecureStorageCipher.
        var f = CoreHelpers.getFuture(x -> c[0] = x);
        var ks = new KeyStorage();
        ks.callbackExecutor = direct;
        ks.callback = new SecureStorageCipher(c[0], null, null, 9);
        var cause = new Throwable();
        // The error code, message and cause reach the callback on the inline executor, which fails
        // f with an EncodeException that keeps both the message and the cause.
        new SwitchTask(ks, 3, "boom", cause).run();
        var e = (EncodeException) assertThrows(ExecutionException.class, f::get).getCause();
        assertEquals("boom", e.getMessage());
        assertSame(cause, e.getCause());
        var g = CoreHelpers.getFuture(x -> c[1] = x);
        // cancel completes the second future with null rather than failing it.
        new SecureStorageCipher(c[1], null, null, 9).cancel();
        assertNull(g.get(1, TimeUnit.SECONDS));
    }

    private static SurfaceRequestHandle request(int hdr, SettableSurface target) {
        // 960x540 at a fixed 24 fps; hdr 0 gives dynamic range (0, 8) and hdr 1 gives (1, 10).
        return new SurfaceRequestHandle(new Size(960, 540), new DynamicRange(hdr, 8 + hdr * 2), new Range<>(24, 24), target);
    }

    @Test
    public void surfaceRequestSession() throws Exception {
        var r = new Recorder();
        r.encoderSession = new SessionState(null, null, null);
        var src = new SecureStorageCipher();
        var out = new OutputSpec();
        out.videoSpec = new VideoSpec();
        out.videoSpec.quality = 1;
        out.videoSpec.bitrate = 5000;
        ((androidx.lifecycle.MutableLiveData) src.primary).setValue(out);
        r.mediaSpecSource = src;
        r.videoCapabilities = this;
        enc.inputSurface = new Surface(new android.graphics.SurfaceTexture(0));
        // The factory always returns enc and every executor runs inline, so kind 22 finishes its
        // setup before run returns.
        r.encoderFactory = (i, x) -> enc;
        r.sequentialExecutor = r.executor = direct;
        var h = new VideoHolder();
        h.recorder = r;
        var target = new SettableSurface();
        var req = request(0, target);
        run(h, req, null, 22);
        var s = r.encoderSession;
        // The first request moves the session to state 4 and gives the target the encoder's input
        // surface.
        assertEquals(4, s.state);
        assertSame(enc.inputSurface, target.getSurface().get());
        assertSame(enc, r.videoEncoder);
        // 2,000,000 equals the profile's 10,000,000 scaled by the pixel ratio of 960x540 to
        // 1920x1080 (0.25) and the frame-rate ratio 24/30 (0.8); the requested 5000 is not used
        // here.
        assertEquals(2_000_000, r.videoEncoderInfo.bitrate);
        // Repeating the same request keeps the same session.
        run(h, req, null, 22);
        assertSame(s, r.encoderSession);
        // Once requestBufferHint is set, the next request ends with bitrate 5000 and an
        // unspecified data space.
        r.requestBufferHint = true;
        run(h, request(1, null), null, 22);
        assertEquals(5000, r.videoEncoderInfo.bitrate);
        assertSame(DataSpace.UNSPECIFIED, r.videoEncoderInfo.dataSpace);
        var q = MediaCodecDefaultDataSpaceQuirk.class;
        // With the default data-space quirk installed, an SDR request gets the standard data
        // space.
        DeviceQuirks.quirks.put(q, new MediaCodecDefaultDataSpaceQuirk());
        run(h, request(0, null), null, 22);
        DeviceQuirks.quirks.remove(q);
        assertSame(DataSpace.STANDARD, r.videoEncoderInfo.dataSpace);
        // From here on every encoder creation fails.
        r.encoderFactory = (i, x) -> {
            throw new EncodeException("no", null);
        };
        var fresh = request(0, null);
        s = r.encoderSession;
        s.surfaceRequest = fresh;
        r.activeRecording = new RecordingRecord();
        r.activeRecording.persistent = true;
        // A persistent active recording keeps the current session when the encoder cannot be made.
        run(h, fresh, null, 22);
        assertSame(s, r.encoderSession);
        r.activeRecording.persistent = false;
        // Without persistence the failure moves to a new session in state 5 whose release futures
        // are both done.
        run(h, fresh, null, 22);
        s = r.encoderSession;
        assertEquals(5, s.state);
        assertTrue(s.releasedFuture.isDone() && s.readyToReleaseFuture.isDone());
        // State 6 has no handler, so kind 22 throws with this message.
        s.state = 6;
        assertEquals("State UNKNOWN(6) is not handled", error(() -> run(h, fresh, null, 22)));
    }

    @Test
    public void surfaceUpdateAndAudioCallbacks() throws Exception {
        var l = new UpdateListener() { };
        var h = new SurfaceUpdateHandle();
        h.owner = new SurfaceUpdateSource();
        h.owner.listeners.add(l);
        h.pending.add(l);
        var flag = new AtomicBoolean();
        // Run from another thread, kind 23 throws IllegalStateException and leaves the flag unset;
        // on the test thread it sets the flag and removes the listener from both lists.
        var t = new Thread(() -> error(() -> run(flag, h, l, 23)));
        t.start();
        t.join();
        assertFalse(flag.get());
        run(flag, h, l, 23);
        assertTrue(flag.get() && h.owner.listeners.isEmpty() && h.pending.isEmpty());
        var a = new AudioCallbackHolder();
        var cb = new KeyWrapper(23, false);
        // Kind 24 stores the callback and the executor on the holder.
        run(a, direct, cb, 24);
        assertTrue(a.callback == cb && a.callbackExecutor == direct);
        // In state 2 setting a callback is rejected.
        a.state = 2;
        assertTrue(error(() -> run(a, direct, cb, 24)).contains("before the audio source is started"));
        var st = new AudioStream();
        st.audioRecord = new AudioRecord(1, 16000, 16, 2, 4096);
        var sh = new AudioStreamHolder();
        sh.stream = st;
        var rs = new RecordState() { };
        var se = new SerialExecutor(direct);
        // A second kind 25 call keeps the routing callback made by the first and still stores the
        // callback and the executor.
        run(sh, rs, se, 25);
        var routing = st.routingCallback;
        run(sh, rs, se, 25);
        assertTrue(routing != null && st.routingCallback == routing && st.callback == rs && st.executor == se);
        // A released stream rejects the call; once started is also set, the message mentions
        // setCallback.
        st.released.set(true);
        assertTrue(error(() -> run(sh, rs, se, 25)).contains("released"));
        st.started.set(true);
        assertTrue(error(() -> run(sh, rs, se, 25)).contains("setCallback"));
    }

    /**
     * Builds a started avc encoder in the given state and runs kind 99 with an empty list and a
     * counter runnable; the five calls in codecReset bring closed to 5, so each call runs the
     * runnable once.
     */
    private EncoderHolder codec(Object input, int state) throws Exception {
        var h = new EncoderHolder();
        h.input = input;
        h.mediaFormat = format;
        h.mediaCodec = MediaCodec.createEncoderByType("video/avc");
        h.resetCodec();
        h.mediaCodec.start();
        h.state = state;
        run(h, new ArrayList<>(), (Runnable) () -> closed[0]++, 99);
        return h;
    }

    @Test
    public void codecReset() throws Exception {
        var stream = new StreamSource() { };
        // In state 1 a stream input is flushed and a surface input is not; states 5 and 6 are
        // kept, while 7 becomes 8.
        assertTrue(codec(stream, 1).codecFlushed);
        assertFalse(codec("surface", 1).codecFlushed);
        assertEquals(5, codec(stream, 5).state);
        assertEquals(6, codec("surface", 6).state);
        assertEquals(8, codec(stream, 7).state);
        assertEquals(5, closed[0]);
    }
}
