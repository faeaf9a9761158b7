/*
 * Adapts one wrapped object to many callback interfaces. Each constructor stores its argument in
 * value and a tag in kind, and each interface method casts value to the type that method needs. An
 * instance therefore serves the methods that match the object it was built with, and a method
 * whose cast does not match fails with ClassCastException. Only dispatch reads kind, and the
 * no-argument constructor's copy-on-write list backs removeListener.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.nio.charset.StandardCharsets;
import java.security.interfaces.ECPrivateKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.google.android.gms.internal.ads.AdapterRegistry;
import com.google.android.gms.internal.ads.ArrayImmutableList;
import com.google.android.gms.internal.ads.DoneResult;
import com.google.android.gms.internal.ads.EntryListener;
import com.google.android.gms.internal.ads.FutureResult;
import com.google.android.gms.internal.ads.LoadJob;
import com.google.android.gms.internal.ads.LoadRequest;
import com.google.android.gms.internal.ads.LoadedAd;
import com.google.android.gms.internal.ads.MediaPacket;
import com.google.android.gms.internal.ads.PayloadReceiver;

public class TaggedHandler implements ScoreProvider, DatabaseFunction, ListenerAction, AsyncFunction, JsonSource,
		TouchObserver, AdapterFactory, BundleWriter, RewardedShowable, ResultCallback, OptionsApplier,
		VideoEventListener, SignalSource, PayloadSource, EventSink, ViewProcessor {
	public final Object value;
	public final int kind;

	public TaggedHandler() {
		kind = 2;
		value = new CopyOnWriteArrayList<>();
	}

	public TaggedHandler(ItemSource value) {
		kind = 18;
		this.value = value;
	}

	public TaggedHandler(ECPrivateKey value) {
		kind = 22;
		this.value = value;
	}

	public TaggedHandler(StreamConfig value) {
		kind = 24;
		this.value = value;
	}

	public TaggedHandler(ViewProcessor value) {
		kind = 21;
		this.value = value;
	}

	public TaggedHandler(JSONObject data) {
		kind = 20;
		value = data;
	}

	public TaggedHandler(AdErrorParcel value) {
		kind = 17;
		this.value = value;
	}

	public TaggedHandler(VideoController value) {
		kind = 9;
		this.value = value;
	}

	public TaggedHandler(AdapterHolder value) {
		kind = 14;
		this.value = value;
	}

	public TaggedHandler(StoredRecord value) {
		kind = 13;
		this.value = value;
	}

	public TaggedHandler(LoadJob value) {
		kind = 12;
		this.value = value;
	}

	public TaggedHandler(TimeoutMonitor value) {
		kind = 11;
		this.value = value;
	}

	/**
	 * kind takes the caller's type. Type 23 gets an insertion-ordered map presized by
	 * MapSizing.capacityFor(capacity), and any other type gets an empty immutable list, with
	 * capacity ignored.
	 */
	public TaggedHandler(int capacity, int type) {
		kind = type;
		if (type != 23) {
			value = ArrayImmutableList.EMPTY;
			return;
		}
		value = new LinkedHashMap<>(MapSizing.capacityFor(capacity));
	}

	public TaggedHandler(ContentSource value) {
		kind = 4;
		this.value = value;
	}

	public TaggedHandler(TaskSource value) {
		kind = 3;
		this.value = value;
	}

	public TaggedHandler(TrackFormat value) {
		kind = 1;
		this.value = value;
	}

	public TaggedHandler(AdapterRegistry value) {
		kind = 19;
		this.value = value;
	}

	public TaggedHandler(AdResponseHolder value) {
		kind = 7;
		this.value = value;
	}

	public TaggedHandler(com.google.android.gms.internal.ads.g2 value) {
		kind = 6;
		this.value = value;
	}

	public TaggedHandler(LoadedAd value) {
		kind = 8;
		this.value = value;
	}

	public TaggedHandler(Bundle value) {
		kind = 5;
		this.value = value;
	}

	public TaggedHandler(Pair value) {
		kind = 15;
		this.value = value;
	}

	public TaggedHandler(ViewGroup value) {
		kind = 0;
		this.value = value;
	}


	/**
	 * Collects the root views of registered ad sessions whose ad view is attached, shown and has
	 * no ancestor with alpha 0. Each root is kept once by identity, and the roots are ordered by
	 * ascending elevation before each is visited with value as the ViewProcessor. With no session
	 * registry, nothing is visited.
	 */
	@Override
	public void collectVisibleViews(View root, final JSONObject info, final ViewProcessorCallback imp, boolean view) {
		ArrayList arrayList = new ArrayList();
		SessionRegistry registry = SessionRegistry.instance;
		if (registry != null) {
			Collection<AdSession> collection = registry.getSessions();
			int num = collection.size();
			IdentityHashMap identityHashMap = new IdentityHashMap(num + num + 3);
			sessions:
			for (AdSession session : collection) {
				View adView = session.getView();
				if (adView == null)
					continue;
				if (!adView.isAttachedToWindow())
					continue;
				if (!adView.isShown())
					continue;
				// Skip sessions whose view or any ancestor is fully transparent.
				View current = adView;
				while (current != null) {
					if (current.getAlpha() == 0.0f)
						continue sessions;
					// The walk ends at the first parent that is not a View, such as the view
					// hierarchy's root parent.
					ViewParent parent = current.getParent();
					if (parent instanceof View) {
						current = (View) parent;
						continue;
					}
					current = null;
				}
				View rootView = adView.getRootView();
				if (rootView == null)
					continue;
				if (identityHashMap.containsKey(rootView))
					continue;
				identityHashMap.put(rootView, rootView);
				float z = rootView.getZ();
				// Insert ordered by elevation.
				int index = arrayList.size();
				// Moves left past roots with a strictly higher z, so equal elevations keep their
				// encounter order; roots at z 0 and 4 with a new root at z 2 give the order 0, 2,
				// 4.
				for (; index > 0; index--) {
					View other = (View) arrayList.get(index - 1);
					float otherZ = other.getZ();
					if (!(otherZ > z))
						break;
				}
				arrayList.add(index, rootView);
			}
		}
		int num = arrayList.size();
		for (int i = 0; i < num; i++) {
			View rootView = (View) arrayList.get(i);
			ViewProcessor processor = (ViewProcessor) value;
			((ViewTreeWalker) imp).visit(rootView, processor, info);
		}
	}

	/**
	 * Returns 1 if the codec supports value's format, 0 if it does not, and -1 if the support
	 * query throws CodecQueryException.
	 */
	@Override
	public int score(Object src) {
		TrackFormat format = (TrackFormat) value;
		CodecInfo codecInfo = (CodecInfo) src;
		Pattern pattern = CodecLookup.CODEC_PATTERN;
		int score = -1;
		try {
			if (codecInfo.supports(format)) {
				return 1;
			}
			score = 0;
		} catch (CodecQueryException e) {
		}
		return score;
	}

	/**
	 * Saves value's record into the database given as the argument; the result is always null.
	 */
	@Override
	public Object apply(Object arg) {
		StoredRecord record = (StoredRecord) value;
		RecordStore.save((SQLiteDatabase) arg, record);
		return null;
	}

	/**
	 * Chooses the listener call by kind. Kind 3 hands this handler and the listener to a
	 * ListenerTask on the background executor, and kinds 7, 8, 15 and 17 call the listener
	 * directly with value's data. Every other kind takes the default branch, which needs value to
	 * be an ItemSource that is also an Item.
	 */
	@Override
	public void dispatch(Object listener) {
		switch (kind) {
			case 3: {
				ListenerTarget target = (ListenerTarget) listener;
				TaskExecutor executor = AdExecutors.background;
				ListenerTask task = new ListenerTask(this, target);
				((ExecutorWrapper) executor).executor.execute(task);
				return;
			}
			case 7: {
				AdResponseHolder holder = (AdResponseHolder) value;
				((PayloadReceiver) listener).onPayload(holder.response.payload);
				return;
			}
			case 8: {
				LoadedAd ad = (LoadedAd) value;
				((LoadListener) listener).onLoaded(ad);
				return;
			}
			case 15: {
				Pair pair = (Pair) value;
				((AppEventReceiver) listener).onAppEvent((String) pair.first, (String) pair.second);
				return;
			}
			case 17: {
				AdErrorParcel error = (AdErrorParcel) value;
				((FailureListener) listener).onFailure(error);
				return;
			}
			default: {
				ItemSource source = (ItemSource) value;
				Item item = (Item) source;
				((ItemListener) listener).onItem(new ItemParcel(item.first, item.second));
				return;
			}
		}
	}

	/**
	 * Runs under the loader's lock. A state other than 1 or 3 yields an already-finished result
	 * holding LoadError(2), and a loader that has started returns its existing future, so repeat
	 * requests share one result. Otherwise the first call sets state 3, records the request id,
	 * starts the timer, attaches LoadCompletion on the direct executor and returns the future.
	 */
	@Override
	public PendingResult requestAd(LoadRequest request) {
		SignalLoader loader = (SignalLoader) ((LoadJob) value).loader;
		String requestId = request.requestId;
		synchronized (loader.lock) {
			int state = loader.state;
			PendingResult result;
			if (state != 1 && state != 3) {
				LoadError error = new LoadError(2);
				result = new DoneResult<>(error);
			} else if (loader.started) {
				result = loader.future;
			} else {
				loader.state = 3;
				loader.started = true;
				loader.requestId = requestId;
				loader.timer.start();
				FutureResult future = loader.future;
				LoadCompletion completion = new LoadCompletion(loader);
				TaskExecutor executor = AdExecutors.direct;
				future.listeners.add(completion, executor);
				result = loader.future;
			}
			return result;
		}
	}

	@Override
	public JSONObject getJsonPayload() {
		return null;
	}

	@Override
	public void onTouch(MotionEvent touchEvent) {

	}


	@Override
	public AdapterResult createAdapter(AdapterRequest request) {
		AdapterRegistry factory = (AdapterRegistry) value;
		return factory.create(request);
	}

	@Override
	public JSONObject toJson() {
		return null;
	}

	/**
	 * Maps "media_type" 0 to 2 and 1 to 1; a missing key reads as -1 and, like any other value,
	 * maps to 3.
	 */
	public int getMediaType() {
		JSONObject json = (JSONObject) value;
		int mediaType = json.optInt("media_type", -1);
		if (mediaType != 0) {
			return mediaType != 1 ? 3 : 1;
		}
		return 2;
	}

	@Override
	public JSONObject describeView(View view) {
		throw null;
	}

	/**
	 * Iterating a CopyOnWriteArrayList walks a snapshot, so removing entries inside the loop is
	 * allowed, and every entry that holds this exact listener is marked released and removed.
	 */
	public void removeListener(EntryListener target) {
		for (ListenerEntry entry : (CopyOnWriteArrayList<ListenerEntry>) value) {
			if (entry.listener == target) {
				entry.released = true;
				((CopyOnWriteArrayList) value).remove(entry);
			}
		}
	}

	@Override
	public void writeToBundle(ExtrasTarget target) {
		Bundle bundle = (Bundle) value;
		target.putExtras(bundle);

	}



	/**
	 * Any Throwable from show is wrapped in AdapterException, then logged and rethrown as
	 * ShowException carrying the original cause.
	 */
	@Override
	public void showRewardedVideo(boolean immersive, Context context, ShowCallback callback) throws ShowException {
		AdapterHolder holder = (AdapterHolder) value;
		try {
			((RewardedAdapter) holder.adapter).setImmersiveMode(immersive);
			RewardedAdapter adapter = (RewardedAdapter) holder.adapter;
			Objects.requireNonNull(adapter);
			try {
				adapter.delegate.show();
				return;
			} catch (Throwable e) {
				throw new AdapterException(e);
			}
		} catch (AdapterException e) {
			AdLog.error("Cannot show rewarded video.", e);
			throw new ShowException(e.getCause());
		}
	}

	/**
	 * Only while the timeout-tracking flag is on, copies the response config's count and time into
	 * the tracker, each under its own lock.
	 */
	@Override
	public void updateTimeout(Object src) {
		LoadResult result = (LoadResult) src;
		Flag<Boolean> flag = Flags.TIMEOUT_TRACKING;
		if (FlagStore.instance.values.get(flag).booleanValue()) {
			TimeoutTracker tracker = ((TimeoutMonitor) value).tracker;
			int count = ((ResponseConfig) result.response.config).count;
			synchronized (tracker.countLock) {
				tracker.count = count;
			}
			TimeoutTracker tracker2 = ((TimeoutMonitor) value).tracker;
			long time = ((ResponseConfig) result.response.config).timeMillis;
			synchronized (tracker2.timeLock) {
				tracker2.timeMillis = time;
				return;
			}
		}
	}

	@Override
	public void applyTo(OptionsTarget target) {
		AdOptions options = (AdOptions) value;
		target.apply(options);
	}

	/**
	 * Walks descriptors, each made of a tag byte, a length byte and a body. Each body is skipped
	 * by setting the position to its end, which also realigns the reader after a parsed service
	 * list. Returns value's list unless a tag 134 descriptor appears, in which case the list from
	 * the last such descriptor is returned.
	 */
	public List<TrackFormat> parseCaptions(MediaPacket packet) {
		ByteReader reader = new ByteReader((byte[]) packet.data, 0, null);
		List list = (List) value;
		while (reader.bytesLeft() > 0) {
			int tag = reader.readUnsignedByte();
			int length = reader.readUnsignedByte();
			int end = reader.getPosition() + length;
			// Descriptor tag 134 lists the caption services.
			if (tag == 134) {
				List services = new ArrayList<>();
				list = services;
				// The service count is the low 5 bits, so a count byte of 0xE2 gives 2 services.
				int count = reader.readUnsignedByte() & 0x1F;

				for (int n = 0; n < count; n++) {
					String language = reader.readString(3, StandardCharsets.UTF_8);
					int flags = reader.readUnsignedByte();
					// A set high bit selects CEA-708 with the channel taken from the low 6 bits,
					// so flags 0x85 give channel 5; otherwise the service is CEA-608 on channel 1.
					boolean digital = ((flags & 0x80) != 0);
					int channel;
					String mimeType;
					if (digital) {
						channel = flags & 0x3F;
						mimeType = "application/cea-708";
					}
					else {
						mimeType = "application/cea-608";
						channel = 1;
					}
					// For CEA-708, the 0x40 bit of this byte picks initialization data {1} or {0},
					// and CEA-608 gets none. The byte after it is skipped.
					byte b = (byte) reader.readUnsignedByte();
					reader.skipBytes(1);
					List initializationData = digital
							? Collections.singletonList((b & 0x40) != 0 ? new byte[]{1} : new byte[]{0})
							: null;
					TrackFormatBuilder builder = new TrackFormatBuilder();
					builder.mimeType = mimeType;
					builder.language = language;
					builder.accessibilityChannel = channel;
					builder.initializationData = initializationData;
					services.add(new TrackFormat(builder));
				}
			}
			reader.setPosition(end);
		}
		return list;
	}


	/**
	 * Only when the timeout-tracking flag is on and the message fully matches ERROR_PATTERN,
	 * parses the first group as the tracker's count. A null message is matched as an empty string.
	 */
	@Override
	public void onError(Throwable error) {
		Flag<Boolean> flag = Flags.TIMEOUT_TRACKING;
		if (FlagStore.instance.values.get(flag).booleanValue()) {
			Matcher matcher = TimeoutMonitor.ERROR_PATTERN.matcher(Objects.toString(error.getMessage(), ""));
			if (matcher.matches()) {

				String group = matcher.group(1);
				TimeoutTracker tracker = ((TimeoutMonitor) value).tracker;
				int count = Integer.parseInt(group);
				synchronized (tracker.countLock) {
					tracker.count = count;
					return;
				}
			}
		}
	}

	/**
	 * Records "_videoMediaView" through the tracker's delegate while holding the tracker's lock,
	 * and does nothing when the controller has no tracker.
	 */
	@Override
	public void notifyVideoMediaView() {
		VideoTracker tracker = ((VideoController) value).tracker;
		if (tracker != null) {
			synchronized (tracker) {
				tracker.delegate.record("_videoMediaView");
			}
		}
	}

}
