package cn.quavilix.phone;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

public class HelpActivity extends Activity {  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		final WebView textView = (WebView) findViewById(R.id.helptext);

		//允许Java脚本
		WebSettings set = textView.getSettings();
		// The local asset page may depend on scripts, so JavaScript is turned on before the URL is
		// loaded.
		set.setJavaScriptEnabled(true);
		
		Button buttonBack = (Button) findViewById(R.id.btn_back);
		
		// The help text is a bundled asset, so no network is needed.
		textView.loadUrl("file:///android_asset/link.html"); 

		buttonBack.setOnClickListener(new HelpButtonListener(this));
		
	}
}
