/*
 * Runs the in-app purchase of the pro upgrade from a popup. Outside Amazon builds, onCreate binds
 * the Play billing service, and the connection callback stores its interface in mBillingService. A
 * tap on buy reaches purchase, which queries the upgrade product, asks for a buy intent and opens
 * the purchase screen with request code 1001. A successful result, or a response of 7 to the buy
 * request, leads to the same steps: set IS_PRO, rerun Settings.init, broadcast EXIT and open
 * MonthlyCalendarActivity. onDestroy unbinds under the same condition that bound.
 */
package com.ralvotra.awesomecalendar;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.ralvotra.awesomecalendar.Setting.Configs;
import com.ralvotra.awesomecalendar.Setting.Settings;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * implement In-App Billing
 **/
public class PurchaseActivity extends Activity{
	private static final String TAG = "touch";
	private boolean BUY = false;
	
	protected IInAppBillingService mBillingService;
	/**
	 * Binding is asynchronous, so mBillingService stays null until onServiceConnected and goes
	 * back to null on disconnect; purchase checks for that.
	 */
	protected ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBillingService = null;
		}
	
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBillingService = IInAppBillingService.Stub.asInterface(service);
		}
	};
	
	private AwesomePreference pref;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		pref = AwesomePreference.getInstance(getApplicationContext());
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.layout_popup_purchase);
	    
	    if(Configs.isAmazon){
	    	setupIAPOnCreate();
	    }
	    else{
		    // The explicit package limits the bind to the Play Store app's billing service.
		    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		    serviceIntent.setPackage("com.android.vending");
		    bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE); 
	    }
	    
	    BUY = this.getIntent().getBooleanExtra("BUY", false);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	public void onBuy(View view){
		if(Configs.isAmazon){
			purchase_amazon();
		}
		else{
			purchase();
		}
	}
	
	/*
	 * implement amazon IAP(In App purchase)
	 **/
	private void setupIAPOnCreate() {
	}
	
	public void purchase_amazon(){
	}
	
	/*
	 * Google IAP
	 */
	protected void purchase() {
		// A tap before the connection arrives, or after it drops, closes the popup with a toast
		// instead of waiting.
		if (mBillingService == null){
			Toast.makeText(this, "Please try later..", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add("upgrade_to_pro_version");
	
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		
		Bundle skuDetails = null;
		try{
			skuDetails = mBillingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
			if (skuDetails == null) {
				return;
			}
		}
		catch(RemoteException e1){
			e1.printStackTrace();
			return;
		}
		
		// Only a response of 0 moves on to the buy request; any other code returns with the popup
		// still open.
		int response = skuDetails.getInt("RESPONSE_CODE");
		if (response == 0) {
			ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
			for(String thisResponse : responseList) {
				JSONObject object;
				try {
					object = new JSONObject(thisResponse);
					object.getString("productId");
					object.getString("price");
				} 
				catch (JSONException e) {
					break;
				}		    	
			}
			
			try {
				Bundle buyIntentBundle = mBillingService.getBuyIntent(3, this.getPackageName(), "upgrade_to_pro_version", 
						"inapp", null);
		
				int responseCode = buyIntentBundle.getInt("RESPONSE_CODE", -1);
				if (responseCode == 0) {
					PendingIntent pendingIntent = (PendingIntent)buyIntentBundle.getParcelable("BUY_INTENT");
					// Request code 1001 must match the check in onActivityResult, which grants pro
					// once the purchase screen returns.
					this.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 
							Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
				} 
				else if(responseCode == 7){
					// This path grants pro without showing the purchase screen.
					pref.setBooleanPreference("IS_PRO", true);
					Settings.init();
					sendBroadcast(new Intent("EXIT"));
					
					Intent intent = new Intent(PurchaseActivity.this, MonthlyCalendarActivity.class);
					startActivity(intent);
					finish();
				}
			}
			catch(RemoteException e1){
				return;
			} 
			catch (IntentSender.SendIntentException e) {
				return;
			}
		} 
	}
	
	
	/**
	 * IS_PRO is stored before Settings.init runs, and EXIT is broadcast before the monthly view
	 * starts.
	 */
	public void onEntitled(){
		pref.setBooleanPreference("IS_PRO", true);
		Settings.init();
		sendBroadcast(new Intent("EXIT"));
		
		Intent intent = new Intent(PurchaseActivity.this, MonthlyCalendarActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed purchase leaves pro off and the popup open.
		if (requestCode == 1001 && resultCode == RESULT_OK)
			onEntitled();
	}

	@Override
	public void onDestroy(){
	    super.onDestroy();
	    
	    // Mirrors the bind condition in onCreate, so unbindService is only called for a connection
	    // that was bound.
	    if (mServiceConn != null & !Configs.isAmazon) {
	    	unbindService(mServiceConn);
	    }
	}
}
