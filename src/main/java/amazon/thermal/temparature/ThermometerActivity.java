/*
 * Shows a thermometer as a local HTML page in a WebView and feeds it readings gathered natively.
 * The battery-changed broadcast receiver and the sensor listener keep the latest battery, device
 * and ambient temperatures in fields, and location callbacks keep the latest coordinates. When the
 * page calls FromHtmlLoad through the "Android" bridge, LoadShPref joins those values with the
 * saved settings string and the network state, then passes them to the page's loadsharedpref
 * function. onCreate registers the receiver and sensors and onDestroy unregisters them, while
 * onResume and onPause start and stop GPS updates. Banner and interstitial ads are loaded
 * alongside.
 */
package amazon.thermal.temparature;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import pocket.thermometer.lite.R;

public class ThermometerActivity extends Activity implements DialogInterface.OnClickListener ,LocationListener{
	/**
	 * Latest readings, written by the battery receiver and the sensor listener and read in
	 * LoadShPref; each stays 0 until its first update.
	 */
	float BatteryTemp;
	float DeviceTemp;
	float AmbientDeviceTemp;
	private AdView mAdView;
	private InterstitialAd mInterstitialAd;

	/**
	 * Decide whether LoadShPref sends a reading or the text "n.a." in its place.
	 */
	boolean HasInternalTemperatureSensor;
	boolean HasAmbientTemperatureSensor;
	boolean HasBatteryTemperatureSensor;
	String ambientTempStr,deviceTempStr,batteryTempStr;
	/**
	 * Settings string kept under preference key "status", passed to the page unchanged as three
	 * comma-separated fields.
	 */
	String myMem;
	WebView webview;
	Context context;
	final Context myApp = this;
	private final BroadcastReceiver BatteryReceiver = new BroadcastReceiver() { // service provide information on rechargable battery attached to the device
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the temperature extra clears the flag, so the page shows "n.a."
			// for the battery.
			if (intent.hasExtra(BatteryManager.EXTRA_TEMPERATURE)) {
				HasBatteryTemperatureSensor = true;
				// The extra is in tenths of a degree, so 312 becomes 31.2.
				BatteryTemp = (intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f);
			} else {
				HasBatteryTemperatureSensor = false; // no battery
			}
		}
	};
	
	@Override
	public void onClick(DialogInterface dialog, int which) { 	
	}
	
	boolean adshown=false;
	/**
	 * Set to 1 by ExitGameSmall so that onDestroy shows an interstitial before teardown.
	 */
	int InterstitialAdShow=0;
	/**
	 * Vertical toast offset in pixels, chosen in onCreate from the screen height.
	 */
	int Poz=0;
	/**
	 * Starts at 1, so the second call to ShowInterstitalAdd is the first to reach a multiple of 3.
	 */
	int counter = 1;
	/**
	 * Page scripts call these methods; the ones that touch views or ads post to the UI thread,
	 * because bridge calls arrive off it.
	 */
	public class JavaScriptInterface { // bridge exposed to the page's JavaScript
        Context mContext;
        
		JavaScriptInterface(Context c) { 
            mContext = c;
        }

		public void SaveSPfromHTML(String txt)
        {
           // Reloads right after saving so that myMem matches the stored value for the next
           // LoadShPref.
           SavePreferences("status", txt);
           LoadPreferences();
        }

        public void FromHtmlLoad()
        {
            // Results reach the page through the loadsharedpref callback, not through a return
            // value.
            LoadShPref();
        }
        
        public void ExitGameSmall()
        {
        	// The flag must be set before finish so that onDestroy sees it.
        	InterstitialAdShow=1;
        	finish();
        }
        
        public void ExitGame()
        {
        	finish();
        }
        
		/**
		 * Sends the store address of this package as plain text to the first resolved activity
		 * whose class name contains the searched word, and launches it directly in a new task. If
		 * none matches, a toast appears Poz pixels below the top.
		 */
		public void shareToFaceBook(){
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			String sharebody = "http://play.google.com/store/apps/details?id="+getPackageName();
			shareIntent.putExtra(Intent.EXTRA_TEXT, sharebody);
			PackageManager pm = mContext.getPackageManager();
			List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
			boolean isfacebook=false;
			for (final ResolveInfo app : activityList) {
				if ((app.activityInfo.name).contains("facebook")) {
					isfacebook=true;
					final ActivityInfo activity = app.activityInfo;
					final ComponentName name = new ComponentName(
							activity.applicationInfo.packageName, activity.name);

					shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					shareIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					shareIntent.setComponent(name);
					mContext.startActivity(shareIntent);
					break;
				}
			}
			if(!isfacebook){
				Toast toast=Toast.makeText(mContext, "Sorry! No Facebook application detected.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, Poz);
				toast.show();
			}
		}
		
		 public void MyFunctioMarket(String download) {
			 Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens whatever app handles ACTION_VIEW for the URI the page passes in.
				intent.setData(Uri.parse(download));
		            startActivity(intent);
		    }
			
		 public void ShowInterstitalAdd(){
			 counter++; 
			  // The counter is raised before the test, so calls that leave it at 3, 6, 9 and so on
			  // show an ad, 1.5 seconds later on the UI thread.
			  if ((counter % 3) == 0) {
				  final Handler handler = new Handler();
			        handler.postDelayed(new Runnable() {
			          @Override
			          public void run() {
			        	  runOnUiThread(new Runnable() {
					       	     public void run() {
					       	    	 displayInterstitial();
					               }
					           });
			          }
			        }, 1500);
			    }
		 }

		public void runTheScript(final String script)
        {
            runOnUiThread(new Runnable() {
                public void run() {
                	 // Runs any script the page hands back, through a javascript: URL.
                	 webview.loadUrl("javascript:"+script);
                }
            });
        }
	}

		public boolean onCreateOptionsMenu(Menu menu) {  // menu options
			getMenuInflater().inflate(R.menu.main, menu);
			return true;
		}
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.item4: // show adds
				// Shows the loaded ad, then requests the next one so that a later show has one
				// ready.
				mInterstitialAd.show();
		        mInterstitialAd.loadAd(new AdRequest.Builder().build());
				break;
		    }
			return true;
		}
		
	String backButton="on";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		// insterstitial ad creation
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		
		SensorManager SensManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The sensor constants are looked up by name, so a constant missing on the device's
		// platform gives false instead of failing.
		HasInternalTemperatureSensor = registerSensorListener(SensManager,"TYPE_TEMPERATURE", SensorListener);
		HasAmbientTemperatureSensor = registerSensorListener(SensManager,"TYPE_AMBIENT_TEMPERATURE", SensorListener);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // hold screen on
		
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Seeds the coordinates from the cached network fix; without one they stay null and reach
		// the page as "null".
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);	     
	    if(location != null)
	    	onLocationChanged(location);
	    
		int height=getWindowManager().getDefaultDisplay().getHeight();
		int width=getWindowManager().getDefaultDisplay().getWidth(); 
		
		webview= findViewById(R.id.webview);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Clears cached page data so the assets load afresh.
		webview.clearCache(true);
		webview.clearHistory();
		webview.clearFormData();
		webview.getSettings().setJavaScriptEnabled(true);
		
		 webview.setWebViewClient(new WebViewClient() {
            
             @Override
             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                     return super.shouldOverrideUrlLoading(view, url);
             }
     });
		
		// pick the page layout that fits the screen height
		if(height<=320)
		{
			// The branches are tried in order, so a height of exactly 480 takes the indexh branch
			// and 800 takes index.html.
			webview.loadUrl("file:///android_asset/www/indexq.html");
			Poz=120;
		}
		else if (height>320 && height<=480)
		{
			webview.loadUrl("file:///android_asset/www/indexh.html");
			Poz=150;
		}
		else if(height>=480 && height<=800)
		{
			webview.loadUrl("file:///android_asset/www/index.html");
			Poz=270;
		}
		else if(height>=800  && height<= 854)
		{
			Poz=300;
			webview.loadUrl("file:///android_asset/www/indexl.html");
		}
		else
		{
			// For example, 1080x1920 gives 0.5625 and loads indexx, while 1200x1920 gives 0.625
			// and loads indexx_s.
			if((float)width/height<=0.62){
				Poz=350;
				webview.setPadding(0, 0, 0, 0);
				// Scales the page so that 360 CSS pixels fill the width; a width of 1080 gives 300
				// percent.
				webview.setInitialScale(getScale(360.0));
				webview.loadUrl("file:///android_asset/www/indexx.html");
			}
			else
			{
				Poz=300;
				webview.setPadding(0, 0, 0, 0);
				webview.setInitialScale(getScale(360.0));
				webview.loadUrl("file:///android_asset/www/indexx_s.html");
			}
		}
		
		// Page scripts reach JavaScriptInterface as window.Android.
		webview.addJavascriptInterface(new JavaScriptInterface(this), "Android");
		
		// Battery-changed is a sticky broadcast, so the receiver gets the current state right
		// after registering.
		registerReceiver(BatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)); // listen for battery status updates
		// Loads myMem so the settings are set before the page first asks for data.
		LoadPreferences();
	}
    
	@Override
	protected void onDestroy() {
		if(InterstitialAdShow==1)
			displayInterstitial();
		// Undoes both registrations made in onCreate before the WebView is destroyed.
		unregisterReceiver(BatteryReceiver);// stop listening for battery updates
		((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(SensorListener); // and for the sensors registered in onCreate
		webview.removeAllViews();
		webview.destroy();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Menu and back are consumed and passed to the page's showMenu and exit; the activity
		// closes only when the page calls ExitGame or ExitGameSmall.
		boolean handled= true;
		if(keyCode == KeyEvent.KEYCODE_MENU){
			runOnUiThread(new Runnable() {
            public void run() {
                    webview.loadUrl("javascript:showMenu()");
            	}
			 });
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK){
			runOnUiThread(new Runnable() {
	            public void run() {
        			webview.loadUrl("javascript:exit()");
	            }
			 });
		}
		else
			handled= super.onKeyDown(keyCode, event);
		return handled;
	}
		
	private void LoadPreferences()
	{
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		// With nothing saved, falls back to the default of three fields.
		myMem = settings.getString("status", "");
		if(myMem.isEmpty())
			myMem="C,on,on";
	}
	
	private void SavePreferences(String key, String value)
	{
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously; its success result is ignored.
		editor.commit();
	}
	String net="";
	String network="";
	private void LoadShPref()
	{
		// For example, battery 31.2, no device sensor, ambient 22.5, default settings, a network
		// present and no location give "31.2,n.a.,22.5,C,on,on,on,null,null", nine fields.
		deviceTempStr=String.valueOf(DeviceTemp);
		ambientTempStr=String.valueOf(AmbientDeviceTemp);
		batteryTempStr=String.valueOf(BatteryTemp);
		
		if(!HasAmbientTemperatureSensor)
			ambientTempStr="n.a.";
		
		if(!HasInternalTemperatureSensor)
			deviceTempStr="n.a.";
				
		if(!HasBatteryTemperatureSensor)
			batteryTempStr="n.a.";
		
		net=String.valueOf(isNetworkAvailable());
		if(net=="true")
			network="on";
		else
			network="off";
		
		runOnUiThread(new Runnable() {
	        public void run() {
	               	// The values go inside single quotes in the script, so the page receives one
	               	// string argument.
	               	webview.loadUrl("javascript:loadsharedpref('"+batteryTempStr+","+deviceTempStr+","+ambientTempStr+","+myMem+","+network+","+latitude+","+longitude+"')");	    
	        }
	    });
	}
	
	public static InputStream getInputStreamFromUrl(String url) {  // open the response body of an HTTP GET, or null on failure
		// Any failure is swallowed and null is returned; a caller owns and must close the stream.
		InputStream content = null;
		try{
		    HttpClient httpclient = new DefaultHttpClient();
		    HttpResponse response = httpclient.execute(new HttpGet(url));
		    content = response.getEntity().getContent();
		} catch (Exception e) {
		}
		return content;
	 }
	private int getScale(double y){  // screen width relative to the given width, as a percentage
		 Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		 // Example: a width of 720 with y = 360 gives 200.
		 return (int) (display.getWidth() / y * 100.0d);
	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // True whenever an active network object exists; its connected state is not checked.
	    return activeNetworkInfo != null;
	}
	
	public final SensorEventListener SensorListener = new SensorEventListener() { // listen to the sensor
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        public void onSensorChanged(SensorEvent event) {
            // These are the two types registered in onCreate with this same listener. Each
            // reading overwrites the last one; nothing is averaged.
            if (event.sensor.getType() == Sensor.TYPE_TEMPERATURE)
            	DeviceTemp=event.values[0]; // device temperature
            else if (event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE)
            	AmbientDeviceTemp=event.values[0];// ambient temperature
        }
    };

    private boolean registerSensorListener(SensorManager SensMgr, String sensorName, SensorEventListener listener) { // look up the sensor type by name and register for it if present
        int sensorID;
        try {
            // Reads the static int constant of that name from Sensor; an unknown name throws and
            // yields false.
            sensorID = Sensor.class.getField(sensorName).getInt(Sensor.class);
        } catch (Exception ex) {
            return false;
        }
        Sensor mSensor = SensMgr.getDefaultSensor(sensorID);
        if (mSensor != null)
            return SensMgr.registerListener(listener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        return false;
    }
    
    private LocationManager locationManager;
    /**
     * Stay null until the first fix, from the cached network location or from GPS updates.
     */
    String latitude=null;
    String longitude=null;
    
    @Override
	public void onLocationChanged(Location location) {  // store the latest location
	    	latitude=String.valueOf(location.getLatitude());
			longitude=String.valueOf(location.getLongitude());
	    }

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	protected void onPause()
	   {               
	      super.onPause();
	      // Paired with onResume; GPS updates run only while the activity is in the foreground.
	      locationManager.removeUpdates(this);
	 }
	
	protected void onResume()
	 {
	     super.onResume();
	     // Asks for updates at most every 400 ms and after at least 1 metre of movement.
	     locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 400, 1, this);
	 }
	
	public void displayInterstitial() {
        // Shows the current ad, then loads the next one so that later calls have one ready.
        mInterstitialAd.show();
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}
}
