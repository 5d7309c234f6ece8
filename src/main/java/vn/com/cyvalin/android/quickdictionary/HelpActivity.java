package vn.com.cyvalin.android.quickdictionary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.Timer;
import java.util.TimerTask;

public class HelpActivity extends Activity {
	private WebView webview;
	private String resURL;
	private String part;
	public static final String PART = "part";
	public static final String RES_URL = "resURL";
	
	public String getPart () {
		// An empty or null part gives no fragment, so the URL loads as given.
		if (part != null && part.length() > 0)
			return "#" + part;
		else return "";
	}
	
	public void setHelpPart (final String helpPart) {
		part = helpPart;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		webview = new WebView(this);
		webview.getSettings().setBuiltInZoomControls(true);
		setContentView(webview);
		
		// load webview content based on the part and resURL received in the intent
		
		Intent intent = getIntent();
		
		// Without extras, resURL stays null and the timer loads "null" plus the fragment.
		if (intent != null && intent.getExtras() != null) {
			
			part = intent.getExtras().getString(PART);
			resURL = intent.getExtras().getString(RES_URL);
		}
		
        // After 400 ms the Timer thread hands loadUrl to the main thread, and then ends.
        final Timer timer = new Timer();
        long delay = 400; // delay in milliseconds
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	runOnUiThread(new Runnable() {
            		@Override
            		public void run() {
            			webview.loadUrl(resURL + getPart());
            		}
            	});
            	timer.cancel();
            }
        }, delay);
	}

}
