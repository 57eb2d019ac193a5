/*
 * Shows a list of external skin packages and sends a tap either to the skin picker of an installed
 * package or to a download prompt. The list and the adapter are static, so all instances share
 * them, and onCreate builds them only when they are null. onPause clears and nulls both and then
 * finishes, so each new launch starts from a new empty list.
 */
package com.zalrotra.senseflipclockweather.skinning.externalthemes;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalrotra.senseflipclockweather.R;
import com.zalrotra.senseflipclockweather.skinning.themes.WidgetThemeSelectionActivity;
import com.zalrotra.senseflipclockweather.utilities.MessageUtils;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Iterator;

public class ExternalThemeSelectionActivity extends ListActivity {
	
	/**
	 * onCreate creates this list empty and gives the same instance to the adapter, so
	 * onListItemClick can index it by list position.
	 */
	private static ArrayList themes = null;
	private static ExternalThemeAdapter adapter = null;
	
	// opens the given address in a viewer
	static void openUrl(ExternalThemeSelectionActivity activity, String url) {
		// ACTION_VIEW with the parsed address lets the system choose any activity that can show
		// it, such as a browser.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		activity.startActivity(intent);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // the ad views must be present and visible
		setContentView(R.layout.external_themes);
        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adLayout);
        AdView adView = (AdView) findViewById(R.id.ad);
        if (adLayout == null || adLayout == null) {
        	MessageUtils.handleMissingAds(this);
            finish();
        }
        if (adLayout.getVisibility() != View.VISIBLE) {
        	MessageUtils.handleMissingAds(this);
            finish();
        }
        if (adView.getVisibility() != View.VISIBLE) {
        	MessageUtils.handleMissingAds(this);
            finish();
        }
		if (themes == null) {
			themes = new ArrayList();			
		}
		if (adapter == null) {
			adapter = new ExternalThemeAdapter(this, themes);
		}
		
		setListAdapter(adapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {		
		super.onListItemClick(l, v, position, id);		
		ExternalTheme theme = (ExternalTheme) themes.get(position);
		
	    // An installed package opens WidgetThemeSelectionActivity, which reads "package_name" to
	    // load that package's skins; this activity then finishes.
	    if (theme.installed) {
		    Intent i = new Intent(getBaseContext(), WidgetThemeSelectionActivity.class);
		    i.putExtra("package_name", theme.packageName);
		    startActivity(i);
		    finish();
	    } else {
			// download themes
	    	final String packageName = theme.downloadUrl;
	    	
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);			
				String title = this.getResources().getString(R.string.msg_download_theme_title);
				builder.setTitle(title);
				String msg = this.getResources().getString(R.string.msg_download_theme);
				builder.setMessage(msg);			
				// The listener receives theme.downloadUrl, and only the OK button acts on it;
				// Cancel or the back key just dismisses the dialog.
				OnClickListener cl = new DownloadThemeClickListener(this, packageName);
				builder.setPositiveButton(this.getResources().getString(R.string.btnOk), cl);
				OnClickListener nocl = new CancelClickListener(this);
				builder.setNegativeButton(this.getResources().getString(R.string.btnCancel), nocl);
				builder.setCancelable(true);		
				AlertDialog di = builder.create();
				di.show();			
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}
	
	@Override
    public void onPause() {
        super.onPause();
        releaseResources();
		finish();
    }

	/**
	 * Each step has its own try, so a failure is logged and the later steps still run; for
	 * example, if themes is already null after an earlier call, the adapter is still released.
	 */
	final void releaseResources() {
		try {
            Iterator iterator=themes.iterator(); 
		    while(iterator.hasNext()){
		    	iterator.next();
		    }  
             
		 } catch (Exception ex) {
			 ex.printStackTrace();
		 }

		 try {
			themes.clear();
			themes = null;
		 } catch (Exception ex) {
			 ex.printStackTrace();
		 }

		 try {
			 adapter.release();
			 adapter.clear();
			 adapter = null;
		 } catch (Exception ex) {
			 ex.printStackTrace();
		 }
		 

		 // This only requests a collection, and the runtime may ignore it.
		 System.gc();
	}
	
}
