/*
 * Checks SwitchTask kinds that hand results to callbacks: result-or-error delivery, LiveData
 * observer removal, fragment view and transition callbacks, API availability checks, non-fatal
 * crash reports, plugin method calls, WebView client callbacks and emoji font loading. run builds
 * a SwitchTask and runs it on the calling thread. call passes a fresh TaskCompletionSource as the
 * third argument and returns its Task, so a test can read the Task's result or exception. got
 * collects whatever the callbacks deliver, in the order they deliver it.
 */
package app.dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.view.View;
import android.webkit.*;
import android.widget.FrameLayout;
import androidx.fragment.app.*;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.*;
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi.WebViewClientImpl;
import java.lang.reflect.Proxy;
import java.security.*;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class DeferredCallbacksTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<Object> got = new ArrayList<>();

    private static void run(Object a, Object b, Object c, int kind) {
        new SwitchTask(a, b, c, kind).run();
    }

    private static Task call(Object a, Object b, int kind) {
        var s = new TaskCompletionSource<>();
        run(a, b, s, kind);
        return s.getTask();
    }

    @Test
    public void kind0ResultOrError() {
        var h = new ResultCallbackHolder();
        h.callback = new ResultListener() {
            public void onResult(List r) { got.add(r); }
            public void onError(Throwable e) { got.add(e); }
        };
        var e = new Exception();
        // A non-null first argument goes to onError and the list is ignored; otherwise onResult
        // gets the list, even when it is null.
        run(e, h, List.of(1), 0);
        run(null, h, List.of(2), 0);
        run(null, h, null, 0);
        assertEquals(Arrays.asList(e, List.of(2), null), got);
    }

    @Test
    public void kind1RemovesObserver() {
        Observer<Object> obs = got::add;
        var live = new MutableLiveData[4];
        var list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            (live[i] = new MutableLiveData()).observeForever(obs);
            // Entries get ids x, null, x and y for LiveData 0 to 3; the entry inserted at index 3
            // has id n and no LiveData.
            list.add(new ObserverEntry(i == 1 ? null : i == 3 ? "y" : "x", live[i]));
        }
        list.add(3, new ObserverEntry("n", null));
        // Id x removes the observer from the first x entry only, null matches the entry whose id
        // is null, an unknown id removes nothing, and n matches an entry with no LiveData without
        // failing.
        for (var id : Arrays.asList("x", null, "none", "n")) run(list, obs, id, 1);
        list.add(0, new ObserverEntry("z", null) {
            public String entryId() { throw new IllegalArgumentException(); }
        });
        // The first entry now throws from entryId; that search ends without the exception leaving
        // run, and the y entry keeps its observer.
        run(list, obs, "y", 1);
        // Only LiveData 2 and 3 still carry the observer, so only the values 2 and 3 are recorded.
        for (int i = 0; i < 4; i++) live[i].setValue(i);
        assertEquals(List.of(2, 3), got);
    }

    /**
     * Each fragment's enter-transition callback records its name, so got shows which fragment kind
     * 3 read.
     */
    private FragmentStateManager state(String name) {
        var s = new FragmentStateManager();
        s.fragment = new TransitionFragment() {
            public Object getEnterTransitionCallback() { return got.add(name); }
        };
        return s;
    }

    @Test
    public void kinds2And3Fragments() {
        var parent = new FrameLayout(ctx);
        var v = new View(ctx);
        parent.addView(v);
        // startViewTransition keeps the removed view attached to its parent until the transition
        // ends; kind 2 ends it, so the view is detached and the effect leaves its controller's
        // running list.
        parent.startViewTransition(v);
        parent.removeView(v);
        var rec = new AnimationEffect();
        rec.operation = new AnimationOperation();
        rec.operation.controller = new AnimationController();
        rec.operation.controller.running.add(rec);
        run(parent, v, rec, 2);
        assertNull(v.getParent());
        assertTrue(rec.operation.controller.running.isEmpty());
        FragmentStateManager s1 = state("first"), s2 = state("second");
        var tx = new TransitionEffect();
        // With isPop false the first manager's fragment is read, and with isPop true the second,
        // giving first then second in got.
        run(s1, s2, tx, 3);
        tx.isPop = true;
        run(s1, s2, tx, 3);
        assertEquals(List.of("first", "second"), got);
    }

    @Test
    public void kinds4And5() {
        var api = new GoogleApiAvailability();
        // With the package not installed, the availability check fails the Task; once the package
        // is installed it completes with 0.
        assertNotNull(call(api, ctx, 4).getException());
        var p = new PackageInfo();
        p.packageName = "com.google.android.gms";
        shadowOf(ctx.getPackageManager()).installPackage(p);
        assertEquals(0, call(api, ctx, 4).getResult());
        var core = new com.google.firebase.crashlytics.internal.common.CrashlyticsCore();
        var attrs = new HashMap<>(Map.of("k", "v"));
        var err = new Error();
        // The three-argument SwitchTask records the error with its attributes; clearing attrs
        // afterwards shows that the report keeps its own copy of the map.
        new SwitchTask(core, err, attrs).run();
        attrs.clear();
        assertEquals(List.of(Map.entry(err, Map.of("k", "v"))), core.nonFatalReports);
    }

    @Test
    public void kinds6To9PluginCalls() {
        var an = new io.flutter.plugins.firebase.analytics.FlutterFirebaseAnalyticsPlugin();
        // Kind 6 records the event name on the plugin and completes with that name.
        assertEquals("ev", call(an, "ev", 6).getResult());
        assertEquals(List.of("ev"), an.recorded);
        var app = new com.google.firebase.FirebaseApp("main");
        // Kind 7 completes with a map holding the app name and fails with the message app when no
        // app is given.
        assertEquals(Map.of("name", "main"), call(null, app, 7).getResult());
        assertEquals("app", call(null, null, 7).getException().getMessage());
        var s = new TaskCompletionSource<>();
        // Kind 8 takes the completion source second and the app third, and completes with a map
        // keyed appName.
        run(null, s, app, 8);
        assertEquals(Map.of("appName", "main"), s.getTask().getResult());
        var args = new HashMap<>(Map.of("to", "t"));
        // Kind 9 completes with a map equal to its arguments.
        assertEquals(args, call(null, args, 9).getResult());
    }

    @Test
    public void kinds10And11WebView() {
        var client = new WebViewClientImpl();
        var view = new WebView(ctx);
        // The proxy implements WebResourceRequest by returning one parsed Uri for every method
        // call, so the URL the client reads is that Uri.
        run(client, view, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> Uri.parse("http://h/a")), 10);
        run(client, view, new ClientCertRequest() {
            public String[] getKeyTypes() { return null; }
            public Principal[] getPrincipals() { return null; }
            public String getHost() { return "h"; }
            public int getPort() { return 0; }
            public void proceed(PrivateKey k, X509Certificate[] c) {}
            public void ignore() {}
            public void cancel() { got.add("cancel"); }
        }, 11);
        // The client logs both callbacks and cancels the client-certificate request, which shows
        // up as cancel in got.
        assertEquals(List.of("request http://h/a", "clientCert h"), client.events);
        assertEquals(List.of("cancel"), got);
    }

    /**
     * Registers a font provider for the emoji font intent with the given authority and flags, then
     * runs kind 26 on a one-thread pool. awaitTermination only returns true after the pool is shut
     * down, so the task must shut it down within 5 seconds.
     */
    private void emoji(String authority, int flags) throws Exception {
        var ri = new ResolveInfo();
        var pi = ri.providerInfo = new ProviderInfo();
        pi.authority = authority;
        (pi.applicationInfo = new ApplicationInfo()).flags = flags;
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), ri);
        var ex = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        var h = new support.EmojiHolder();
        h.context = ctx;
        run(h, new emoji.LoaderCallback() {
            public void onLoaded(byte[] d) { got.add(new String(d)); }
            public void onFailed(Throwable e) { got.add(e); }
        }, ex, 26);
        assertTrue(ex.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    public void kind26EmojiFont() throws Exception {
        // A provider without FLAG_SYSTEM leads onFailed to get a RuntimeException.
        emoji("a", 0);
        assertEquals(RuntimeException.class, got.get(0).getClass());
        // The second provider is a system app whose content stream holds the font bytes, so
        // onLoaded receives them as the next entry in got.
        shadowOf(ctx.getContentResolver()).registerInputStream(Uri.parse("content://f"),
                new java.io.ByteArrayInputStream("font".getBytes()));
        emoji("f", ApplicationInfo.FLAG_SYSTEM);
        assertEquals("font", got.get(1));
    }
}
