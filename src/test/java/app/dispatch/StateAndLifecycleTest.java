/*
 * Runs SecureStorageCipher in several roles under Robolectric. It serves as a view-model lookup
 * over a store and a saved-state factory, as an observable wrapper whose changes reach observers
 * through the main looper, and as a window-layout dispatcher that drops repeated layouts. It is
 * also built from a snapshot with a debug string, wraps handler-scheduled futures, and arms a
 * two-second watchdog. The main looper is paused, so nothing posted runs until idle advances it.
 * The scheduled field is filled by the fake scheduler in watchdogTimesOut and then read by
 * watchdog, so that scheduler must be installed first.
 */
package app.dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.*;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.lifecycle.*;
import concurrent.ListenableResult;
import core.CoreHelpers;
import extras.*;
import internal.Camera2Device;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.*;
import layout.WindowLayoutInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import savedstate.StateRegistry;
import scheduling.ScheduledTask;
import state.StateSnapshot;
import window.*;

@RunWith(RobolectricTestRunner.class)
public class StateAndLifecycleTest {
    /**
     * Counts onCleared calls so the test can check that clear() reaches it exactly once.
     */
    public static class Vm extends ViewModel {
        int cleared;

        protected void onCleared() {
            cleared++;
        }
    }

    /**
     * A second model type, used to show that asking for the same key with another class replaces
     * the stored instance.
     */
    public static class Other extends ViewModel {}

    /**
     * Holds the last runnable given to the fake scheduler and its delay in milliseconds; null
     * until watchdogTimesOut installs that scheduler.
     */
    private Object[] scheduled;

    /**
     * Runs every main-looper task due within ms; idle(0) flushes only tasks that are already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void viewModels() {
        ViewModelStore store = new ViewModelStore();
        SavedStateViewModelFactory factory = new SavedStateViewModelFactory();
        factory.lifecycle = new Lifecycle();
        factory.savedStateRegistry = new StateRegistry();
        SecureStorageCipher s = new SecureStorageCipher(store, factory);
        Vm vm = (Vm) s.obtainViewModel(Vm.class, "k");
        // A second request with the same class and key returns the cached instance rather than
        // creating another one.
        assertSame(vm, s.obtainViewModel(Vm.class, "k"));
        // Creating the model registers it with the saved-state registry against the factory's
        // lifecycle.
        assertSame(factory.lifecycle, factory.savedStateRegistry.attached.get(vm));
        s.obtainViewModel(Other.class, "k");
        // Requesting Other under "k" replaces the Vm in the store's map.
        assertSame(Other.class, store.map.get("k").getClass());
        vm.clear();
        assertEquals(1, vm.cleared);
        // Asking for the base ViewModel class must fail with a RuntimeException instead of
        // returning an instance.
        assertThrows(RuntimeException.class, () -> s.obtainViewModel(ViewModel.class, "x"));
        Extras given = new MutableExtras(EmptyExtras.INSTANCE);
        Object[] seen = new Object[1];
        // The factory sees the key under VIEW_MODEL_KEY, yet the caller's extras stay empty, so
        // the key is added to a separate copy.
        new SecureStorageCipher(store, new SavedStateViewModelFactory() {
            public ViewModel create(Class c, Extras e) {
                seen[0] = e.map.get(ViewModelProvider.VIEW_MODEL_KEY);
                return create(c);
            }
        }, given).obtainViewModel(Vm.class, "key");
        assertEquals("key", seen[0]);
        assertTrue(given.map.isEmpty());
    }

    @Test
    public void observableState() throws Exception {
        SecureStorageCipher s = new SecureStorageCipher();
        MutableLiveData source = (MutableLiveData) s.primary;
        List<Object> got1 = new ArrayList<>(), got2 = new ArrayList<>();
        StateObserver o1 = got1::add, o2 = got2::add;
        s.addObserver(Runnable::run, o1);
        source.setValue("v");
        // setValue does not reach the observer at once, because delivery is posted to the main
        // looper and only arrives after idle(0).
        assertTrue(got1.isEmpty());
        idle(0);
        assertEquals(List.of("v"), got1);
        s.addObserver(Runnable::run, o2);
        // A newly added observer gets the current value immediately, with no looper step.
        assertEquals(List.of("v"), got2);
        assertEquals("v", s.fetchData().get());
        s.removeObserver(o1);
        source.setValue("w");
        // After removal, "w" is not delivered to o1.
        assertEquals(List.of("v"), got1);
        s.removeObserver(o2);
        idle(0);
        source.setValue("x");
        // "w" was already posted while o2 was registered, so it still arrives after removal; "x",
        // set after removal, never does.
        assertEquals(List.of("v", "w"), got2);
        s.addObserver(Runnable::run, o1);
        idle(0);
        // Re-adding o1 delivers only the current value "x" and nothing that changed while it was
        // removed.
        assertEquals(List.of("v", "x"), got1);
    }

    @Test
    public void windowLayout() {
        Activity a1 = Robolectric.buildActivity(Activity.class).get();
        Activity a2 = Robolectric.buildActivity(Activity.class).get();
        WindowLayoutBackend backend = new WindowLayoutBackend();
        List<Object> calls = new ArrayList<>();
        WindowLayoutListener l1 = new WindowLayoutListener(), l2 = new WindowLayoutListener();
        l1.activity = a1;
        l2.activity = a2;
        // Both listeners append to one list, so the order of calls records which activity's layout
        // got through.
        l1.callback = l2.callback = calls::add;
        backend.listeners.addAll(List.of(l1, l2));
        SecureStorageCipher s = new SecureStorageCipher(new ValueHolder(backend, 0));
        WindowLayoutInfo info = new WindowLayoutInfo(List.of("fold"));
        s.onLayoutChanged(a1, info);
        s.onLayoutChanged(a1, new WindowLayoutInfo(List.of("fold")));
        // The second layout is equal in content to the first, so it is dropped and the listener
        // keeps the first instance.
        assertEquals(List.of(info), calls);
        assertSame(info, l1.lastInfo);
        // l2 belongs to another activity and is not notified of a1's changes.
        assertNull(l2.lastInfo);
        WindowLayoutInfo flat = new WindowLayoutInfo(List.of());
        s.onLayoutChanged(a1, flat);
        s.onLayoutChanged(a2, info);
        // A different layout for a1 is delivered, and a2's first layout is delivered because a2
        // has no previous one.
        assertEquals(List.of(info, flat, info), calls);
        assertSame(info, l2.lastInfo);
    }

    @Test
    public void snapshotAndDebugString() {
        StateSnapshot snap = new StateSnapshot();
        snap.first = "a";
        snap.second = 2;
        snap.third = 3;
        SecureStorageCipher c = SecureStorageCipher.fromSnapshot(snap);
        // fromSnapshot copies first, second and third into primary, secondary and tertiary and
        // sets mode to 23.
        assertEquals(List.of(23, "a", 2, 3), List.of(c.mode, c.primary, c.secondary, c.tertiary));
        SecureStorageCipher s = new SecureStorageCipher("name");
        assertEquals("name{}", s.toString());
        for (Object v : new Object[] {"a", new int[] {1, 2}}) {
            KeyWrapper n = new KeyWrapper(2, v, null, false);
            ((KeyWrapper) s.tertiary).second = n;
            // Each pass links a new node after the current tail through its second field, then
            // makes that node the tail.
            s.tertiary = n;
        }
        // The nodes are printed in link order, and the int array is shown by content as "[1, 2]".
        assertEquals("name{a, [1, 2]}", s.toString());
    }

    /**
     * Takes the future before posting the task, so the wrapper is in place when the task runs
     * after delay ms.
     */
    private ListenableResult future(Callable c, long delay) {
        Handler h = new Handler(Looper.getMainLooper());
        ScheduledTask task = new ScheduledTask(c);
        ListenableResult f = CoreHelpers.getFuture(new SecureStorageCipher(h, c, task, 9));
        h.postDelayed(task, delay);
        return f;
    }

    @Test
    public void handlerScheduledFuture() throws Exception {
        Callable c = () -> 7;
        ListenableResult f = future(c, 100);
        idle(100);
        assertEquals(7, f.get());
        f = future(c, 100);
        // Cancelling removes the posted task from the looper, which is why no task time remains
        // queued.
        assertTrue(f.cancel(true));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        Callable bad = () -> {
            throw new Exception("x");
        };
        f = future(bad, 0);
        idle(0);
        // An exception thrown by the callable arrives as the cause of the ExecutionException from
        // get().
        assertEquals("x", assertThrows(ExecutionException.class, f::get).getCause().getMessage());
    }

    private ListenableResult watchdog(Camera2Device device, boolean done) {
        Completer[] c = new Completer[1];
        // getFuture calls the lambda at once, so c[0] is set before the next line.
        ListenableResult f = CoreHelpers.getFuture(x -> c[0] = x);
        ((AtomicBoolean) new SecureStorageCipher(new KeyWrapper(21, c[0], device, false)).secondary).set(done);
        ((Runnable) scheduled[0]).run();
        return f;
    }

    @Test
    public void watchdogTimesOut() {
        Camera2Device device = new Camera2Device();
        device.scheduler = new ScheduledThreadPoolExecutor(1) {
            public ScheduledFuture<?> schedule(Runnable r, long delay, TimeUnit unit) {
                scheduled = new Object[] {r, unit.toMillis(delay)};
                return null;
            }
        };
        Throwable t = assertThrows(ExecutionException.class, watchdog(device, false)::get).getCause();
        // The watchdog asks for a 2000 ms delay.
        assertEquals(2000L, scheduled[1]);
        assertTrue(t instanceof TimeoutException);
        assertEquals("Timed out after 2000 ms", t.getMessage());
        // When the done flag is already set, running the watchdog leaves the future pending
        // instead of failing it.
        assertFalse(watchdog(device, true).isDone());
    }
}
