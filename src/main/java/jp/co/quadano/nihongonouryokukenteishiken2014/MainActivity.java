/*
 * Hosts a fullscreen WebView that runs bundled HTML pages, and connects that page's JavaScript to
 * media playback and in-app billing through two Java objects registered as JavaScript interfaces.
 * onCreate binds the billing service, and billingConnection stores the binder in billingService,
 * which the billing methods assume is set. Each billing method checks the network, queries the
 * service and reports back by calling window.onMessageReceive(callbackId, isError, payload) in the
 * page. A purchase runs in steps: purchaseItem shows a confirm dialog and stores the pending
 * request code, callback id and sku, then launches the buy intent. onActivityResult matches the
 * request code and reports the verified outcome.
 */
package jp.co.quadano.nihongonouryokukenteishiken2014;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.android.vending.billing.IInAppBillingService;

import jp.co.quadano.nihongonouryokukenteishiken2014.billing.Purchase;
import jp.co.quadano.nihongonouryokukenteishiken2014.billing.Security;
import jp.co.quadano.nihongonouryokukenteishiken2014.billing.SkuDetails;
import jp.co.quadano.threeanet.mastertangon1.R;

import org.json.JSONException;

public class MainActivity extends Activity {
	private WebView webView;
	private MediaPlayerBridge mediaBridge;
	private BillingBridge billingBridge;

	/**
	 * Created when the activity is constructed, so it posts to the thread that built the activity;
	 * getHandler hands it to other classes.
	 */
	private Handler mainHandler = new Handler();
	protected Handler getHandler() {
		return this.mainHandler;
	}
    
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; every billing call
     * below dereferences it directly.
     */
    IInAppBillingService billingService;
	
	/**
	 * Key passed to every Security.verifyPurchase call, so restore, purchase and ownership checks
	 * all depend on it.
	 */
	private String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	ServiceConnection billingConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}
	};
	
	private AlertDialog.Builder createMessageDialog(String title, String message) { //AlertDialogのbuilderを生成
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);

		return builder;
	}
	
	/**
	 * Asks the billing service (API version 3, type "inapp") for details of the given sku ids and
	 * returns the DETAILS_LIST strings, one JSON entry per sku it knows; Bundle.getStringArrayList
	 * yields null if that key is absent.
	 */
	private ArrayList<String> getSkuDetails(ArrayList<String> skuIds) throws RemoteException {
        ArrayList<String> detailsList = new ArrayList<String>();

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuIds);
        Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(),"inapp", querySkus);

        detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
        
        return detailsList;
	}
	
	
	/**
	 * Returns false when there is no active network (getActiveNetworkInfo gives null), otherwise
	 * whether that network reports itself connected.
	 */
	private static boolean isNetworkAvailable(Context context)
	{
		boolean result = false;
		
		ConnectivityManager connectivityManager =
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if( info != null ) {
			result = info.isConnected();
		}
		return result;
	}
	
	private AlertDialog.Builder createNetworkErrorDialog() { //AlertDialogのbuilderを生成
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("ネットワーク");
		builder.setMessage("接続が切れています\r\n接続を確認してください");
		builder.setPositiveButton("OK", null);

		return builder;
	}
	
	private AlertDialog.Builder createPurchaseSuccessDialog() { //AlertDialogのbuilderを生成
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("コンテンツの購入");
		builder.setMessage("完了しました。");
		builder.setPositiveButton("OK", null);

		return builder;
	}
	
	/**
	 * Reads RESPONSE_CODE whether it was stored as Integer or Long; a missing key counts as 0
	 * (OK), e.g. a Long 7 becomes int 7, and any other type throws.
	 */
	public int getResponseCode(Bundle bundle) {
	    Object code = bundle.get("RESPONSE_CODE");
	    if (code == null) {
	        return 0;
	    } else if (code instanceof Integer) {
	        return ((Integer)code).intValue();
	    } else if (code instanceof Long) {
	        return (int) ((Long)code).longValue();
	    } else {
	        throw new RuntimeException("Unexpected type for bundle response code: "
	                + code.getClass().getName());
	    }
	}

	/**
	 * Reports purchases the service returns for this package back to the page; only entries
	 * accepted by Security.verifyPurchase are included, and errors end with an error callback plus
	 * a dialog.
	 */
	public void restorePurchases(final String callbackId) { //購入済みのアイテムを復元する
		if( isNetworkAvailable(this) == false ) {
			createNetworkErrorDialog().show(); //ネットワークエラーダイアログを表示
			return;
		}

		ArrayList<String> validPurchaseInformation = new ArrayList<String>();

		Bundle BillingResponse;

		
		try {
			BillingResponse = billingService.getPurchases(3, getPackageName(), "inapp", (String) null);

			if (BillingResponse.getInt("RESPONSE_CODE") != 0) {
				webView.loadUrl("javascript:window.onMessageReceive('"+callbackId+"', true, 'リストの取得に失敗しました')");
				createMessageDialog("", "リストの取得に失敗しました").show();
			    return;
			}

			ArrayList<String> purchaseItems = BillingResponse.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String> purchaseDataItems = BillingResponse.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signature = BillingResponse.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

			// The three returned lists are parallel: index i of the data, signature and sku lists
			// describe the same purchase.
			for (int i = 0; i < purchaseDataItems.size(); i++) {
		        String purchaseData = purchaseDataItems.get(i);
		        String sign = signature.get(i);
		        String sku = purchaseItems.get(i);
		        
		        Security.verifyPurchase(publicKey, purchaseData, sign);
		        
		        if (Security.verifyPurchase(publicKey, purchaseData, sign))
		        {
		        	validPurchaseInformation.add(purchaseData);
		        }
			}
		}
		catch(RemoteException e) {
			e.printStackTrace();
			webView.loadUrl("javascript:window.onMessageReceive('"+callbackId+"', true, 'リストの取得に失敗しました')");
			createMessageDialog("", "リストの取得に失敗しました").show();
			return;
		}

        // Builds a JavaScript array of quoted strings, one per verified purchase, e.g. two
        // purchases give ["json1","json2"] with commas only between items.
        StringBuilder jsonArray = new StringBuilder();
        jsonArray.append("[");
        for (int i = 0; i < validPurchaseInformation.size(); i++) {
            String purchaseData = validPurchaseInformation.get(i);
            jsonArray.append("\"");
            try {
				Purchase p = new Purchase("inapp", purchaseData, "");
	            jsonArray.append(p.toJson());

			} catch (JSONException e) {
				e.printStackTrace();
			}
            jsonArray.append("\"");
            
            if( i < validPurchaseInformation.size()-1 ) {
            	jsonArray.append(",");
            }
        }
        jsonArray.append("]");
		
		// The array text is wrapped in single quotes, so the page receives it as a string rather
		// than an evaluated array.
		webView.loadUrl("javascript:window.onMessageReceive('"+callbackId+"', false, '" + jsonArray.toString() + "')");
        
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("課金情報の復元");
		builder.setMessage("購入済みのコンテンツを復元しました。");
		builder.setPositiveButton("OK", null);
		builder.show();
	}
	
	/**
	 * Set when the user confirms a purchase and read later by onActivityResult and its dialog, so
	 * only one purchase can be tracked at a time.
	 */
	int pendingRequestCode;
	private String pendingCallbackId;
	private String pendingSku;

	/**
	 * A purchase result counts only if the intent carries both INAPP_PURCHASE_DATA and
	 * INAPP_DATA_SIGNATURE and the pair passes Security.verifyPurchase.
	 */
	private boolean isPurchaseResultVerified(Intent data) {
		if (data == null) {
			return false;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String sign = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (purchaseData == null || sign == null) {
			return false;
		}
		return Security.verifyPurchase(publicKey, purchaseData, sign);
	}

	/**
	 * Used when the item is already owned: fetches the owned list again and returns true only if
	 * some entry has the same sku and a signature that verifies. Any failed call or missing list
	 * gives false.
	 */
	private boolean isOwnedPurchaseVerified(String sku) {
		if (sku == null) {
			return false;
		}
		try {
			Bundle owned = billingService.getPurchases(3, getPackageName(), "inapp", (String) null);
			if (getResponseCode(owned) != 0) {
				return false;
			}
			ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			if (items == null || dataList == null || signatures == null) {
				return false;
			}
			// The loop stops at the shortest of the three lists, so a list that is shorter than
			// the others cannot cause an index error.
			for (int i = 0; i < dataList.size() && i < items.size() && i < signatures.size(); i++) {
				if (sku.equals(items.get(i))
						&& Security.verifyPurchase(publicKey, dataList.get(i), signatures.get(i))) {
					return true;
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Fetches details for the single sku to show its title and price in a confirm dialog; the buy
	 * intent is only requested after the user presses the purchase button.
	 */
	public void purchaseItem(final String sku, final int requestCode, final String callbackId) { //アイテムを購入するための処理。アイテムのskuを引数として聞く
		//ネットワーク接続が切れていないかチェック
		if( isNetworkAvailable(this) == false ) {
			createNetworkErrorDialog().show(); //ネットワークエラーダイアログを表示
			return;
		}

		ArrayList<String> skuList = new ArrayList<String>();
	    ArrayList<String> detailsList = new ArrayList<String>();

	    skuList.add(sku); //引数のskuを追加
	    SkuDetails skuDetails = null;
	    
	    try {
	    	detailsList = getSkuDetails(skuList);
	    	// Only one sku was requested, so the first details entry is the one to show.
	    	skuDetails = new SkuDetails("inapp", detailsList.get(0));

		} catch (RemoteException e) {
			e.printStackTrace();
			webView.loadUrl("javascript:window.onMessageReceive('"+callbackId+"', true, 'リストの取得に失敗しました')");
			createMessageDialog("", "リストの取得に失敗しました").show();
			return;

		} catch (JSONException  e) {
			e.printStackTrace();
			webView.loadUrl("javascript:window.onMessageReceive('"+callbackId+"', true, 'リストの取得に失敗しました')");
			createMessageDialog("", "リストの取得に失敗しました").show();
			return;
		}

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("コンテンツの購入");
	    builder.setMessage(skuDetails.getTitle()+"を"+skuDetails.getPrice()+"購入しますか");
	    builder.setPositiveButton("購入する", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Stored before the buy intent starts so onActivityResult, which arrives
					// later, can match the request code and reply to the right callback.
					pendingRequestCode = requestCode;
					pendingCallbackId = callbackId;
					pendingSku = sku;
					
					Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), sku, "inapp", "you need write this developerPayload");
					int responseCode = getResponseCode(buyIntentBundle);

					// When getBuyIntent fails, its billing response code is fed to
					// onActivityResult as the result code, which lets code 7 (already owned) reach
					// the re-acquire branch.
					if (responseCode != 0) {
						onActivityResult(requestCode, responseCode, new Intent());
						return;
					}

					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			}
	    });
	    builder.setNegativeButton("キャンセル", null);
	    builder.show();
	}
	
	/**
	 * Returns details for the listed skus to the page as an array of objects with productId, name,
	 * price and description.
	 */
	public void querySkuDetails(ArrayList<String> skuList, final String callbackId) { //アイテム一覧を取得し、その情報を返す
		if( isNetworkAvailable(this) == false ) {
			createNetworkErrorDialog().show(); //ネットワークエラーダイアログを表示
			return;
		}
	    ArrayList<String> detailsList = new ArrayList<String>();

		try {
	    	detailsList = getSkuDetails(skuList);

		} catch (RemoteException e) {
			e.printStackTrace();
			webView.loadUrl("javascript:window.onMessageReceive('"+callbackId+"', true, 'リストの取得に失敗しました')");
			createMessageDialog("", "リストの取得に失敗しました").show();
			return;
		}
		
	    StringBuilder jsonArray = new StringBuilder();
	    jsonArray.append("[");
	    for (int i = 0; i < detailsList.size(); i++) {
	        String detailsEntry = detailsList.get(i);
	        SkuDetails sd;
			try {
				sd = new SkuDetails("inapp", detailsEntry);
				jsonArray.append("{");
		        jsonArray.append("productId: \"");
		        jsonArray.append(sd.getProductId());
		        jsonArray.append("\",");
		        jsonArray.append("name: \"");
				jsonArray.append(sd.getTitle());
		        jsonArray.append("\",");
		        jsonArray.append("price: \"");
		        jsonArray.append(sd.getPrice());
				jsonArray.append("\",");
				jsonArray.append("description: \"");
				String data = sd.getDescription();
				// The description goes inside a double-quoted JavaScript literal, and a raw
				// newline would end that literal early, so newlines are removed.
				data = data.replace("\n", "");
				jsonArray.append(data);
				jsonArray.append("\"");
				jsonArray.append("}");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
	        if( i < detailsList.size()-1 ) {
	        	jsonArray.append(",");
	        }
	    }
	    jsonArray.append("]");
		
		// Unlike restorePurchases, the array is passed without quotes, so the page receives an
		// evaluated array of objects.
		webView.loadUrl("javascript:window.onMessageReceive('"+callbackId+"', false, " + jsonArray.toString() + ")");
	}

	public void openStorePage() {//Google Play上のストアページに飛ばす処理。
		String packageName = getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW,
			Uri.parse("https://play.google.com/store/apps/details?id="+packageName));
		startActivity(intent);
	}
	
	/**
	 * Replies with isError false and a boolean that is true only when isBillingSupported returns
	 * 0; a RemoteException replies with isError true.
	 */
	public void checkBillingSupported(final String callbackId) { //課金サーバに接続できているか
		try {
			int billingCheckResult = billingService.isBillingSupported(3, getPackageName(), "inapp");
			if( billingCheckResult != 0 /*BILLING_RESPONSE_RESULT_OK*/ )
			{
				webView.loadUrl("javascript:window.onMessageReceive('"+callbackId+"', false, false)");
			}
			else
			{
				webView.loadUrl("javascript:window.onMessageReceive('"+callbackId+"', false, true)");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			webView.loadUrl("javascript:window.onMessageReceive('"+callbackId+"', true, false)");
		}
	}
	
	
	/**
	 * Clicks the page element with id "next" by running jQuery inside the WebView; used by onPause
	 * after stopping playback.
	 */
	public void clickNextButton() {
		webView.loadUrl("javascript:$('#next').trigger('click');");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Results for any other request code are ignored, so the code passed to purchaseItem must
	    // differ from other activity requests.
	    if( requestCode == pendingRequestCode ) {
	    	AlertDialog.Builder builder;
	    	
	    	// -1 is Activity.RESULT_OK; success also needs a verified signature, so an OK result
	    	// with no data or an unverified one falls to the failure branch.
	    	if( resultCode == -1 /*RESULT_OK*/ && isPurchaseResultVerified(data) ) {
				webView.loadUrl("javascript:window.onMessageReceive('"+pendingCallbackId+"', false, '')");
	    		builder = createPurchaseSuccessDialog(); //購入完了ダイアログを生成
		    	
	    	} else if( resultCode == 7 /*ITEM_ALREADY_REGISTERED*/ ) {
	    		builder = new AlertDialog.Builder(this); //AlertDialogのbuilderを生成
	    		builder.setTitle("コンテンツの購入");
	    		builder.setMessage("このアイテムは購入済みです。\r\n無料で再入手しますか？");
	    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
						// Before reporting success for an already owned item, the owned list is
						// checked for a verified entry with the pending sku.
						if( !isOwnedPurchaseVerified(pendingSku) ) {
							webView.loadUrl("javascript:window.onMessageReceive('"+pendingCallbackId+"', true, '')");
							createMessageDialog("コンテンツの購入", "購入が失敗しました").show();
							return;
						}
						webView.loadUrl("javascript:window.onMessageReceive('"+pendingCallbackId+"', false, '')");
				    	createPurchaseSuccessDialog().show(); //購入完了ダイアログを表示
	    			}
	    		});
	    		builder.setNegativeButton("キャンセル", null);
	    	}
	    	else {
				webView.loadUrl("javascript:window.onMessageReceive('"+pendingCallbackId+"', true, '')");
	    		builder = new AlertDialog.Builder(this); //AlertDialogのbuilderを生成
	    		builder.setTitle("コンテンツの購入");
	    		builder.setMessage("購入が失敗しました");
	    	}
	    	
		    // Each branch leaves builder assigned, so one dialog is always shown for a matching
		    // request code.
		    builder.show(); //ダイアログを表示
	    }
	}
	
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setTheme(R.style.AppTheme);
		setContentView( R.layout.activity_main );

		// Explicit bind intent limited to the store package; billingService stays null until the
		// connection callback runs.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
		
		//WebViewのリモートデバッグを有効にする
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// Remote debugging of WebView content is only available from KitKat on, hence the
			// version check.
			WebView.setWebContentsDebuggingEnabled(true);
		}

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getActionBar().hide();
        
        webView = findViewById(R.id.webView);
        
		//スクロールバーを重ねて表示する
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	
		//WebViewの色々な設定を変更する
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true); //Javascript呼び出しを許可
	    settings.setDatabaseEnabled(true);//データベースを有効にする
	    settings.setDomStorageEnabled(true);//DOMストレージを有効にする
		

	    // Confirms each JavaScript alert at once, so alert() in the page does not wait for user
	    // input.
	    webView.setWebChromeClient(new WebChromeClient() {
	        @Override
	        public boolean onJsAlert(WebView view, String url, String message,
	                JsResult result){
	                result.confirm();
	                return false;
	        }
	    });

		// Extends ExternalUrlClient, so navigation to non-asset URLs still opens outside the app,
		// while this override also watches resource requests.
		WebViewClient webViewClient = new ExternalUrlClient() {
	        @Override
	        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				if( Pattern.compile( "^http://" ).matcher( url ).find() )
				{
					Uri uri = Uri.parse( url );
					Intent intent = new Intent( Intent.ACTION_VIEW, uri );
				    startActivity(intent);
				    
				    view.loadUrl("file:///android_asset/www/player.html");
				}
	        	else
				{
					// On API 14 and 15 a query is folded into the file name, e.g.
					// ".../www/page.html?id=3" splits into base ".../www/page.html" and
					// ["id","3"], and loads ".../www/page3.html"; a base not ending in .html loads
					// unchanged.
					if (14 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT <= 15) {
						int iBgn = url.indexOf('?'); // パラメータ開始位置
						if (iBgn > 0) {
							String baseurl = url.substring(0, iBgn);
							String[] argArr = url.substring(iBgn + 1, url.length())
									.split("=");
							Matcher pat = Pattern.compile("(.+)\\.html").matcher(
									baseurl);
							String strFile = "";
							if (pat.find()) {
								strFile += pat.group(1) + argArr[1];
								strFile += ".html";
							} else {
								strFile = baseurl;
							}
							view.loadUrl(strFile);
						}
					}
				}
	            // Returning null lets the WebView load every request itself; the branches above
	            // only trigger extra navigation.
	            return null;
	        }
	    };
	    
		// Both bridges get a reference back to this activity and are exposed to page JavaScript as
		// _androidMediaPlayer and _billing.
		mediaBridge = new MediaPlayerBridge();
		mediaBridge.activity = this;
		webView.addJavascriptInterface(mediaBridge, "_androidMediaPlayer");
		
		billingBridge = new BillingBridge();
		billingBridge.activity = this;
		webView.addJavascriptInterface(billingBridge, "_billing");
	    
		webView.setWebViewClient( webViewClient );

		// The page is loaded only after the interfaces and clients are installed, so top.html can
		// use them from its first script.
		webView.loadUrl("file:///android_asset/www/top.html");
		
	}
	
		
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getMenuInflater().inflate( R.menu.main, menu );
		return true;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
        // The WebView is stopped and its clients detached before destroy so no callback reaches
        // this activity afterwards.
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        
        // The unbind runs only while the service is connected, because onServiceDisconnected sets
        // billingService back to null.
        if (billingService != null) {
            unbindService(billingConnection);
        }
			
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if( id == R.id.action_settings )
		{
			return true;
		}
		return super.onOptionsItemSelected( item );
	}

	private class ExternalUrlClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url )
		{
			// Any URL outside the bundled asset folder is handed to an external app via
			// ACTION_VIEW; returning true keeps the WebView from loading it, and false loads asset
			// pages normally.
			if( !url.startsWith( "file:///android_asset/" ) )
			{
				Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
				startActivity( intent );
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		//再生を停止し、再生中であれば次へ進める
		boolean wasPlaying = mediaBridge.isPlaying();
		mediaBridge.stop();
		if( wasPlaying )
		{
			clickNextButton();
		}
		
	}
	
	
	

}
