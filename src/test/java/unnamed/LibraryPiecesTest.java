/*
 * Tests helpers that the app's ad, media and storage code reaches through TaggedHandler.
 * TaggedHandler wraps one value, and each method acts on the kind of value it was built with.
 * Covered uses include visible-view collection, codec scoring, record storage, listener dispatch,
 * ad request states, media types, caption parsing and video events. The rest checks DbUtil's
 * SQLite and argument helpers, HandlerFactory, AdDiagnostics' JSON, VideoController's callback
 * hand-off, SavedStateRegistryController's restore rules, and ValueBase and ConfigKey. Inputs are
 * built directly, with Robolectric providing views, bundles and an in-memory database.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Activity;
import android.database.*;
import android.database.sqlite.SQLiteDatabase;
import android.os.*;
import android.util.Pair;
import android.view.View;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.internal.ads.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * Each view gets its own activity, so each has a separate root whose elevation setZ can set.
     * Alpha 0 gives a root the walker must skip as hidden.
     */
    private static View shownView(float z, float alpha) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        view.getRootView().setZ(z);
        view.setAlpha(alpha);
        return view;
    }

    @Test
    public void visibleSessionRootsAreVisitedOnceByElevation() {
        View high = shownView(4, 1), low = shownView(0, 1), alsoHigh = shownView(4, 1), hidden = shownView(1, 0);
        // Replacing the static registry instance keeps sessions added elsewhere out of this walk.
        SessionRegistry.instance = new SessionRegistry();
        // The input adds high twice, plus a session with a null view. The expected list holds each
        // visible root once, in ascending elevation: low at 0, then the two roots at 4 in
        // insertion order. The hidden and null entries are left out.
        for (View view : new View[] {high, low, hidden, alsoHigh, high, null}) SessionRegistry.instance.add(new AdSession(view));
        ViewTreeWalker walker = new ViewTreeWalker();
        // The processor does nothing, so only the walker's record of visited roots is checked.
        new TaggedHandler((ViewProcessor) (root, info, imp, view) -> { }).collectVisibleViews(null, new JSONObject(), walker, false);
        assertEquals(List.of(low.getRootView(), high.getRootView(), alsoHigh.getRootView()), walker.visited);
    }

    @Test
    public void codecScoreIsOneZeroOrMinusOne() {
        TrackFormatBuilder builder = new TrackFormatBuilder();
        builder.mimeType = "video/avc";
        TaggedHandler handler = new TaggedHandler(new TrackFormat(builder));
        // A codec for the format's MIME type scores 1 and one for another type scores 0. With no
        // MIME type on either side, the score is -1.
        assertEquals(1, handler.score(new CodecInfo("video/avc")));
        assertEquals(0, handler.score(new CodecInfo("audio/mp4a")));
        assertEquals(-1, new TaggedHandler(new TrackFormat(new TrackFormatBuilder())).score(new CodecInfo()));
    }

    @Test
    public void recordsAreSavedAndOfflineSignalsAndStatisticsRead() {
        // A null path gives an in-memory database. Only the two tables the helpers touch are
        // created.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE offline_signal_contents (serialized_proto_data BLOB)");
        db.execSQL("CREATE TABLE offline_signal_statistics (statistic_name TEXT, value INTEGER)");
        // apply stores each record's bytes so getOfflineSignals can read them back as parsed
        // signals.
        new TaggedHandler(new StoredRecord(new byte[] {8, 5, 18, 2, 'h', 'i'})).apply(db);
        // This one-byte record is truncated. Reading skips it instead of failing the whole list.
        new TaggedHandler(new StoredRecord(new byte[] {8})).apply(db);
        new TaggedHandler(new StoredRecord(new byte[] {29, 1, 2, 0, 0})).apply(db);
        List<OfflineSignal> signals = DbUtil.getOfflineSignals(db);
        assertEquals("the truncated record is skipped", 2, signals.size());
        assertEquals(5L, signals.get(0).getFields().get(1));
        assertEquals(0x201L, signals.get(1).getFields().get(3));
        db.execSQL("INSERT INTO offline_signal_statistics VALUES ('failed_requests', 3), ('last_successful_request_time', 99)");
        // Index 0 picks up the stored failed_requests value 3. Index 1 has no matching row here,
        // so it reads 0 instead of throwing.
        assertEquals(3, DbUtil.getIntStatistic(db, 0));
        assertEquals(0, DbUtil.getIntStatistic(db, 1));
        assertEquals(99L, DbUtil.getLastSuccessfulRequestTime(db));
    }

    @Test
    public void dbUtilRules() throws Exception {
        IOException closing = new IOException("close");
        Closeable failing = () -> { throw closing; };
        Exception cause = new Exception("cause");
        // When a cause is given, the close failure is attached to it as suppressed rather than
        // thrown. When there is none, the close failure itself is thrown.
        DbUtil.closeFinally(failing, cause);
        assertSame(closing, cause.getSuppressed()[0]);
        assertThrows(IOException.class, () -> DbUtil.closeFinally(failing, null));
        // The column "`b`" is found under the bare name b, so backtick quoting is ignored. An
        // absent name throws instead of returning -1.
        Cursor cursor = new MatrixCursor(new String[] {"a", "`b`"});
        assertEquals(0, DbUtil.getColumnIndex(cursor, "a"));
        assertEquals(1, DbUtil.getColumnIndex(cursor, "b"));
        assertThrows(IllegalArgumentException.class, () -> DbUtil.getColumnIndex(cursor, "c"));
        assertEquals(new Date(0), DbUtil.toDate(2082844800L));
        // Both messages name the entry as key=value, printing null for the missing part.
        assertEquals("null key in entry: null=null", assertThrows(NullPointerException.class, () -> DbUtil.checkEntryNotNull(null, null)).getMessage());
        assertEquals("null value in entry: k=null", assertThrows(NullPointerException.class, () -> DbUtil.checkEntryNotNull("k", null)).getMessage());
        assertEquals(2, DbUtil.checkNonnegative(2, "n"));
        assertEquals("n cannot be negative but was: -1", assertThrows(IllegalArgumentException.class, () -> DbUtil.checkNonnegative(-1, "n")).getMessage());
        // Called as a pair; the test only checks that neither call throws.
        DbUtil.beginSection("s");
        DbUtil.endSection();
    }

    @Test
    public void listenersGetWhatTheirKindHolds() throws Exception {
        List<Object> got = new ArrayList<>();
        // Each listener type receives what its kind of value holds: the holder's payload string,
        // the loaded ad itself, and a Pair split into name and data. The error parcel and the item
        // are passed whole.
        new TaggedHandler(new AdResponseHolder(new AdResponse("payload", 0))).dispatch((PayloadReceiver) got::add);
        new TaggedHandler(new LoadedAd("unit")).dispatch((LoadListener) got::add);
        new TaggedHandler(new Pair<>("event", "data")).dispatch((AppEventReceiver) (name, data) -> got.add(name + "=" + data));
        AdErrorParcel error = new AdErrorParcel(3, "no fill", "ads");
        new TaggedHandler(error).dispatch((FailureListener) got::add);
        new TaggedHandler(new Item("first", 2)).dispatch((ItemListener) item -> got.add(item.first + item.second));
        assertEquals("payload", got.get(0));
        assertEquals("unit", ((LoadedAd) got.get(1)).adUnitId);
        assertEquals(List.of("event=data", error, "first2"), got.subList(2, 5));
        CountDownLatch ran = new CountDownLatch(1);
        TaskSource source = new TaskSource() { };
        // The target counts down only if it receives the very instance wrapped, and the latch
        // waits up to five seconds for that.
        new TaggedHandler(source).dispatch((ListenerTarget) s -> { if (s == source) ran.countDown(); });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void adRequestStates() {
        // A loader built with 2 refuses the request. requestAd completes at once with a LoadError
        // carrying code 2.
        SignalLoader refused = new SignalLoader(2);
        assertEquals(2, ((LoadError) ((DoneResult<?>) new TaggedHandler(new LoadJob(refused)).requestAd(new LoadRequest("r0"))).value).code);
        SignalLoader loader = new SignalLoader(1);
        TaggedHandler handler = new TaggedHandler(new LoadJob(loader));
        // A loader built with 1 accepts. It records the first request's ID, moves to state 3 and
        // starts its timer. A second request while pending gets the same future back.
        FutureResult first = (FutureResult) handler.requestAd(new LoadRequest("r1"));
        assertSame(first, handler.requestAd(new LoadRequest("r2")));
        assertEquals("r1", loader.requestId);
        assertEquals(3, loader.state);
        assertTrue(loader.timer.getStartedAt() > 0);
        // Completing the future moves the loader to state 4, after which a new request completes
        // immediately rather than waiting.
        first.set("signals");
        assertEquals(4, loader.state);
        assertTrue(new TaggedHandler(new LoadJob(loader)).requestAd(new LoadRequest("r3")) instanceof DoneResult);
    }

    @Test
    public void mediaTypeListenersBundleOptionsAndCapacity() throws Exception {
        String[] json = {"{\"media_type\":0}", "{\"media_type\":1}", "{}", "{\"media_type\":5}"};
        int[] types = {2, 1, 3, 3};
        // media_type 0 maps to 2 and 1 to 1. A missing or unrecognised value, like 5, maps to 3.
        for (int i = 0; i < json.length; i++) assertEquals(types[i], new TaggedHandler(new JSONObject(json[i])).getMediaType());

        TaggedHandler entries = new TaggedHandler();
        EntryListener target = new EntryListener() { };
        ListenerEntry a = new ListenerEntry(target), b = new ListenerEntry(new EntryListener() { });
        ((CopyOnWriteArrayList<ListenerEntry>) entries.value).addAll(List.of(a, b, a));
        // a appears twice. Removing its target drops every matching entry and marks it released,
        // so only b remains.
        entries.removeListener(target);
        assertEquals(List.of(b), entries.value);
        assertTrue(a.released);

        Bundle extras = new Bundle();
        extras.putString("k", "v");
        Bundle[] written = {null};
        // The extras and the options are passed on as the same objects, not copies.
        new TaggedHandler(extras).writeToBundle(bundle -> written[0] = bundle);
        assertSame(extras, written[0]);
        AdOptions options = new AdOptions(true);
        AdOptions[] applied = {null};
        new TaggedHandler(options).applyTo(o -> applied[0] = o);
        assertSame(options, applied[0]);
        assertTrue(new TaggedHandler(4, 23).value instanceof LinkedHashMap);
        // A second argument of 23 yields a LinkedHashMap, while 5 yields the shared empty list.
        assertSame(ArrayImmutableList.EMPTY, new TaggedHandler(4, 5).value);
        // Consistent with a 0.75 load factor: 4/0.75 rounds up to 6 and 2/0.75 rounds up to 3.
        assertEquals(6, MapSizing.capacityFor(4));
        assertEquals(3, MapSizing.capacityFor(2));
    }

    @Test
    public void rewardedShowAndItsError() throws Exception {
        int[] shown = {0};
        RewardedAdapter adapter = new RewardedAdapter(() -> shown[0]++);
        // The adapter runs its action once per show, and the first argument sets its immersive
        // mode.
        new TaggedHandler(new AdapterHolder(adapter)).showRewardedVideo(true, null, new ShowCallback() { });
        assertEquals(1, shown[0]);
        assertTrue(adapter.getImmersiveMode());
        IllegalStateException broken = new IllegalStateException("broken");
        // A runtime failure while showing is wrapped in ShowException, with the original kept as
        // the cause.
        ShowException thrown = assertThrows(ShowException.class, () -> new TaggedHandler(new AdapterHolder(new RewardedAdapter(() -> { throw broken; })))
                .showRewardedVideo(false, null, new ShowCallback() { }));
        assertSame(broken, thrown.getCause());
    }

    @Test
    public void timeoutsAreTrackedFromResultsAndErrorsWhileTheFlagIsOn() {
        TimeoutTracker tracker = new TimeoutTracker();
        TaggedHandler handler = new TaggedHandler(new TimeoutMonitor(tracker));
        // A load result's response config copies its count 2 and time 500 ms into the tracker.
        handler.updateTimeout(new LoadResult(new AdResponse("", new ResponseConfig(2, 500))));
        assertEquals(2, tracker.count);
        assertEquals(500, tracker.timeMillis);
        // A message of the form "Request timed out after N retries" sets the count to N. Other
        // messages, or no message, leave it unchanged.
        handler.onError(new Exception("Request timed out after 7 retries"));
        assertEquals(7, tracker.count);
        handler.onError(new Exception("other"));
        handler.onError(new Exception());
        assertEquals(7, tracker.count);
        // FlagStore is a shared singleton, so the flag is restored in finally to keep other tests
        // unaffected. While the flag is off, timeout errors are ignored.
        FlagStore.instance.values.put(Flags.TIMEOUT_TRACKING, false);
        try {
            handler.onError(new Exception("Request timed out after 9 retries"));
            assertEquals(7, tracker.count);
        } finally {
            FlagStore.instance.values.put(Flags.TIMEOUT_TRACKING, true);
        }
    }

    @Test
    public void captionServicesAreParsed() {
        byte[] packet = {9, 1, 0, (byte) 134, 13, 2, 'e', 'n', 'g', (byte) 0x85, 0x40, 0, 'd', 'e', 'u', 0x01, 0, 0};
        // Each caption service entry in the packet becomes one track format, carrying its MIME
        // type, language, accessibility channel and initialization data.
        List<TrackFormat> services = new TaggedHandler(new StreamConfig()).parseCaptions(new MediaPacket(packet));
        assertEquals(2, services.size());
        assertEquals("application/cea-708", services.get(0).mimeType);
        assertEquals(5, services.get(0).accessibilityChannel);
        assertArrayEquals(new byte[] {1}, services.get(0).initializationData.get(0));
        assertEquals("deu", services.get(1).language);
        assertEquals(1, services.get(1).accessibilityChannel);
        StreamConfig none = new StreamConfig();
        // A packet with no service entries returns the same config object instead of a new result.
        assertSame(none, new TaggedHandler(none).parseCaptions(new MediaPacket(new byte[] {7, 0})));
    }

    @Test
    public void videoMediaViewIsRecordedWhenTracked() {
        List<String> events = new ArrayList<>();
        new TaggedHandler(new unnamed.VideoController(null)).notifyVideoMediaView();
        // A controller without a tracker drops the notification. With one, the _videoMediaView
        // event is recorded exactly once.
        new TaggedHandler(new unnamed.VideoController(new VideoTracker(events::add))).notifyVideoMediaView();
        assertEquals(List.of("_videoMediaView"), events);
    }

    @Test
    public void handlersDiagnosticsAndVideoCallbacks() throws Exception {
        assertEquals(Looper.getMainLooper(), HandlerFactory.createHandler(Looper.getMainLooper(), false).getLooper());
        // The given looper is kept whether or not an asynchronous handler is requested.
        Handler async = HandlerFactory.createHandler(Looper.getMainLooper(), true);
        assertEquals(Looper.getMainLooper(), async.getLooper());

        Bundle credentials = new Bundle();
        credentials.putString("id", "7");
        // A missing error is written as the string "null", and credentials are nested as an
        // object. toString produces the same JSON, with the error's code under "Ad Error".
        JSONObject json = new AdDiagnostics(new AdapterResponse("Net", 12, credentials, null)).toJson();
        assertEquals("null", json.getString("Ad Error"));
        assertEquals("7", json.getJSONObject("Credentials").getString("id"));
        String text = new AdDiagnostics(new AdapterResponse("Net", 12, credentials, new AdErrorParcel(3, "no fill", "ads"))).toString();
        assertEquals(3, new JSONObject(text).getJSONObject("Ad Error").getInt("Code"));

        List<Object> handed = new ArrayList<>();
        VideoController controller = new VideoController();
        var callbacks = new VideoController.VideoLifecycleCallbacks() { };
        controller.setVideoLifecycleCallbacks(callbacks);
        // Callbacks set before a remote controller exists are handed to it, inside a wrapper, once
        // it is attached.
        controller.setController(new RemoteVideoController() { public void setVideoLifecycleCallbacks(VideoLifecycleWrapper w) { handed.add(w.callbacks); } });
        assertEquals(Collections.singletonList(callbacks), handed);
        VideoController failing = new VideoController();
        failing.setController(new RemoteVideoController() { public void setVideoLifecycleCallbacks(VideoLifecycleWrapper w) throws RemoteException { throw new RemoteException(); } });
        // A RemoteException from the remote side is not propagated, and the callbacks are still
        // kept locally.
        failing.setVideoLifecycleCallbacks(callbacks);
        assertSame(callbacks, failing.callbacks);
    }

    @Test
    public void savedStateRestoresOnceBeforeTheOwnerStarts() {
        ActivityController<androidx.activity.ComponentActivity> owner = Robolectric.buildActivity(androidx.activity.ComponentActivity.class);
        SavedStateRegistryController saving = new SavedStateRegistryController(owner.get());
        Bundle state = new Bundle();
        state.putString("x", "1");
        // The provider under "p" supplies the bundle that performSave writes into out.
        saving.savedStateRegistry.components.putIfAbsent("p", () -> state);
        Bundle out = new Bundle();
        saving.performSave(out);

        SavedStateRegistryController restoring = new SavedStateRegistryController(Robolectric.buildActivity(androidx.activity.ComponentActivity.class).get());
        // A fresh controller restores from the saved bundle once. A second restore on the same
        // controller throws.
        restoring.performRestore(out);
        assertEquals("1", restoring.savedStateRegistry.restoredState.getBundle("p").getString("x"));
        assertEquals("SavedStateRegistry was already restored.", assertThrows(IllegalStateException.class, () -> restoring.performRestore(out)).getMessage());
        owner.setup();
        // Once the owner has been set up, restoring is refused even with a null bundle.
        assertThrows(IllegalStateException.class, () -> new SavedStateRegistryController(owner.get()).performRestore(null));
    }

    @Test
    public void defaultValueAndConfigKey() {
        java.util.Set<Integer> values = new java.util.HashSet<>();
        // getValue gives varying results across calls, so five calls produce more than one
        // distinct value.
        for (int i = 0; i < 5; i++) values.add(ValueBase.DEFAULT_INSTANCE.getValue());
        assertTrue(values.size() > 1);
        ConfigKey key = new ConfigKey();
        // Every ConfigKey equals every other and shares its hash code, while null and other types
        // never compare equal.
        assertTrue(key.equals(new ConfigKey()));
        assertFalse(key.equals(null));
        assertFalse(key.equals("key"));
        assertEquals(new ConfigKey().hashCode(), key.hashCode());
    }
}
