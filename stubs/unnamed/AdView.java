// Stand-in for the ad SDK's banner: an empty view; a request gives it a client and manager, with no network.
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.internal.ads.g0;

public final class AdView extends FrameLayout {
    public g0 i = new g0();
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

    public void a(AdRequest request) {
        i.i = new AdManager();
    }
}
