/*
 * Lists the widget skins that an installed skin package declares in its resources and applies the
 * one the user picks. onCreate fills a static list once through loadThemesFromPackage, reading the
 * package named by the "package_name" extra or else the app's own package, and gives that list to
 * the adapter. onListItemClick turns the chosen WidgetTheme into ThemeData, makes it the current
 * theme and saves it. It then starts DownloadSkinResourcesTask for ids above 100, or else sets
 * text and panel flags and finishes. onPause empties and drops the shared list and adapter, so the
 * next onCreate rebuilds them.
 */
package com.zalrotra.senseflipclockweather.skinning.themes;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalrotra.senseflipclockweather.R;
import com.zalrotra.senseflipclockweather.Widget;
import com.zalrotra.senseflipclockweather.utilities.MessageUtils;
import com.zalrotra.senseflipclockweather.utilities.SkinResources;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class WidgetThemeSelectionActivity extends ListActivity {
	
	private static ArrayList themes = null;
	private static Bitmap previewBitmap = null;
	private static WidgetThemeAdapter adapter = null;
	
    String themeName = "";
    String themePath = "";
    
    private Context context;
    /**
     * This dialog is shown only on the id-above-100 path, while DownloadSkinResourcesTask runs.
     */
    ProgressDialog progressDialog;
    
    // deletes the .nomedia entry in the given folder
    static void removeNoMediaFile(String path) {
    	try {
    		File f = new File(path + "/.nomedia");
    		if (f.exists()) {
    			f.delete();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    // creates the .nomedia entry (as a folder) in the given folder
    static void createNoMediaFolder(String path) {
    	try {
    		// mkdirs makes .nomedia a directory and creates any missing parent folders; an
    		// existing entry of either kind is left alone.
    		File f = new File(path + "/.nomedia");
    		if (!f.exists()) {
    			f.mkdirs();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Saves the package's drawable named src as a PNG named after theme, or after packageName when
     * theme is empty. A missing drawable, a drawable that is not a bitmap (which throws
     * ClassCastException) or any other exception gives false; otherwise the method returns the
     * result of saveBitmap.
     */
    final boolean saveThemePreview(final String packageName, String src, String theme) {
    	boolean res = false;

        try {
        	if (theme.equals("")) 
        		theme = packageName;
    		Drawable myDrawable = SkinResources.getDrawable(this, packageName, src);    		   	
    		if (myDrawable == null)
    			return false;
    		previewBitmap = ((BitmapDrawable)myDrawable).getBitmap();
    		res = MessageUtils.saveBitmap(previewBitmap, theme + ".png");
    		try {
    			previewBitmap.recycle();
    		} catch (Exception e) { }
    	} catch (Exception e) {
    		return false;
    	}

    	return res;
    }
    
 
	private void loadThemesFromPackage(String packageName) {
		try {
			PackageManager myPackageManager = getPackageManager();
			// This call throws NameNotFoundException when the package is absent; the outer catch
			// logs it and the list is left unchanged.
			Resources myResources = myPackageManager.getResourcesForApplication(packageName);
			
			if (myResources != null) {
				int numSkins = 0;
				int startId = 0;
				// If either value fails to parse, any value already read is kept and the rest stay
				// 0; numSkins 0 means no skin is added.
				try {
				 	numSkins = Integer.parseInt(SkinResources.getString(myResources, "numSkins", "string", packageName).trim());
					startId = Integer.parseInt(SkinResources.getString(myResources, "startId", "string", packageName).trim());
				}  catch (Exception e) {
					e.printStackTrace();
				}
				
				WidgetTheme wt = null;
				String themeName = "";
				int themeIndex = 0;
				
				// Walks numSkins consecutive indices starting at startId; for example, startId 5
				// and numSkins 3 give 5, 6 and 7, and each index is passed first to WidgetTheme.
				for (int i=startId; i<(startId + numSkins); i++) {
					themeIndex = i;
					String resName = "skin_" + MessageUtils.formatIndex(themeIndex);
					String[] s = SkinResources.getStringArray(myResources, resName, "array", packageName); 
					// Each skin has its own try, so an array with fewer than 16 entries or a field
					// that fails to parse drops only that skin.
					try {
						themeName = s[0].trim();
						String themePath = s[1];
						int themeType = ThemeManager.getThemeType(themePath);    		
						// Entry 0 is the name and entry 1 the path, from which ThemeManager
						// derives the type. Entries 2 to 6 pass as strings, 7 as a number, 8 to 14
						// as colors, and 15 trimmed.
						wt = new WidgetTheme(
								themeIndex,
					   		 	packageName, themeName, themeType, themePath,
								s[2],s[3],s[4],s[5],s[6], 
								MessageUtils.parseNumber(s[7]),
								MessageUtils.parseColor(s[8]),
								MessageUtils.parseColor(s[9]),
								MessageUtils.parseColor(s[10]),
								MessageUtils.parseColor(s[11]),
								MessageUtils.parseColor(s[12]),
								MessageUtils.parseColor(s[13]),
								MessageUtils.parseColor(s[14]),
								s[15].trim());
						
						themes.add(wt);
					} catch (Exception e) {			
						MessageUtils.log("Error adding theme " + themeName);
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    // deletes the files in the folder, then the folder itself
    final boolean deleteDirectory(String filePath) {
    	boolean allDeleted = true;
        try {
        	File f = new File(filePath);
        	if (f.exists()) {
        		File files[] = f.listFiles();
        		if (files == null) {
        			return true;
        		}
            	for (int i = 0; i < files.length; i++) {
            		if (!files[i].isDirectory()) {
            			files[i].delete();
            		}
            	}  
			}
			allDeleted = f.delete();
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
    	return allDeleted;
    }

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.widget_themes);

		// Defaults to the app's own package; ExternalThemeSelectionActivity passes an installed
		// package here as "package_name".
		String packageName = "com.zalrotra.senseflipclockweather";
        Intent i = getIntent();
        try {
        	// getStringExtra returns null when the extra is absent; the default is then kept.
        	String extraPackageName = i.getStringExtra("package_name");
        	if (extraPackageName != null) {
        		packageName = extraPackageName;
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }

        // the ad views must be present and visible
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
        
		// The list is built only when it is null, that is on first use or after onPause cleared
		// it, so a package named by a later intent is not loaded while the list exists.
		if (themes == null) {
			themes = new ArrayList();
			
    		if (SkinResources.isPackageInstalled(this, packageName)) {
				loadThemesFromPackage(packageName);	    		
    		}    	    
    		packageName.equals("com.zalrotra.senseflipclockweather");
		}

		if (adapter == null) {
			adapter = new WidgetThemeAdapter(this, themes);
		}
		
		setListAdapter(adapter);
		
		// Shows the current wallpaper behind the list; any failure is only logged and the list
		// stays usable.
		try {
			Drawable backgroundDrawable = WallpaperManager.getInstance(this).getDrawable();
			
			ImageView imgBackground = (ImageView) findViewById(R.id.imgBackground);
			imgBackground.setImageDrawable(backgroundDrawable);   		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		super.onListItemClick(l, v, position, id);
		
		WidgetTheme wt = (WidgetTheme) themes.get(position);
		
		try {
			// The id is stored as text; for example, 7 becomes "7".
			Widget.settings.setString("theme", "" + wt.id);
			
			ThemeData sd = new ThemeData(
					wt.id, wt.digitsImage, wt.packageName, wt.themeType, 
					wt.themePath, wt.previewImage, wt.backgroundImage, wt.panelImage, 
					wt.fontName, wt.style,	wt.timeColor, wt.dateColor,	
					wt.amPmColor, wt.locationColor, wt.temperatureColor, wt.hiLoColor,
					wt.conditionColor);
			Widget.currentTheme = sd;
			// The theme is saved before the branch, so both paths leave the chosen theme
			// persisted.
			ThemeManager.saveThemeData(sd, "theme_data_031");
					
		    // Ids above 100 load resources in the background behind a progress dialog and leave
		    // the activity open; for example, 101 takes this path and 100 takes the other.
		    if (wt.id > 100) {
		    	progressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_loading_skin), 
		            getResources().getString(R.string.msg_please_wait));
				
				new DownloadSkinResourcesTask(this).execute("");
		    } else {	    	
		    	// enable custom text colors and 
		    	// disable text shadows and background panel colors
		    	Widget.settings.setBoolean("useDefaultTextColors", true);
		    	Widget.settings.setBoolean("draw_time_shadow", false);
		    	Widget.settings.setBoolean("display_background_panel", true);
		    	Widget.settings.setBoolean("display_background_flaps_panel", true);
				Intent i = new Intent();
				i.setAction("com.zalrotra.senseflipclockweather.DISABLE_CUSTOM_COLORS");
				sendBroadcast(i);
				
				
				// Click callbacks arrive on the UI thread, so runOnUiThread runs this at once and
				// the log happens before finish.
				runOnUiThread(new Runnable() {
			        @Override
			        public void run() {
			            MessageUtils.log(getString(R.string.msg_theme_activated));
			    		finish();
			        }
			    });
				finish();
		    }
		} catch (Exception e) {		
			e.printStackTrace();	
		}
	}

	@Override
    public void onPause() {
        super.onPause();
        
		 // Each cleanup step has its own try, so a null list or adapter still lets the rest run;
		 // nulling the statics makes the next onCreate reload from the package.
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
			    
	    
		System.gc();
		finish();
    }
		
	
}
