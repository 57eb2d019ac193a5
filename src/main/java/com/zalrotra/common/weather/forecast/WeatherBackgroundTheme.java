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
    /** Needs premium (or a trial) to be applied. */
    private boolean premium;
    public boolean isPurchased;
    /** A theme from another package or a downloadable module. */
    public boolean isExternal;
    public boolean isNew;
    public String previewImage = "";
    public String previewUrl = "";
    /** The on-demand module (asset pack) holding a downloadable theme; empty for built-in ones. */
    public String moduleName = "";
    public String assetPrefix = "";
    public int version;

    public WeatherBackgroundTheme() {
    }

    /** The colour behind the theme's content: its first gradient stop, the whole colour of a plain theme. */
    public int getBackgroundColor() {
        return gradientStart;
    }

    /**
     * A theme from a skin array: [colors] are its entries 2 to 23 in order, named as
     * WeatherThemeUtilities reads them (entries 8 to 10 are the gradient stops); the unnamed ones
     * are not used.
     */
    public WeatherBackgroundTheme(int themeId, String packageName, boolean isPremium, boolean animated,
            String name, String backgroundImage,
            int accentColor, int panelColor, int textColor, int secondaryTextColor,
            int locationTextColor, int temperatureTextColor, int gradientStart, int gradientMiddle, int gradientEnd,
            int conditionTextColor, int detailsTextColor, int color13, int forecastTextColor,
            int color15, int color16, int hourlyTextColor, int forecastPanelColor,
            int graphLineColor, int graphTextColor, int color21, int dailyHighColor,
            int dailyLowColor, String previewUrl, String moduleName, String assetPrefix, int version) {
        this.themeId = themeId;
        this.packageName = packageName;
        this.premium = isPremium;
        this.animated = animated;
        this.name = name;
        this.backgroundImage = backgroundImage;
        this.accentColor = accentColor;
        this.panelColor = panelColor;
        this.textColor = textColor;
        this.secondaryTextColor = secondaryTextColor;
        this.locationTextColor = locationTextColor;
        this.temperatureTextColor = temperatureTextColor;
        this.gradientStart = gradientStart;
        this.gradientMiddle = gradientMiddle;
        this.gradientEnd = gradientEnd;
        this.conditionTextColor = conditionTextColor;
        this.detailsTextColor = detailsTextColor;
        this.forecastTextColor = forecastTextColor;
        this.hourlyTextColor = hourlyTextColor;
        this.forecastPanelColor = forecastPanelColor;
        this.graphLineColor = graphLineColor;
        this.graphTextColor = graphTextColor;
        this.dailyHighColor = dailyHighColor;
        this.dailyLowColor = dailyLowColor;
        this.previewUrl = previewUrl;
        this.moduleName = moduleName;
        this.assetPrefix = assetPrefix;
        this.version = version;
    }

    /** "gradient" for a built-in gradient theme (its image entry says so, as the picker reads it), else "". */
    public String getBackgroundType() {
        return "gradient".equals(backgroundImage) ? "gradient" : "";
    }

    public boolean isPremium() {
        return premium;
    }

    /** A skin is animated when it names an animation. */
    public static boolean isAnimated(int themeId, String animationName) {
        return animationName != null && !animationName.isEmpty();
    }
}
