package com.zalrotra.common.weather.forecast;

/**
 * A weather background theme (skin): its image or colours and the text colours drawn over it, as
 * WeatherThemeUtilities reads them from a skin array.
 */
public class WeatherBackgroundTheme {
    public int themeId;
    public String packageName = "";
    public String name = "";
    public String backgroundImage = "";
    public String description = "";
    /** "gradient" for a built-in gradient theme, else a flat colour or an image. */
    public String backgroundType = "";
    public int gradientStart;
    public int gradientMiddle;
    public int gradientEnd;
    public int accentColor;
    public int panelColor;
    public int textColor;
    public int secondaryTextColor;
    public int locationTextColor;
    public int temperatureTextColor;
    public int conditionTextColor;
    public int detailsTextColor;
    public int forecastTextColor;
    public int hourlyTextColor;
    public int forecastPanelColor;
    public int graphLineColor;
    public int graphTextColor;
    public int dailyHighColor;
    public int dailyLowColor;
    public boolean animated;
    /** A premium theme shown on trial. */
    public boolean isPremiumPreview;
    public boolean darkBackground;
    public String animationName = "";

    /** A skin is animated when it names an animation. */
    public static boolean isAnimated(int themeId, String animationName) {
        return animationName != null && !animationName.isEmpty();
    }
}
