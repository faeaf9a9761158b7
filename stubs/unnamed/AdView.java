// Stand-in for the ad SDK's banner: an empty view; a request gives it a client and manager, with no network.
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.internal.ads.AdViewClient;

public final class AdView extends FrameLayout {
    public AdViewClient client = new AdViewClient();
    public AdSize adSize;
    public String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // Unset size or unit id passes here; the SDK's loadAd throws IllegalStateException
        // instead.
        client.adManager = new AdManager();
    }
}
