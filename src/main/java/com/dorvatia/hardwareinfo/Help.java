/*
 * A titleless, cancelable dialog with an OK button and a WebView that loads a remote help page,
 * picked by the default locale's language code, hiding the progress bar once the page finishes
 * loading.
 */
package com.dorvatia.hardwareinfo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import java.util.Locale;

public class Help extends Dialog implements
		android.view.View.OnClickListener {
	Button ok;
	ProgressBar webViewLoader;
	public Help(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		setContentView(R.layout.help);
		
		ok=(Button)findViewById(R.id.btHelpOk);
		ok.setOnClickListener(this);
		
		// If anything in this block throws, the exception is swallowed and the dialog still shows
		// its OK button.
		try {
			int versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
			
			WebView wv=(WebView)findViewById(R.id.webviewHelp);
			wv.loadUrl("http://www.appmaker.example/apps/device-info/"+Locale.getDefault().getLanguage());
			webViewLoader=(ProgressBar)findViewById(R.id.webViewLoader);
			
			wv.setWebViewClient(new WebViewClient()
	    	{
	    		@Override
	    		public void onPageFinished(WebView view, String url)
	    		{
	    			webViewLoader.setVisibility(View.GONE);
	    		}
	    	});
		
		} catch(Exception exc) {
		}
	}

	@Override
	public void onClick(View clickedView) {
		// Only the OK button dismisses the dialog through this listener; the back key also works
		// because the dialog is cancelable.
		if(clickedView==ok) {
			dismiss();
		}
	}

}
