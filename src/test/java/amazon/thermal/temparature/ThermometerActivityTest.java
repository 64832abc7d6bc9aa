/*
 * Robolectric tests that drive ThermometerActivity only through its WebView and the JavaScript
 * object registered under "Android", and read every result from the last URL the shadow WebView
 * loaded. The activity answers bridge calls and key presses by loading javascript: URLs, so each
 * check calls the bridge and then reads that URL. Every launch() overwrites the shared controller,
 * so a later pause/stop/destroy only tears down the most recent activity. Interstitials are
 * counted from the log lines that the stub InterstitialAd.show() writes under the tag
 * "InterstitialAd".
 */
package amazon.thermal.temparature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import pocket.thermometer.lite.R;

@RunWith(RobolectricTestRunner.class)
public class ThermometerActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by launch(); each new launch replaces it, so keep the activity and its controller paired
	 * within one test.
	 */
	private ActivityController<ThermometerActivity> controller;

	private ThermometerActivity launch() {
		// setup() runs create, start, resume and visible, so the page and the bridge exist before
		// any test reads them.
		controller = Robolectric.buildActivity(ThermometerActivity.class).setup();
		return controller.get();
	}

	private static ThermometerActivity.JavaScriptInterface bridge(ThermometerActivity activity) {
		// The cast throws ClassCastException if the object registered as "Android" is of another
		// type.
		return (ThermometerActivity.JavaScriptInterface) shadowOf(activity.webview).getJavascriptInterface("Android");
	}

	private static String page(ThermometerActivity activity) {
		return shadowOf(activity.webview).getLastLoadedUrl();
	}

	private static String readings(ThermometerActivity activity) {
		// FromHtmlLoad answers by loading a javascript: URL, so the URL read right after the call
		// is its output.
		bridge(activity).FromHtmlLoad();
		return page(activity);
	}

	private static int adsShown() {
		return ShadowLog.getLogsForTag("InterstitialAd").size();
	}

	@Test
	public void launchLoadsThePageThatFitsTheScreenHeight() {
		assertEquals("file:///android_asset/www/indexh.html", page(launch()));
		RuntimeEnvironment.setQualifiers("w411dp-h891dp-xxhdpi");
		assertEquals("file:///android_asset/www/indexx.html", page(launch()));
		RuntimeEnvironment.setQualifiers("w1200dp-h1920dp-mdpi");
		assertEquals("file:///android_asset/www/indexx_s.html", page(launch()));
	}

	@Test
	public void readingsReachThePage() {
		// With no battery broadcast, sensors or location, the first three fields read n.a. and
		// latitude and longitude read null. Fields 4 to 6 are the saved settings, and field 7
		// follows connectivity.
		assertEquals("javascript:loadsharedpref('n.a.,n.a.,n.a.,C,on,on,on,null,null')", readings(launch()));

		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 287);
		// Sticky, and sent before launch, so the receiver the activity registers at startup still
		// gets it. EXTRA_TEMPERATURE is in tenths of a degree, so 287 must show as 28.7.
		app.sendStickyBroadcast(battery);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Both sensors must exist before launch so that the activity can register listeners on
		// them.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_TEMPERATURE));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE));
		ThermometerActivity activity = launch();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_TEMPERATURE)).setValues(new float[] {31.5f}).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE)).setValues(new float[] {22.5f}).build());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.5);
		fix.setLongitude(13.25);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Runs the callbacks queued on the main looper, so the location fix arrives before the
		// reading.
		ShadowLooper.idleMainLooper();
		// Set after launch, yet the reading shows off, so network state is read on each
		// FromHtmlLoad rather than once at startup.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("javascript:loadsharedpref('28.7,31.5,22.5,C,on,on,off,52.5,13.25')", readings(activity));
		controller.pause().stop().destroy();
		// After destroy, the activity's sensor listener must be unregistered.
		assertFalse(shadowOf(sensors).hasListener(activity.SensorListener));
	}

	@Test
	public void settingsAreSavedAndSentBack() {
		ThermometerActivity activity = launch();
		assertTrue(readings(activity).contains(",C,on,on,"));
		// Three comma-separated fields: unit, then two flags, which become fields 4 to 6 of the
		// reading.
		bridge(activity).SaveSPfromHTML("F,off,on");
		assertTrue(readings(activity).contains(",F,off,on,"));
		// A fresh activity sees the same values, so they are stored outside the activity instance.
		assertTrue(readings(launch()).contains(",F,off,on,"));
		// A new empty string instance, not the interned literal, must bring back the defaults
		// C,on,on.
		bridge(activity).SaveSPfromHTML(new String(""));
		assertTrue(readings(activity).contains(",C,on,on,"));
	}

	@Test
	public void leavingShowsAnAdOnlyThroughExitGameSmall() {
		ThermometerActivity activity = launch();
		bridge(activity).ExitGame();
		assertTrue(activity.isFinishing());
		// Teardown runs before counting so that an ad shown on the way out would be counted too.
		controller.pause().stop().destroy();
		assertEquals(0, adsShown());

		activity = launch();
		bridge(activity).ExitGameSmall();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertEquals(1, adsShown());
	}

	@Test
	public void menuAndBackKeysCallThePage() {
		ThermometerActivity activity = launch();
		// Menu and back keys are forwarded to the page's showMenu() and exit() functions instead
		// of being handled natively.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals("javascript:showMenu()", page(activity));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:exit()", page(activity));
	}

	@Test
	public void optionsMenuItemShowsAnInterstitial() {
		ThermometerActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.item4);
		assertEquals(1, adsShown());
	}

	@Test
	public void shareGoesToAFacebookActivityOrSaysThereIsNone() {
		ThermometerActivity activity = launch();
		// Nothing resolves ACTION_SEND for text/plain yet, so the share falls back to a toast.
		bridge(activity).shareToFaceBook();
		assertEquals("Sorry! No Facebook application detected.", ShadowToast.getTextOfLatestToast());

		ResolveInfo share = new ResolveInfo();
		share.activityInfo = new ActivityInfo();
		share.activityInfo.name = "com.example.facebook.ShareActivity";
		share.activityInfo.applicationInfo = new ApplicationInfo();
		share.activityInfo.applicationInfo.packageName = "com.example.facebook";
		// Once a matching activity is registered, the same call starts that component with the
		// Play Store link as its text.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), share);
		bridge(activity).shareToFaceBook();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.facebook.ShareActivity", started.getComponent().getClassName());
		assertEquals("http://play.google.com/store/apps/details?id=pocket.thermometer.lite",
				started.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void marketLinkOpensAView() {
		ThermometerActivity activity = launch();
		bridge(activity).MyFunctioMarket("market://details?id=pocket.thermometer.lite");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("market://details?id=pocket.thermometer.lite"), started.getData());
	}

	@Test
	public void interstitialShowsAfterTheSecondCallOnly() {
		ThermometerActivity.JavaScriptInterface bridge = bridge(launch());
		// Timing trace: the first call shows nothing within 2 s. After the second call, nothing
		// has shown at 1400 ms but one ad has shown at 1600 ms, so the delay lies between 1.4 and
		// 1.6 s. A third call shows nothing more within 2 s.
		bridge.ShowInterstitalAdd();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(0, adsShown());
		bridge.ShowInterstitalAdd();
		ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
		assertEquals(0, adsShown());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(1, adsShown());
		bridge.ShowInterstitalAdd();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(1, adsShown());
	}

	@Test
	public void runTheScriptLoadsItInThePage() {
		ThermometerActivity activity = launch();
		bridge(activity).runTheScript("showMenu()");
		assertEquals("javascript:showMenu()", page(activity));
	}

	@Test
	public void getInputStreamFromUrlReadsTheBodyOrGivesNull() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "21.5".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://localhost:" + server.getAddress().getPort() + "/";
		try {
			assertEquals("21.5", new String(ThermometerActivity.getInputStreamFromUrl(url).readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			// Stops at once, in finally, so the port is released even if the assertion fails.
			server.stop(0);
		}
		// Once the server has stopped, the connection fails, and the method returns null instead
		// of throwing.
		assertNull(ThermometerActivity.getInputStreamFromUrl(url));
	}
}
