/*
 * SAX handler that rebuilds a Locations list from the XML that MyManualLocationsXml writes.
 * startDocument creates the list, each location start tag creates a fresh MyManualLocation, each
 * following child element copies its "attribute" attribute into a field, and the location end tag
 * appends the object. Numbers that fail to parse become 0, and errors are logged rather than
 * thrown, so one bad field does not stop the parse.
 */
package com.zalrotra.common.location;

import com.zalrotra.logger.LogHelper;
import com.zalrotra.utilities.Base64;
import com.zalrotra.weather.data.WeatherDataV2;
import com.monetization.ads.core.identifiers.ad.gms.service.yfs.bvQxLawk;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class MyLocationsXmlHandler extends DefaultHandler {

    /**
     * Null until startDocument runs; the caller reads it after parse returns.
     */
    public Locations locations;
    /**
     * Static, so every handler instance shares the location under construction. It is only
     * meaningful between a location start tag and its end tag.
     */
    public static MyManualLocation currentLocation;

    @Override
    public final void characters(char[] ch, int start, int length) {
    }

    @Override
    public final void endDocument() {
    }

    @Override
    public final void endElement(String namespaceURI, String localName, String qName) {
        // Names are matched on localName, case-insensitively; SAX fills localName when the parser
        // is namespace aware, as readLocations configures it.
        if (localName.equalsIgnoreCase("location")) {
            locations.add(currentLocation);
        }
    }

    @Override
    public final void startDocument() {
        locations = new Locations();
    }

    @Override
    public final void startElement(String namespaceURI, String localName, String qName,
                             Attributes atts) {
        // A field element that arrives before any location element finds currentLocation null, and
        // the resulting exception is logged by the outer catch.
        try {
            if (localName.equalsIgnoreCase("location")) {
                currentLocation = new MyManualLocation();
            } else {
                // Each field is an empty element whose value sits in the attribute named
                // "attribute". Unknown names, including the root element, fall through all
                // branches and are ignored.
                String attrVal = atts.getValue("attribute");
                if (localName.equalsIgnoreCase("fullLocationName")) {
                    currentLocation.fullLocationName = attrVal;
                } else if (localName.equalsIgnoreCase("locationSearchId")) {
                    currentLocation.locationSearchId = attrVal;
                } else if (localName.equalsIgnoreCase("abbrevLocationName")) {
                    currentLocation.abbrevLocationName = attrVal;
                } else if (localName.equalsIgnoreCase("latitude")) {
                    try {
                        // A malformed value such as "12,5" raises NumberFormatException and sets
                        // latitude to 0. A missing attribute passes null, which Double.parseDouble
                        // rejects with NullPointerException, so it lands in the outer catch
                        // instead.
                        currentLocation.latitude  = Double.parseDouble(attrVal);
                    } catch (NumberFormatException nfe) {
                        LogHelper.withMessage("[loc] Error loading latitude, (" + attrVal + ")").log(nfe);
                        currentLocation.latitude = 0;
                    }
                } else if (localName.equalsIgnoreCase("locationName")) {
                    currentLocation.locationName = attrVal;
                } else if (localName.equalsIgnoreCase("longitude")) {
                    try {
                        currentLocation.longitude = Double.parseDouble(attrVal);
                    } catch (NumberFormatException nfe) {
                        LogHelper.withMessage("[loc] Error loading longitude, (" + attrVal + ")").log(nfe);
                        currentLocation.longitude = 0;
                    }
                } else if (localName.equalsIgnoreCase("timezone")) {
                    currentLocation.timezone = attrVal;
                } else if (localName.equalsIgnoreCase("weatherCode")) {
                    currentLocation.weatherCode = attrVal;
                } else if (localName.equalsIgnoreCase("owmCityId")) {
                    currentLocation.owmCityId = attrVal;
                } else if (localName.equalsIgnoreCase("cwCityId")) {
                    currentLocation.cwCityId = attrVal;
                } else if (localName.equalsIgnoreCase("zmw")) {
                    currentLocation.zmw = attrVal;
                } else if (localName.equalsIgnoreCase("address")) {
                    currentLocation.address = attrVal;
                } else if (localName.equalsIgnoreCase("city")) {
                    currentLocation.city = attrVal;
                } else if (localName.equalsIgnoreCase("state")) {
                    currentLocation.state = attrVal;
                } else if (localName.equalsIgnoreCase("stateName")) {
                    currentLocation.stateName = attrVal;
                } else if (localName.equalsIgnoreCase("countryCode")) {
                    currentLocation.countryCode = attrVal;
                } else if (localName.equalsIgnoreCase("countryName")) {
                    currentLocation.countryName = attrVal;
                } else if (localName.equalsIgnoreCase("zipcode")) {
                    currentLocation.zipcode = attrVal;
                } else if (localName.equalsIgnoreCase(bvQxLawk.CKjxFnPTYu)) {
                    try {
                        // The element matched by this constant is read as elevation, with the same
                        // fallback to 0.
                        currentLocation.elevation = Double.parseDouble(attrVal);
                    } catch (NumberFormatException nfe) {
                        LogHelper.withMessage("[loc] Error loading elevation, (" + attrVal + ")").log(nfe);
                        currentLocation.elevation = 0;
                    }
                } else if (localName.equalsIgnoreCase("timezoneShort")) {
                    currentLocation.timezoneShort = attrVal;
                } else if (localName.equalsIgnoreCase("timezoneNormalized")) {
                    try {
                        currentLocation.timezoneNormalized = attrVal;
                    } catch (Exception e) {
                        LogHelper.withMessage("[loc] Error loading elevation, (" + attrVal + ")").log(e);
                    }
                } else if (localName.equalsIgnoreCase("weatherData")) {
                    try {
                        if (attrVal == null) {
                            currentLocation.weatherData = null;
                        } else {
                            // The attribute holds a Base64 serialized object that must deserialize
                            // to WeatherDataV2. A different class raises ClassCastException, which
                            // the generic Exception branch turns into null. IO and class-not-found
                            // failures leave the field unchanged, and errors are logged wrapped in
                            // an Exception.
                            currentLocation.weatherData = (WeatherDataV2) Base64.decodeToObject(attrVal);
                        }
                    } catch (IOException ioe) {
                        LogHelper.withMessage("[loc] [IOE] Error loading v2 wd... ").log(ioe);
                    } catch (ClassNotFoundException cnfe) {
                        LogHelper.withMessage("[loc] [CNFE] Error loading v2 wd... ").log(cnfe);
                    } catch (Exception e) {
                        LogHelper.withMessage("[loc] {E] Error loading v2 wd... ").log(e);

                        currentLocation.weatherData = null;
                    } catch (Throwable t) {
                        LogHelper.withMessage("[loc] [T] Error loading v2 wd...").log(new Exception(t));
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.withMessage("[loc] > Error parsing location...").log(e);
        }
    }
}
