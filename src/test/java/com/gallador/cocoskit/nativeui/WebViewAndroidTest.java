/*
 * Drives WebViewAndroid under Robolectric, reading its private layout and WebView through the
 * field helper and checking the shadow WebView's load record. The first test follows one page from
 * init through URL, asset and HTML loads, then sizing and origin, then hide and cleanup. The
 * second checks how the WebViewClient routes links and how the view's key listener treats the back
 * key. launch and idle run the activity and its queued UI work, and Natives records calls into the
 * game's native side, so checks read what was posted or recorded rather than return values.
 */
package com.gallador.cocoskit.nativeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import gametest.GameTest;
import gametest.Natives;

import java.lang.reflect.Method;

import org.junit.Test;

public class WebViewAndroidTest extends GameTest {

	@Test
	public void loadsShowsSizesAndHidesThePage() throws Exception {
		launch();
		ViewGroup content = activity.findViewById(android.R.id.content);
		WebViewAndroid web = new WebViewAndroid();
		web.init();
		// Runs the UI work that init queued, so the layout is in the content view before it is
		// checked.
		idle();
		RelativeLayout layout = field(web, "m_webLayout");
		WebView view = field(web, "webView");
		assertSame(content, layout.getParent());

		web.loadUrl("https://example.com/news");
		assertEquals("https://example.com/news", shadowOf(view).getLastLoadedUrl());
		web.loadFile("help");
		assertEquals("file:///android_asset/help.html", shadowOf(view).getLastLoadedUrl());
		web.loadHtml("<p>hi</p>");
		assertEquals("<p>hi</p>", shadowOf(view).getLastLoadData().data);
		// Loading does not attach the WebView; it stays detached until the page reports full
		// progress.
		assertNull(view.getParent());

		web.setSize(600, 300);
		web.setOrigin(20, 30);
		idle();
		// A progress of 100 attaches the view to the layout, using the size and origin set before,
		// so leftMargin is the origin's x of 20.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		idle();
		assertEquals(20, ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin);
		// A second report of 100 gives a second load callback but still one child, so the view is
		// not added twice.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		idle();
		assertEquals(2, Natives.named("webViewHasLoadedCallback").size());
		assertSame(layout, view.getParent());
		assertEquals(1, layout.getChildCount());

		// The fractional origin ends up as an int margin: 100.7 gives 100. The right and bottom
		// margins are what the layout has left after origin plus size: 100 + 600 = 700 and 50 +
		// 300 = 350.
		web.setOrigin(100.7f, 50);
		idle();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(100, params.leftMargin);
		assertEquals(50, params.topMargin);
		assertEquals(layout.getWidth() - 700, params.rightMargin);
		assertEquals(layout.getHeight() - 350, params.bottomMargin);

		// evaluateString returns an empty string and runs the script by loading it as a
		// "javascript: " URL.
		assertEquals("", web.evaluateString("go()"));
		assertEquals("javascript: go()", shadowOf(view).getLastLoadedUrl());

		// hide detaches only the WebView; cleanup then takes the layout out of the content view.
		web.hide();
		idle();
		assertNull(view.getParent());
		web.cleanup();
		idle();
		assertNull(layout.getParent());
	}

	@Test
	public void linksOpenOutsideOrGoToTheGameAndBackKeyGoesBack() throws Exception {
		launch();
		WebViewAndroid web = new WebViewAndroid();
		web.init();
		idle();
		WebView view = field(web, "webView");
		WebViewClient client = shadowOf(view).getWebViewClient();

		// Web and mailto links are consumed (true) and handed on as ACTION_VIEW intents for
		// another app to open.
		assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com"));
		assertEquals(Uri.parse("https://example.com"), shadowOf(activity).getNextStartedActivity().getData());
		assertTrue(client.shouldOverrideUrlLoading(view, "mailto:help@example.com"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(client.shouldOverrideUrlLoading(view, "game://level/2"));
		Natives.handleURL = true;
		assertFalse(client.shouldOverrideUrlLoading(view, "game://level/3"));
		assertEquals("game://level/3", Natives.last("nativeHandleURL").arg(0));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The key listener that the page gets, as the window hands it a back key.
		Method listeners = View.class.getDeclaredMethod("getListenerInfo");
		// getListenerInfo is not public, so reflection is the way to reach the key listener set on
		// the WebView.
		listeners.setAccessible(true);
		View.OnKeyListener keys = field(listeners.invoke(view), "mOnKeyListener");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With history to go back to, back calls goBack and is not passed to glKeyDown. Without
		// history, it is passed on as glKeyDown with the back key code. Both cases return true.
		shadowOf(view).setCanGoBack(true);
		assertTrue(keys.onKey(view, KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertNull(Natives.last("glKeyDown"));
		shadowOf(view).setCanGoBack(false);
		assertTrue(keys.onKey(view, KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertEquals(KeyEvent.KEYCODE_BACK, Natives.last("glKeyDown").arg(0));
	}
}
