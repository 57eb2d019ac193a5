/*
 * Loads the weather icon-pack list from the bundled raw JSON and from the remote-config string
 * under "weather_icons_json_v2", parsing both with Gson. A null remote list returns the local one;
 * otherwise the longer list wins and a tie goes to remote. A JsonSyntaxException from either
 * source is logged and the method returns null.
 */
package com.zalrotra.skinning.weathericons;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrotra.senseflipclockweather.R;
import com.zalrotra.config.RcHelper;
import com.zalrotra.logger.LogHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

public class WeatherIconsData {

    @Nullable
    public static List<WeatherIconsThemeInfo> load(Context context, @NonNull RcHelper rcHelper) {

        try {
            InputStream is = context.getResources().openRawResource(R.raw.weathericonpacks);
            // With "\\A" as the delimiter, the one next() call returns the whole resource as a
            // single string.
            Scanner s = new Scanner(is).useDelimiter("\\A");
            String json = s.next();
            s.close();

            String jsonRemote = rcHelper.getRemoteConfig().getString("weather_icons_json_v2");

            // load from json
            Gson gson = new GsonBuilder().create();
            List<WeatherIconsThemeInfo> localList = gson.fromJson(json, new TypeToken<List<WeatherIconsThemeInfo>>() {
            }.getType());
            List<WeatherIconsThemeInfo> remoteList = gson.fromJson(jsonRemote, new TypeToken<List<WeatherIconsThemeInfo>>() {
            }.getType());

            if (remoteList == null) {
                return localList;
            }

            // Example: 12 remote entries against 10 local returns remote; 9 remote entries returns
            // local.
            if (remoteList.size() >= localList.size()) {
                return remoteList;
            } else {
                return localList;
            }

        } catch (JsonSyntaxException ex) {
            LogHelper.logException(ex);
        }

        return null;
    }

}
