/*
 * Binds the browser screen's views to a MainViewModel's LiveData and to web client objects, using
 * the data-binding dirty-flag scheme. Setters and LiveData change callbacks set bits in dirtyFlags
 * and call requestRebind. executeBindings then takes and clears the flags under the instance lock
 * and updates only the views whose mask bits are set. Bits 0x1 to 0x10 track the progress, url,
 * hint, secondary progress and refresh-enabled LiveData, and 0x20, 0x40 and 0x80 track the web
 * view client, chrome client and view model. 0x100 forces a full pass.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrerel.webeditor.R;
import com.galrerel.webeditor.view.AddressField;
import com.galrerel.webeditor.view.MainWebView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import kotlin.jvm.internal.Intrinsics;

public class BrowserBinding extends ActivityMainBinding implements RefreshCallback.Listener, ClickCallback.Listener {
	/**
	 * Gives the app bar layout and toolbar fixed slots 6 and 7 in the eight-slot array that
	 * mapBindings returns, where the private constructor reads them.
	 */
	public static final SparseIntArray VIEW_ID_MAP = new SparseIntArray();
	static {
		VIEW_ID_MAP.put(R.id.appBarLayout, 6);
		VIEW_ID_MAP.put(R.id.toolbar, 7);
	}

	public final SwipeRefreshLayout.OnRefreshListener refreshListener;
	public final View.OnClickListener clickListener;
	public final AppCompatImageButton secureButton;
	/**
	 * Starts with every bit set, but the constructor overwrites it with 0x100 before the first
	 * rebind.
	 */
	public long dirtyFlags = -1L;

	public BrowserBinding(DataBindingComponent component, View root) {
		this(component, root, mapBindings(component, root, 8, null, VIEW_ID_MAP));
	}

	private BrowserBinding(DataBindingComponent component, View root, Object[] bindings) {
		// The 5 passed to ViewDataBinding is the number of LiveData observer slots, which matches
		// registration ids 0 to 4 in executeBindings and onFieldChange.
		super(component, root, 5, (AddressField) bindings[2], (AppBarLayout) bindings[6], (ProgressBar) bindings[3],
				(SwipeRefreshLayout) bindings[4], (MaterialToolbar) bindings[7], (MainWebView) bindings[5]);
		this.addressField.setTag(null);
		((CoordinatorLayout) bindings[0]).setTag(null);
		this.secureButton = (AppCompatImageButton) bindings[1];
		secureButton.setTag(null);
		this.progressBar.setTag(null);
		this.swipeRefresh.setTag(null);
		this.webView.setTag(null);
		root.setTag(R.id.dataBinding, this);
		// The numbers 2 and 1 are the source ids that these callbacks pass back to onRefresh and
		// loadHomePage.
		refreshListener = new RefreshCallback(this, 2);
		clickListener = new ClickCallback(this, 1);
		synchronized (this) {
			// 0x100 makes the first executeBindings run every branch, including the one-time
			// listener wiring.
			dirtyFlags = 256;
		}
		requestRebind();
	}

	/**
	 * Loads the "homePage" preference, or the built-in default URL when it is unset; nothing
	 * happens if the web view is absent.
	 */
	@Override
	public final void loadHomePage(int sourceId, View view) {
		if (webView != null) {
			SharedPreferences preferences = AppPrefs.preferences;
			String homePage = preferences.getString("homePage", "https://webeditor.example/home/index.html");
			Intrinsics.checkNotNull(homePage);
			webView.loadUrl(homePage);
		}
	}

	@Override
	public final void onRefresh(int sourceId) {
		if (webView != null) {
			webView.reload();
		}
	}

	/**
	 * Marks everything for rebinding with the same 0x100 bit that the constructor uses.
	 */
	@Override
	public void invalidateAll() {
		synchronized (this) {
			dirtyFlags = 256;
		}
		requestRebind();
	}

	@Override
	public void executeBindings() {
		long dirty;
		// The flags are copied and cleared under the lock, so changes that arrive during this pass
		// set fresh bits and trigger another pass instead of being lost.
		synchronized (this) {
			dirty = dirtyFlags;
			dirtyFlags = 0;
		}
		WebViewClient viewClient = webViewClient;
		WebChromeClient chromeClient = webChromeClient;
		MainViewModel model = viewModel;
		String homePage;
		// The home page is read only when the url branch will run, because that branch needs it to
		// decide whether the current url is the home page.
		if ((dirty & 0x182L) != 0L) {
			SharedPreferences preferences = AppPrefs.preferences;
			homePage = preferences.getString("homePage", "https://webeditor.example/home/index.html");
			Intrinsics.checkNotNull(homePage);
		} else {
			homePage = null;
		}
		int progress;
		boolean loadProgressNotZero;
		int homeButtonVisibility;
		String hint;
		LiveData progressLiveData;
		int secondaryProgress;
		boolean refreshing;
		Drawable drawableBegin;
		Integer secondaryProgressValue;
		// 0x19F covers the five LiveData bits, the view model bit and the full-pass bit; when none
		// is set, every model-derived value keeps its default.
		if ((dirty & 0x19FL) != 0L) {
			long progressDirty = dirty & 0x189L;
			if (progressDirty != 0L) {
				LiveData loadProgress = null;
				if (model != null) {
					loadProgress = model.progress;
				}
				// Registering under id 0 observes this LiveData, so its changes arrive in
				// onFieldChange with localFieldId 0.
				updateLiveDataRegistration(0, loadProgress);
				// safeUnbox turns a missing value into 0, so a null model or an empty LiveData
				// leaves progress at 0 and does not show it.
				progress = ViewDataBinding.safeUnbox(loadProgress != null ? (Integer) loadProgress.getValue() : null);
				loadProgressNotZero = progress > 0;
				if (progressDirty != 0L) {
					// This higher bit and the ones set below only record which branch was taken,
					// for the visibility logic after this block.
					dirty |= loadProgressNotZero ? 0x400L : 0x200L;
				}
			} else {
				progress = 0;
				loadProgressNotZero = false;
			}
			long urlDirty = dirty & 0x182L;
			if (urlDirty != 0L) {
				LiveData urlLiveData = null;
				if (model != null) {
					urlLiveData = model.url;
				}
				updateLiveDataRegistration(1, urlLiveData);
				String url = null;
				if (urlLiveData != null) {
					url = (String) urlLiveData.getValue();
				}
				boolean urlIsHome;
				boolean urlIsHttps;
				// A url that starts with the saved home page hides the button that loads the home
				// page, and any other url shows it. A null url counts as neither home nor https,
				// so it shows the button and gets the ic_unsecure icon.
				if (url != null) {
					urlIsHome = url.startsWith(homePage);
					urlIsHttps = url.startsWith("https:");
				} else {
					urlIsHome = false;
					urlIsHttps = false;
				}
				if (urlDirty != 0L) {
					dirty |= urlIsHome ? 0x10000L : 0x8000L;
				}
				if ((dirty & 0x182L) != 0L) {
					dirty |= urlIsHttps ? 0x4000L : 0x2000L;
				}
				homeButtonVisibility = urlIsHome ? View.GONE : View.VISIBLE;
				Context context;
				int iconId;
				if (urlIsHttps) {
					context = addressField.getContext();
					iconId = R.drawable.ic_secure;
				} else {
					context = addressField.getContext();
					iconId = R.drawable.ic_unsecure;
				}
				drawableBegin = AppCompatResources.getDrawable(context, iconId);
			} else {
				homeButtonVisibility = 0;
				drawableBegin = null;
			}
			if ((dirty & 0x184L) != 0L) {
				LiveData hintLiveData = null;
				if (model != null) {
					hintLiveData = model.hint;
				}
				updateLiveDataRegistration(2, hintLiveData);
				if (hintLiveData != null) {
					hint = (String) hintLiveData.getValue();
				} else {
					hint = null;
				}
			} else {
				hint = null;
			}
			if ((dirty & 0x188L) != 0L) {
				if (model != null) {
					progressLiveData = model.secondaryProgress;
				} else {
					progressLiveData = null;
				}
				updateLiveDataRegistration(3, progressLiveData);
				if (progressLiveData != null) {
					secondaryProgressValue = (Integer) progressLiveData.getValue();
				} else {
					secondaryProgressValue = null;
				}
				secondaryProgress = ViewDataBinding.safeUnbox(secondaryProgressValue);
			} else {
				secondaryProgressValue = null;
				secondaryProgress = 0;
				progressLiveData = null;
			}
			if ((dirty & 0x190L) != 0L) {
				LiveData liveData = null;
				if (model != null) {
					liveData = model.refreshEnabled;
				}
				updateLiveDataRegistration(4, liveData);
				Boolean enabled = null;
				if (liveData != null) {
					enabled = (Boolean) liveData.getValue();
				}
				refreshing = enabled == null ? false : enabled.booleanValue();
			} else {
				refreshing = false;
			}
		} else {
			refreshing = false;
			drawableBegin = null;
			secondaryProgress = 0;
			homeButtonVisibility = 0;
			progressLiveData = null;
			secondaryProgressValue = null;
			progress = 0;
			loadProgressNotZero = false;
			hint = null;
		}
		// Visibility rule: the bar shows when 0 < progress < 100, and otherwise when 0 < secondary
		// progress < 100. For example, progress 100 with secondary 40 shows it, while 0 and 0 hide
		// it.
		boolean showProgress = (dirty & 0x400L) != 0L && progress < 100;
		long progressDirty = dirty & 0x189L;
		if (progressDirty != 0L) {
			if (!loadProgressNotZero) {
				showProgress = false;
			}
			if (progressDirty != 0L) {
				dirty |= showProgress ? 0x1000L : 0x800L;
			}
		} else {
			showProgress = false;
		}
		long secondaryDirty = dirty & 0x800L;
		boolean secondaryProgressNotZero;
		// Bit 0x800 means the main progress alone does not show the bar. The secondary value is
		// fetched again here because, when only the main progress changed, the earlier secondary
		// branch was skipped and left it null.
		if (secondaryDirty != 0L) {
			if (model != null) {
				progressLiveData = model.secondaryProgress;
			}
			updateLiveDataRegistration(3, progressLiveData);
			secondaryProgress = ViewDataBinding.safeUnbox(
					progressLiveData != null ? (Integer) progressLiveData.getValue() : secondaryProgressValue);
			secondaryProgressNotZero = secondaryProgress > 0;
			if (secondaryDirty != 0L) {
				dirty |= secondaryProgressNotZero ? 0x40000L : 0x20000L;
			}
		} else {
			secondaryProgressNotZero = false;
		}
		boolean showSecondaryProgress = (dirty & 0x40000L) != 0L && secondaryProgress < 100;
		if ((dirty & 0x800L) == 0L || !secondaryProgressNotZero) {
			showSecondaryProgress = false;
		}
		long visibilityDirty = dirty & 0x189L;
		int progressVisibility;
		if (visibilityDirty != 0L) {
			// showSecondaryProgress becomes the final visibility, and a visible main progress
			// forces it to true.
			if (showProgress) {
				showSecondaryProgress = true;
			}
			if (visibilityDirty != 0L) {
				dirty |= showSecondaryProgress ? 0x100000L : 0x80000L;
			}
			progressVisibility = showSecondaryProgress ? View.VISIBLE : View.GONE;
		} else {
			progressVisibility = 0;
		}
		if ((dirty & 0x182L) != 0L) {
			TextView field = addressField;
			if (drawableBegin != null) {
				// setCompoundDrawablesRelative uses the drawable's current bounds, so they are set
				// to its intrinsic size first; otherwise the icon would not be drawn at its own
				// size.
				drawableBegin.setBounds(0, 0, drawableBegin.getIntrinsicWidth(), drawableBegin.getIntrinsicHeight());
			}
			// The top, end and bottom drawables already on the field are kept, and only the start
			// one is replaced.
			Drawable[] drawablesRelative = field.getCompoundDrawablesRelative();
			field.setCompoundDrawablesRelative(drawableBegin, drawablesRelative[1], drawablesRelative[2],
					drawablesRelative[3]);
			secureButton.setVisibility(homeButtonVisibility);
		}
		if ((dirty & 0x184L) != 0L) {
			addressField.setHint(hint);
		}
		// Listeners are attached on the first pass only. The root view's context must implement every
		// interface cast below, or the cast throws.
		if ((dirty & 0x100L) != 0L) {
			addressField.setOnEditorActionListener((TextView.OnEditorActionListener) getRoot().getContext());
			addressField.setOnFocusChangeListener((View.OnFocusChangeListener) getRoot().getContext());
			secureButton.setOnClickListener(clickListener);
			swipeRefresh.setOnRefreshListener(refreshListener);
			webView.setDownloadListener((DownloadListener) getRoot().getContext());
			webView.setOnTouchListener((View.OnTouchListener) getRoot().getContext());
		}
		if ((dirty & 0x181L) != 0L) {
			progressBar.setProgress(progress);
		}
		if ((dirty & 0x188L) != 0L) {
			progressBar.setSecondaryProgress(secondaryProgress);
		}
		if ((dirty & 0x189L) != 0L) {
			progressBar.setVisibility(progressVisibility);
		}
		if ((dirty & 0x190L) != 0L) {
			swipeRefresh.setEnabled(refreshing);
		}
		// The web clients are passed on only when their setter ran or on a full pass.
		if ((dirty & 0x140L) != 0L) {
			webView.setWebChromeClient(chromeClient);
		}
		if ((dirty & 0x120L) != 0L) {
			webView.setWebViewClient(viewClient);
		}
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			return dirtyFlags != 0;
		}
	}

	/**
	 * Routes a LiveData change to the bit for its registration id: id n sets bit 1 << n, so id 2,
	 * the hint, sets 0x4. Only fieldId 0, which data binding uses for a whole-object change, marks
	 * a bit, and a true result tells the caller to schedule a rebind.
	 */
	@Override
	public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0:
				if (onFieldChange0((LiveData) object, fieldId)) {
					return true;
				}
				return false;
			case 1:
				if (onFieldChange1((LiveData) object, fieldId)) {
					return true;
				}
				return false;
			case 2:
				if (onFieldChange2((LiveData) object, fieldId)) {
					return true;
				}
				return false;
			case 3:
				if (onFieldChange3((LiveData) object, fieldId)) {
					return true;
				}
				return false;
			case 4:
				if (onFieldChange4((LiveData) object, fieldId)) {
					return true;
				}
				return false;
		}
		return false;
	}

	private boolean onFieldChange0(LiveData object, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	private boolean onFieldChange1(LiveData object, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 0x2L;
			}
			return true;
		}
		return false;
	}

	private boolean onFieldChange2(LiveData object, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 0x4L;
			}
			return true;
		}
		return false;
	}

	private boolean onFieldChange3(LiveData object, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 0x8L;
			}
			return true;
		}
		return false;
	}

	private boolean onFieldChange4(LiveData object, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 0x10L;
			}
			return true;
		}
		return false;
	}

	/**
	 * Each setter stores its value, sets its own dirty bit, reports the change under its property
	 * id and schedules a rebind. Setting the view model (0x80) recomputes every model-derived
	 * view.
	 */
	@Override
	public void setWebChromeClient(WebChromeClient client) {
		webChromeClient = client;
		synchronized (this) {
			dirtyFlags |= 0x40L;
		}
		notifyPropertyChanged(1);

		requestRebind();
	}

	@Override
	public void setViewModel(MainViewModel model) {
		viewModel = model;
		synchronized (this) {
			dirtyFlags |= 0x80L;
		}
		notifyPropertyChanged(2);

		requestRebind();
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		webViewClient = client;
		synchronized (this) {
			dirtyFlags |= 0x20L;
		}
		notifyPropertyChanged(3);

		requestRebind();
	}
}
