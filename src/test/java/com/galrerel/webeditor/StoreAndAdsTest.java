/*
 * Covers MainActivity's update, review, billing and ad paths. GsonRequest parses update JSON, and
 * ResponseHandler offers a dialog only for a newer version code. The review flow launches only
 * after a successful request. A purchase or an owned subscription sets the static
 * AppState.vipActive flag. Page starts show an ad at most once a minute and never to VIP users. Ad
 * blocking is set up once and shared between screens. Because vipActive is static, notVip clears
 * it after every test so VIP status never leaks into the next one.
 */
package com.galrerel.webeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.*;
import com.android.volley.*;
import com.galrerel.webeditor.activity.MainActivity;
import com.galrerel.webeditor.model.AppUpdate;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.*;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.lang.reflect.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class StoreAndAdsTest {
    /**
     * Purchase JSON for the subscription in the purchased, unacknowledged state, which the billing
     * library's Purchase constructor parses.
     */
    private static final String VIP = "{\"productId\":\"vip_subs\",\"purchaseToken\":\"token\",\"purchaseState\":0,\"acknowledged\":false}";

    @After
    public void notVip() {
        AppState.vipActive = false;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void updateCheckOffersOnlyANewerVersion() throws Exception {
        MainActivity main = AppHost.start(MainActivity.class, null).get();
        String json = "{\"versionCode\":405,\"versionName\":\"4.0.5\",\"releaseNotes\":\"Faster\",\"downloadUrl\":\"https://dl.example/a\",\"isForced\":true}";
        // The URL is never fetched; the request exists only so its response parser can be called.
        GsonRequest<AppUpdate> request = new GsonRequest<>("=", AppUpdate.class, update -> { });
        // parseNetworkResponse is protected in Volley's Request, so reflection reaches it to parse
        // raw bytes without a network.
        Method parse = GsonRequest.class.getDeclaredMethod("parseNetworkResponse", NetworkResponse.class);
        parse.setAccessible(true);
        AppUpdate update = ((Response<AppUpdate>) parse.invoke(request, new NetworkResponse(json.getBytes(StandardCharsets.UTF_8)))).result;
        // AppUpdate is compared by value, so every JSON field, including isForced, must map to its
        // constructor argument.
        assertEquals(new AppUpdate(405, "4.0.5", "Faster", "https://dl.example/a", true), update);

        // Neither 403 nor 404 counts as newer, so no dialog appears. The parsed 405 below does get
        // one.
        for (int version : new int[] {403, 404}) {
            // The second argument picks the kind of response handled: 1 for an update offer here,
            // 0 for a plain message further down.
            new ResponseHandler<AppUpdate>(main, 1).onResponse(new AppUpdate(version, "old", "", "", false));
            assertNull(ShadowDialog.getLatestDialog());
        }
        new ResponseHandler<AppUpdate>(main, 1).onResponse(update);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // A forced update blocks cancelling the dialog and also hides its negative button.
        assertFalse("a forced update can't be dismissed", shadowOf(offer).isCancelable());
        assertFalse(offer.getButton(Dialog.BUTTON_NEGATIVE).isShown());

        // Kind 0 shows the received string itself as the dialog's message.
        new ResponseHandler<String>(main, 0).onResponse("New: themes");
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("New: themes", text.getText().toString());
    }

    @Test
    public void reviewLaunchesOnlyWhenTheRequestSucceeds() {
        MainActivity main = AppHost.start(MainActivity.class, null).get();
        List<Object> launched = new ArrayList<>();
        // A dynamic proxy stands in for ReviewManager and records the second argument of any call.
        // For launchReviewFlow that argument is the ReviewInfo.
        ReviewManager manager = (ReviewManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ReviewManager.class},
                (proxy, method, args) -> { launched.add(args[1]); return null; });
        // FakeReviewManager supplies a real ReviewInfo without contacting a store.
        ReviewInfo info = new FakeReviewManager(main).requestReviewFlow().getResult();
        // A failed request task must launch nothing.
        new ReviewFlowListener(manager, main).onComplete(Tasks.forException(new Exception("no store")));
        assertTrue(launched.isEmpty());
        new ReviewFlowListener(manager, main).onComplete(Tasks.forResult(info));
        assertEquals(Collections.singletonList(info), launched);
    }

    @Test
    public void purchaseAndOwnedSubscriptionMakeTheUserVip() throws Exception {
        MainActivity main = AppHost.start(MainActivity.class, null).get();
        assertFalse("billing answers unpaid here", shadowOf(main).getOptionsMenu().findItem(R.id.vip).isVisible());
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // An OK result containing the subscription purchase turns VIP on and confirms it with a
        // toast.
        main.onPurchasesUpdated(ok, new ArrayList<>(Collections.singletonList(new Purchase(VIP, "sig"))));
        assertTrue(AppState.vipActive);
        assertEquals("VIP activated", ShadowToast.getTextOfLatestToast());

        // Cleared again to show that querying owned purchases sets VIP on its own, without a new
        // purchase.
        AppState.vipActive = false;
        new PurchasesListener(main).onQueryPurchasesResponse(ok, new ArrayList<>(Collections.singletonList(new Purchase(VIP, "sig"))));
        assertTrue(AppState.vipActive);
    }

    @Test
    public void pageStartShowsAnAdAtMostOnceAMinuteAndNeverToVip() {
        MainActivity main = AppHost.start(MainActivity.class, null).get();
        WebView view = main.getBinding().webView;
        // Thirty seconds ago is inside the one-minute window, so this page start must leave the
        // timestamp unchanged.
        long old = System.currentTimeMillis() - 30_000;
        main.lastAdShownMillis = old;
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://example.com/", null);
        // Idling runs anything the page start posted to the main looper before the timestamp is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("shown less than a minute ago", old, main.lastAdShownMillis);
        // Ninety seconds ago is outside the window, but VIP status alone must still suppress the
        // ad.
        main.lastAdShownMillis = old - 60_000;
        AppState.vipActive = true;
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://example.com/", null);
        ShadowLooper.idleMainLooper();
        assertEquals(old - 60_000, main.lastAdShownMillis);
        // With the window passed and VIP off, the ad is shown and the timestamp moves to the
        // current time.
        AppState.vipActive = false;
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://example.com/", null);
        ShadowLooper.idleMainLooper();
        assertTrue(main.lastAdShownMillis > old);
        // The page start also publishes its URL as the view model's address.
        assertEquals("https://example.com/", main.getBinding().getViewModel().getAddress().getValue());
    }

    @Test
    public void adBlockingIsSetUpOnceAndItsEngineReachesTheWebView() {
        // The controller is kept so the first screen can be destroyed later in the test.
        org.robolectric.android.controller.ActivityController<MainActivity> started = AppHost.start(MainActivity.class, null);
        MainActivity first = started.get();
        assertTrue(AdblockHelper.get().isInit());
        assertNotNull("the engine is created when there is none yet", AdblockHelper.get().getProvider().getEngine());
        assertEquals(AdblockHelper.get().getProvider(), first.getBinding().webView.getProvider());
        // A second screen reuses the existing provider instead of creating its own.
        MainActivity second = AppHost.start(MainActivity.class, null).get();
        assertEquals(AdblockHelper.get().getProvider(), second.getBinding().webView.getProvider());
        // Destroying one screen must not release the engine while another screen still holds the
        // provider.
        started.destroy();
        assertNotNull("the second screen keeps the engine", AdblockHelper.get().getProvider().getEngine());
    }
}
