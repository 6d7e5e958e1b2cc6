/*
 * Hosts an Android WebView inside a RelativeLayout so native game code can show web pages over the
 * Cocos2d-x surface and drive them from native calls. The constructor builds the view and layout
 * on the UI thread, and init attaches the layout to the activity content and installs the chrome
 * client. When page progress reaches 100, that client calls onWebViewLoaded, which notifies native
 * code and shows the view on the first load. Most methods post their work with runOnUiThread, so
 * it lands after they return; setSize only stores the size that setOrigin later reads.
 */
package com.gallador.cocoskit.nativeui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.gallador.ogk.ActivityLocator;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class WebViewAndroid
{
	private static final String LOG_TAG = "WebViewAndroid_java";
	
	// WebView for running content
	private WebView webView;
	private RelativeLayout m_webLayout;
	
	private Activity mActivity = null;
	
	// Dimensions and position
	public int width = 0, height = 0, xPos = 0, yPos = 0;
	private boolean originSet = false, sizeSet = false;
	
	/**
	 * Stays true until show first attaches the view; while true, each completed load shows the
	 * view automatically.
	 */
	private boolean firstShow = true;
	/**
	 * Set once page progress reaches 100; show does nothing until then.
	 */
	private boolean webViewLoaded = false;
	
	// For JS interface
	public class JSObject {          
		public JSObject() {}
		@Override
		@JavascriptInterface
		public String toString() { return "injectedObjet"; }    
	} 
	 
	// Handle clicks in webview
	public class MyWebViewClient extends WebViewClient 
    {
    	private WebViewAndroid owningClass;
    	private static final String LOG_TAG = "MyWebViewClient_java";
    	
    	public MyWebViewClient(WebViewAndroid owningClass)
    	{
    		this.owningClass = owningClass;
    	}
    	
    	/**
    	 * Returning true cancels the WebView's own load. Links starting with http or mailto open
    	 * in another app via ACTION_VIEW and the page stays put. Other URLs go to native code: if
    	 * it returns true, the WebView loads the URL itself; otherwise the load is dropped.
    	 */
    	@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
    	{
    		boolean result = true;
    		
    		if(url.startsWith("http") || url.startsWith("mailto"))
    		{
    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    			ActivityLocator.getActivity().startActivity(intent);
    		}
    		else if (WebViewAndroid.nativeHandleURL(url))
    		{
    			result = false;
    		}
			return result;
    	}
    }
	
	// Result page is loaded
	public class MyChromeWebClient extends WebChromeClient {
        
		private WebViewAndroid myParent;
		
		public MyChromeWebClient(WebViewAndroid myParent)
		{
			this.myParent = myParent;
		}
		
		@Override
        public boolean onConsoleMessage(ConsoleMessage cm)
		{
            Log.d("IdolWords: ",  cm.message() + " -- From line "   + cm.lineNumber() + " of " +    cm.sourceId());
            // Returning true marks the message as handled by this client.
            return true;
        } 	
		
		
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{ 
			Log.d(LOG_TAG, "onProgressChanged, newProgress: " + newProgress);
			// Progress can report 100 on each page load, so the native loaded callback can fire
			// more than once.
			if(newProgress==100)
				myParent.onWebViewLoaded();
		}
	}
	
	public WebViewAndroid()
	{
		mActivity = ActivityLocator.getActivity();
		
		firstShow = true;
		webViewLoaded = false;

		mActivity.runOnUiThread(new Runnable(){
			public void run(){

				// The view is built asynchronously, so methods that read webView directly, such as
				// getHeight or isShown, depend on this post having run.
				webView = new WebView(mActivity.getBaseContext());
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setSupportZoom(false);
				webView.setWebViewClient(new MyWebViewClient(WebViewAndroid.this));
				// Alpha 1 of 255 gives near-transparent black, letting the game show through;
				// loadFile, loadUrl and init set it again.
				webView.setBackgroundColor( Color.argb( 1, 0, 0, 0 ) );
				
				m_webLayout = new RelativeLayout( mActivity );
				m_webLayout.setClipChildren(true);
				
				webView.setOnKeyListener( new View.OnKeyListener() 
											{
												public boolean onKey( View view, int keyCode, KeyEvent keyEvent )
												{
													boolean result = false;
												
													// Back is always consumed here: it steps the page
													// history back, or else goes to the game surface;
													// other keys return false for default handling.
													if( keyCode == KeyEvent.KEYCODE_BACK ) 
													{
														result = true;
														
														// Give back to webView only if it can actually handle the keypress
	            										if( webView.canGoBack() )
	            										{
	            											// Back press navigates the webView back a link step
	            											webView.goBack();	            											
	            										}
	            										else
	            										{
	            											// Otherwise give keypress back to the game
	            											Cocos2dxGLSurfaceView.getInstance().onKeyDown( keyCode, keyEvent );
	            										}
													}
													
													return result;
												}
											} );
	
			}
		});
	}

	public void cleanup()
	{
		mActivity.runOnUiThread(new Runnable(){
			public void run(){
				// Detatch the webView
				ViewGroup mainView = (ViewGroup)mActivity.findViewById(android.R.id.content);
				// Removes only the first child that is this layout; if it was never added, nothing
				// is removed.
				for(int i=0; i<mainView.getChildCount(); i++){
					if(mainView.getChildAt(i) == m_webLayout){
						mainView.removeViewAt(i);
						break;
					}
				}
				// The page, its scripts and the view's native resources are released.
				webView.destroy();
			}
		});
	}

	public void enableBounce(boolean bounce)
	{
		mActivity.runOnUiThread(new Runnable(){
			public void run(){
				// No-op on Android
			}
		});
	}

	public void enableInteraction(final boolean canInteract)
	{
		mActivity.runOnUiThread(new Runnable(){
			public void run(){
				webView.setFocusable(canInteract);
			}
		});
	}

	public void enableScroll(final boolean scroll)
	{
		mActivity.runOnUiThread(new Runnable(){
			public void run(){
				webView.setVerticalScrollBarEnabled(scroll);
			}
		});
	}

	// Executes given JS string
	public String evaluateString(final String str)
	{
		mActivity.runOnUiThread(new Runnable(){
			public void run(){
				// A newly added interface is seen by page scripts only after the next page load.
				webView.addJavascriptInterface(new JSObject(), "injectedObject"); 
				Log.d(LOG_TAG, "loading url");
				// A javascript: URL runs the string in the current page instead of navigating.
				webView.loadUrl("javascript: " + str);
			}
		});
		
		// Evaluation runs asynchronously, so no result is returned
		return "";
	}

	public float getHeight()
	{
		// Read on the calling thread without posting; the result is 0 until the view has been laid
		// out.
		return webView.getHeight();
	}
	public float getWidth()
	{
		return webView.getWidth();
	}

	// Optionally handles a URL
	public void handleURL(String url)
	{
        // The native result is discarded here.
        nativeHandleURL(url);
	}
	public static native boolean nativeHandleURL(String url);

	// Removes the webView from screen
	public void hide()
	{
		mActivity.runOnUiThread(new Runnable(){
			public void run(){
				// Only the view is detached; the layout stays in the content, and show can re-add
				// the view because its parent is null again.
				m_webLayout.removeView( webView );
			}
		});
	}
	
	public void init()
	{
		mActivity.runOnUiThread(new Runnable(){
			public void run(){
				// The layout fills the content area, so setOrigin's margins are measured from its
				// top-left corner.
				mActivity.addContentView( m_webLayout, new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );
				webView.setWebChromeClient(new MyChromeWebClient(WebViewAndroid.this));
				webView.setBackgroundColor( Color.argb( 1, 0, 0, 0 ) );
				
				// The view has not been added to the layout yet, so these read 0 and overwrite
				// values from any earlier setSize or setOrigin.
				xPos = webView.getLeft();
				yPos = webView.getTop();
				width = webView.getWidth();
				height = webView.getHeight();
			}
		});
	}
	
	public boolean isShown()
	{
		return (webView.getVisibility() == View.VISIBLE);
	}

	// Loads a page from assets
	public void loadFile(final String fileName)
	{
		mActivity.runOnUiThread(new Runnable(){
			public void run(){
				String filePath = "file:///android_asset/" + fileName + ".html";
				webView.loadUrl(filePath);
				webView.setBackgroundColor( Color.argb( 1, 0, 0, 0 ) );
			}
		});
	}
	
	// Loads HTML string
	public void loadHtml(final String html)
	{
		mActivity.runOnUiThread(new Runnable(){
			public void run(){
				webView.loadData(html, "text/html", null);
			}
		});
	}
	
	// Loads a url
	public void loadUrl(final String url)
	{
		mActivity.runOnUiThread(new Runnable(){
			public void run(){
				webView.loadUrl(url);
				webView.setBackgroundColor( Color.argb( 1, 0, 0, 0 ) );
			}
		});
	}

	public void onWebViewLoaded()
	{
		webViewLoaded = true;
		// Runs on the UI thread from the chrome client, then shows the view if it has never been
		// shown.
		webViewHasLoadedCallback();
		if(firstShow)
			show();
	}
	
	public static native void webViewHasLoadedCallback();

	public void setBackgroundColour(int red, int green, int blue)
	{
		mActivity.runOnUiThread(new Runnable(){
			public void run(){
				// Not implemented
			}
		});
	}

	// Not implemented
	public void setLayoutPadding(float left, float top, float right, float bottom)
	{
	}

	// NB offset co-ords from top left of screen (0,0 top left) 
	public void setOrigin(float x, float y)
	{
		xPos = (int)x;
		yPos = (int)y;
		mActivity.runOnUiThread(new Runnable(){
			public void run(){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
				// Before the first show the view has no params yet; these fill the layout less the
				// margins, as show's do.
				if(params==null)
					params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
				params.leftMargin=xPos;
				params.topMargin=yPos;
				// Margins pin a width by height box. Example: layout 1080x1920, origin (100,200),
				// size 600x400 gives bottom 1920-600=1320 and right 1080-700=380. setSize must
				// come first; before the layout is measured, these margins come out negative.
				params.bottomMargin=(m_webLayout.getHeight())-(yPos+height);
				params.rightMargin=(m_webLayout.getWidth())-(xPos+width);
				webView.setLayoutParams(params);
			}
		});
	}

	public void setSize(float w, float h)
	{
		// Only stored; it takes effect at the next setOrigin.
		width = (int)w;
		height = (int)h;
	}
	
	public void setTextBoxText(String text)
	{
	}


	public void show()
	{		
		// Calls made before the page loads are ignored; onWebViewLoaded calls show again on the
		// first load.
		if(webViewLoaded)
		{
			mActivity.runOnUiThread(new Runnable(){
				public void run(){
					
					// Skips when the view is already attached, so repeated calls do not add it
					// twice.
					if( webView.getParent() == null )
	        		{
						// Keeps the params that setOrigin gave the view, if any.
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
						if(params==null)
							params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
						m_webLayout.addView( webView, params );
						setLayoutPadding(0.0f, 0.1f, 0.0f, 0.0f);
						firstShow = false;
	        		}
				}
			});
		}
	}
	
	public void showKeyboard()
	{
		// Runs on the caller's thread without posting to the UI thread.
		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(webView, 0);
	}
}
