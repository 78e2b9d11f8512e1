/*
 * Drives MainActivity under Robolectric as the page and host would. Setup loads a
 * StandInBillingService with two products, registers it for the billing bind intent, starts the
 * activity and takes its _billing bridge; tests call bridge methods, idle the main looper and read
 * the page's answer from the WebView's last loaded javascript: URL. Dialogs are checked by message
 * and confirmed in the order each flow shows them.
 */
package jp.co.quadano.nihongonouryokukenteishiken2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Menu;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.widget.PopupMenu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StandInBillingService;

import java.io.InputStream;
import java.util.Scanner;

import jp.co.quadano.threeanet.mastertangon1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Loaded at start; the pause test compares against it to show that nothing else was loaded.
	 */
	private static final String TOP_PAGE = "file:///android_asset/www/top.html";

	/**
	 * JUnit builds a new test instance per test, so products and owned purchases never carry over
	 * between tests.
	 */
	private final StandInBillingService billing = new StandInBillingService();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webView;
	private BillingBridge page;

	@Before
	public void startApp() throws Exception {
		// The newline in unit1's description lets the product list test show that the answer drops
		// it.
		billing.addProduct("unit1", "単元1", "¥120", "最初の\n単元");
		billing.addProduct("unit2", "単元2", "¥240", "次の単元");
		// Reports every media source as 500 ms long with no preparation delay, so prepare and
		// start succeed on the shadow player for any bundled sound.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
		start(billing);
	}

	/** The host's part: the billing service answers the bind intent, then the activity starts. */
	private void start(IInAppBillingService.Stub service) {
		// Must be registered before setup, because the activity binds while starting and
		// Robolectric hands it the service registered for this exact intent.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.android.vending", "InAppBillingService"), service);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Runs posted work, including the service connection callback, so billingService is set
		// before tests use it.
		shadowOf(Looper.getMainLooper()).idle();
		webView = activity.findViewById(R.id.webView);
		page = (BillingBridge) shadowOf(webView).getJavascriptInterface("_billing");
	}

	/**
	 * The bridge posts its call, so the looper must be idled before the loadUrl of
	 * javascript:window.onMessageReceive(callbackId, isError, data) becomes the last URL; the
	 * error tests show isError is true on failure.
	 */
	private String lastAnswer() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView).getLastLoadedUrl();
	}

	/**
	 * Idling first lets posted work show its dialog; clicking OK is what moves a multi-dialog flow
	 * on to its next step.
	 */
	private void clickLatestDialog(String expectedMessage) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(expectedMessage, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void startShowsTheTopPageWithBothBridgesAndBindsBilling() throws Exception {
		assertFalse(activity.getActionBar().isShowing());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(webView.getSettings().getDomStorageEnabled());
		assertEquals(TOP_PAGE, shadowOf(webView).getLastLoadedUrl());
		try (InputStream top = activity.getAssets().open("www/top.html")) {
			assertTrue(new Scanner(top, "UTF-8").useDelimiter("\\A").next().contains("window.onMessageReceive"));
		}
		assertNotNull(page);
		assertTrue(shadowOf(webView).getJavascriptInterface("_androidMediaPlayer") instanceof MediaPlayerBridge);
		assertSame(billing, activity.billingService);
	}

	@Test
	public void pageAlertsAreConfirmedAtOnce() {
		final boolean[] confirmed = {false};
		JsResult alert = new JsResult(result -> confirmed[0] = result.getResult());
		shadowOf(webView).getWebChromeClient().onJsAlert(webView, TOP_PAGE, "!", alert);
		assertTrue(confirmed[0]);
	}

	@Test
	public void optionsMenuHandlesSettings() {
		Menu menu = new PopupMenu(activity, webView).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
	}

	@Test
	public void closingUnbindsBilling() {
		controller.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(activity.billingConnection));
	}

	@Test
	public void outsideLinksOpenOutsideAndBundledPagesStay() throws Exception {
		WebViewClient client = shadowOf(webView).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/page"));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.com/page", opened.getDataString());
		assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/www/top.html"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A remote request loads normally (null) but is also sent to the browser, and the WebView
		// switches to the bundled player page, whose asset is opened below.
		assertNull(client.shouldInterceptRequest(webView, "http://example.com/image.png"));
		assertEquals("http://example.com/image.png", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("file:///android_asset/www/player.html", shadowOf(webView).getLastLoadedUrl());
		activity.getAssets().open("www/player.html").close();
	}

	@Test
	public void billingCheck() {
		page.checkBillingSupported("c1");
		// Arguments false, true: no error, and billing is supported for inapp.
		assertEquals("javascript:window.onMessageReceive('c1', false, true)", lastAnswer());
	}

	@Test
	public void productListDropsNewlinesAndNeedsTheNetwork() {
		page.querySkuDetails("[\"unit1\",\"unit2\"]", "c2");
		// Each product becomes an object with name taken from the title; the newline is gone from
		// unit1's description.
		assertEquals("javascript:window.onMessageReceive('c2', false, ["
				+ "{productId: \"unit1\",name: \"単元1\",price: \"¥120\",description: \"最初の単元\"},"
				+ "{productId: \"unit2\",name: \"単元2\",price: \"¥240\",description: \"次の単元\"}])", lastAnswer());

		// With no active network the query ends in a connection dialog.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		page.querySkuDetails("[\"unit1\"]", "c3");
		clickLatestDialog("接続が切れています\r\n接続を確認してください");
	}

	@Test
	public void purchaseIsConfirmedThenFailsUnpaid() {
		// The stub answers user canceled for a product it sells, so after the confirm dialog with
		// name and price the flow fails, answering isError true with an empty string.
		page.purchaseItem("unit1", 1001, "c4");
		clickLatestDialog("単元1を¥120購入しますか");
		clickLatestDialog("購入が失敗しました");
		assertEquals("javascript:window.onMessageReceive('c4', true, '')", lastAnswer());
	}

	@Test
	public void ownedPurchaseIsRefusedUnderThePlaceholderKey() {
		// An owned product turns the buy into an offer to re-get it free; confirming still ends in
		// the failure dialog and error answer.
		billing.addOwnedPurchase("unit2", "{\"productId\":\"unit2\"}", "c2lnbmF0dXJl");
		page.purchaseItem("unit2", 1001, "c5");
		clickLatestDialog("単元2を¥240購入しますか");
		clickLatestDialog("このアイテムは購入済みです。\r\n無料で再入手しますか？");
		clickLatestDialog("購入が失敗しました");
		assertEquals("javascript:window.onMessageReceive('c5', true, '')", lastAnswer());
	}

	@Test
	public void restoreReportsOnlyVerifiedPurchases() {
		billing.addOwnedPurchase("unit2", "{\"productId\":\"unit2\"}", "c2lnbmF0dXJl");
		page.restorePurchases("c6");
		// The one owned purchase is left out, so the answer is an empty JSON array string, and the
		// done dialog follows the answer.
		assertEquals("javascript:window.onMessageReceive('c6', false, '[]')", lastAnswer());
		clickLatestDialog("購入済みのコンテンツを復元しました。");
	}

	@Test
	public void storePageOpensThisAppsDetails() {
		page.openStorePage();
		lastAnswer();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), opened.getDataString());
	}

	@Test
	public void billingFailuresAnswerWithErrors() {
		// Three calls throw RemoteException and getPurchases answers a non-zero RESPONSE_CODE, so
		// each bridge call takes its error path.
		start(new IInAppBillingService.Stub() {
			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
				throw new RemoteException();
			}

			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException {
				throw new RemoteException();
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) throws RemoteException {
				throw new RemoteException();
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
				Bundle error = new Bundle();
				error.putInt("RESPONSE_CODE", 6);
				return error;
			}
		});
		page.checkBillingSupported("c7");
		// Arguments true, false: an error, and billing reported unsupported.
		assertEquals("javascript:window.onMessageReceive('c7', true, false)", lastAnswer());
		page.querySkuDetails("[\"unit1\"]", "c8");
		// Both list failures answer with the same error text the dialog then shows.
		assertEquals("javascript:window.onMessageReceive('c8', true, 'リストの取得に失敗しました')", lastAnswer());
		clickLatestDialog("リストの取得に失敗しました");
		page.restorePurchases("c9");
		assertEquals("javascript:window.onMessageReceive('c9', true, 'リストの取得に失敗しました')", lastAnswer());
		clickLatestDialog("リストの取得に失敗しました");
	}

	@Test
	public void playsAndStopsABundledSound() {
		MediaPlayerBridge player = (MediaPlayerBridge) shadowOf(webView).getJavascriptInterface("_androidMediaPlayer");
		player.play("sound/tone.wav");
		assertTrue(player.isPlaying());
		player.stop();
		assertFalse(player.isPlaying());
	}

	@Test
	public void pausingDuringATrackStopsItAndGoesToTheNext() {
		MediaPlayerBridge player = (MediaPlayerBridge) shadowOf(webView).getJavascriptInterface("_androidMediaPlayer");
		player.play("sound/tone.wav");
		// Pausing while a sound plays stops it and has the page click its #next element.
		controller.pause();
		assertFalse(player.isPlaying());
		assertEquals("javascript:$('#next').trigger('click');", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void pausingWhileNothingPlaysClicksNothing() {
		controller.pause();
		// With nothing playing, pause loads no script, so the top page stays the last URL.
		assertEquals(TOP_PAGE, shadowOf(webView).getLastLoadedUrl());
	}
}
