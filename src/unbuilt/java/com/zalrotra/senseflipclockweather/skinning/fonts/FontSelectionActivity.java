/*
 * Offers six font files and applies the chosen one to the widget theme. The static list and
 * adapter are built only when null. A tap stores the file name in settings and in the current
 * theme and then saves that theme. onPause clears and nulls both, so a later onCreate rebuilds
 * them.
 */
package com.zalrotra.senseflipclockweather.skinning.fonts;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalrotra.senseflipclockweather.R;
import com.zalrotra.senseflipclockweather.Widget;
import com.zalrotra.senseflipclockweather.skinning.themes.ThemeManager;
import com.zalrotra.senseflipclockweather.utilities.MessageUtils;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Iterator;

public class FontSelectionActivity extends ListActivity {
	
	private static ArrayList fonts = null;
	private static FontAdapter adapter = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // the ad views must be present and visible
		setContentView(R.layout.font_themes);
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
		if (fonts == null) {
			fonts = new ArrayList();			
			// Each item pairs a font file name, which is the value that gets stored, with the
			// label shown in the list.
			FontItem ft = new FontItem("font_01.ttf", "Font 1"); 
			fonts.add(ft);
			ft = new FontItem("droidsans.ttf", "Font 2");
			fonts.add(ft);
			ft = new FontItem("clockopia.ttf", "Font 3"); 
			fonts.add(ft);
			ft = new FontItem("shortstack_regular.ttf", "Font 4"); 
			fonts.add(ft);
			ft = new FontItem("cicle_fina.ttf", "Font 5"); 
			fonts.add(ft);
			ft = new FontItem("opensans.ttf", "Font 6"); 
			fonts.add(ft);
		}
		if (adapter == null) {
			adapter = new FontAdapter(this, fonts);
		}
		setListAdapter(adapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		super.onListItemClick(l, v, position, id);
		
		// position matches the index in fonts because the adapter was built over this same list.
		FontItem ft = (FontItem) fonts.get(position);
		
		// The font goes into both the "fontname" setting and Widget.currentTheme, and the theme is
		// then saved under "theme_data_031", the same key WidgetThemeSelectionActivity uses; if
		// any step throws, the activity stays open.
		try {
			Widget.settings.setString("fontname", ft.fileName);
			Widget.currentTheme.fontName = ft.fileName;
			ThemeManager.saveThemeData(Widget.currentTheme, "theme_data_031");
		    finish();
		} catch (Exception e) {		
			e.printStackTrace();	
		}           
	    
	}
	
	@Override
    public void onPause() {
        super.onPause();
        
		 // Each cleanup step is wrapped on its own, so a null list or adapter does not stop the
		 // steps after it.
		 try {
	         Iterator iterator=fonts.iterator(); 
	         while(iterator.hasNext()){
	        	 iterator.next();
	         }     	               
		 } catch (Exception ex) {
			 ex.printStackTrace();
		 }

		 try {
			fonts.clear();
			fonts = null;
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
		System.gc();
		finish();
    }

	
}
