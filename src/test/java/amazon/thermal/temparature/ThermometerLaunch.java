/*
 * Prints, rather than asserts, the shadow WebView's first page URL and its URL after the bridge's
 * FromHtmlLoad call, so the launch output can be inspected by eye. It fails only if setup or the
 * bridge cast throws.
 */
package amazon.thermal.temparature;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app as its host does: Robolectric launches ThermometerActivity, then this prints the
 * page that the WebView loaded and the javascript: URL that the page's first bridge call,
 * FromHtmlLoad(), sends back. Run it with: mvn -q test -Dtest=ThermometerLaunch
 */
@RunWith(RobolectricTestRunner.class)
public class ThermometerLaunch {
	@Test
	public void launch() {
		// setup() takes the activity through create, start and resume, so webview and its bridge
		// are ready before they are read.
		ThermometerActivity activity = Robolectric.buildActivity(ThermometerActivity.class).setup().get();
		ShadowWebView page = shadowOf(activity.webview);
		System.out.println(page.getLastLoadedUrl());
		((ThermometerActivity.JavaScriptInterface) page.getJavascriptInterface("Android")).FromHtmlLoad();
		System.out.println(page.getLastLoadedUrl());
	}
}
