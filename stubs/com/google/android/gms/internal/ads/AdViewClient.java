// Stand-in for the ad SDK's internal banner client: it holds the banner's manager once an ad is requested.
package com.google.android.gms.internal.ads;

import unnamed.AdManager;

public final class AdViewClient {
    public AdManager adManager;
}
