/*
 * Saves the user's manual locations as XML and reads them back. saveLocations writes every
 * location through writeLocation into the temp file "ltmp", then renames it over the target.
 * readLocations recovers a leftover "ltmp" when the target is missing, parses with
 * MyLocationsXmlHandler, and copies a good internal file to "ltmp.lll". loadLocations restores
 * from that copy when parsing fails. The boolean on each method chooses between external storage
 * and a private "xml" directory. readLocations and saveLocations are synchronized, so on one
 * instance a read never overlaps a write.
 */
package com.zalrotra.common.location;

import android.content.Context;
import android.util.Xml;

import com.zalrotra.common.location.geocoding.GeolocationUtilities;
import com.zalrotra.logger.LogHelper;
import com.zalrotra.utilities.Base64;
import com.zalrotra.utilities.FileUtils;
import com.zalrotra.weather.data.WeatherDataV2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.inject.Singleton;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

import timber.log.Timber;

@Singleton
public class MyManualLocationsXml {
    public final Context context;

    public MyManualLocationsXml(Context context) {
        super();
        this.context = context;
    }

    /**
     * Writes one field as an empty element carrying its value in an attribute named "attribute",
     * the form MyLocationsXmlHandler reads back. Null is written as "".
     */
    public static void writeAttributeTag(XmlSerializer xmlSerializer, String tag, String value) throws IOException {
        if (value == null) value = "";
        xmlSerializer.startTag(null, tag);

        xmlSerializer.attribute(null, "attribute", value);

        xmlSerializer.endTag(null, tag);
    }

    /**
     * Fills in l.abbrevLocationName when it is empty, so the passed object is changed. An
     * exception in the first block skips its remaining fields, but weather data and the closing
     * location tag are still written. weatherData is left out entirely when null, and the reader
     * then keeps it null.
     */
    public static void writeLocation(MyManualLocation l, XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag(null, "location");

        try {
            writeAttributeTag(xmlSerializer, "weatherCode", l.weatherCode);
            writeAttributeTag(xmlSerializer, "owmCityId", l.owmCityId);
            writeAttributeTag(xmlSerializer, "cwCityId", l.cwCityId);
            writeAttributeTag(xmlSerializer, "zmw", l.zmw);
            writeAttributeTag(xmlSerializer, "locationName", l.locationName);
            writeAttributeTag(xmlSerializer, "fullLocationName", l.fullLocationName);
            writeAttributeTag(xmlSerializer, "locationSearchId", l.locationSearchId);
            if (l.abbrevLocationName.equals("")) {
                l.abbrevLocationName = GeolocationUtilities.getAbbreviatedName(l);
            }
            writeAttributeTag(xmlSerializer, "abbrevLocationName", l.abbrevLocationName);
            // Doubles use Java's default string form, for example 51.5 becomes "51.5", which
            // Double.parseDouble reads back to the same value.
            writeAttributeTag(xmlSerializer, "latitude", l.latitude + "");
            writeAttributeTag(xmlSerializer, "longitude", l.longitude + "");
            writeAttributeTag(xmlSerializer, "timezone", l.timezone);
            writeAttributeTag(xmlSerializer, "address", l.address);
            writeAttributeTag(xmlSerializer, "city", l.city);
            writeAttributeTag(xmlSerializer, "state", l.state);
            writeAttributeTag(xmlSerializer, "stateName", l.stateName);
            writeAttributeTag(xmlSerializer, "countryCode", l.countryCode);
            writeAttributeTag(xmlSerializer, "countryName", l.countryName);
            writeAttributeTag(xmlSerializer, "zipcode", l.zipcode);
            writeAttributeTag(xmlSerializer, "elevation", l.elevation + "");
            writeAttributeTag(xmlSerializer, "timezoneShort", l.timezoneShort);
            writeAttributeTag(xmlSerializer, "timezoneNormalized", l.timezoneNormalized);
        } catch (Exception e) {
            Timber.Forest forest = Timber.Forest;
            forest.tag("[loc]");
            forest.d("[mloc] Error saving location record.....");
            LogHelper.logException(e);
        }

        try {
            if (l.weatherData != null) {
                // The data is copied into a WeatherDataV2 built here, so the encoded object has
                // exactly that class, matching the cast made when reading.
                WeatherDataV2 newWeatherData = new WeatherDataV2();
                newWeatherData.copyData(l.weatherData);

                writeAttributeTag(xmlSerializer, "weatherData",
                        Base64.encodeObject(newWeatherData));
            }
        } catch (Exception e) {
            Timber.Forest forest = Timber.Forest;
            forest.tag("[loc]");
            forest.d("[mloc] Error saving weather data.....");
            LogHelper.logException(e);
        }
        xmlSerializer.endTag(null, "location");
    }

    /**
     * When external is true this returns the app's external files directory, which Android can
     * return as null if that storage is unavailable. Otherwise it returns the private "xml"
     * directory, created by getDir if needed. Temp and backup files always use the internal
     * directory.
     */
    public final File getDirectory(boolean external) {
        if (external) {
            return context.getExternalFilesDir("");
        } else {
            return context.getDir("xml", Context.MODE_PRIVATE);
        }
    }

    public final File getLocationsFile(boolean external) {
        File dir = getDirectory(external);

        File file;
        if (external) {
            file = new File(dir, "lb.lin");
        } else {
            file = new File(dir, "locations.xml");
        }

        return file;
    }

    /**
     * Never returns null. For internal storage, a null first read (the file existed but could not
     * be parsed) triggers copying "ltmp.lll" over the main file and one more read. If that also
     * fails, an empty Locations is returned. External storage has no backup step.
     */
    public final Locations loadLocations(boolean external) {
        Locations locations;

        // first attempt to read from the actual location
        locations = readLocations(null, external);

        // read the backup file
        if (!external) {
            if (locations == null) {
                try {
                    File tmpFile = new File(getDirectory(false), "ltmp.lll");
                    File dest = getLocationsFile(false);
                    FileUtils.copyFile(tmpFile, dest);
                } catch (Exception e) {
                    LogHelper.withMessage("[loc] [mloc] Error copying lll file %s").log(e);
                }

                // read the data again
                locations = readLocations(locations, external);
            }
        }

        if (locations == null) {
            locations = new Locations();
        }

        return locations;
    }

    /**
     * loc only matters when the file does not exist; then it, or a new empty Locations, is
     * returned unchanged. When the file exists, the result is the handler's list, or null if
     * parsing threw.
     */
    public final synchronized Locations readLocations(Locations loc, boolean external) {

        Locations locations = loc == null ? new Locations() : loc;

        File locationsFile = getLocationsFile(external);

        // file dosn't exist, rename the backup file
        if (!locationsFile.exists()) {
            // A leftover temp file from a save that deleted the target but did not finish the
            // rename. It is looked for in the internal directory even when external is true.
            File f0 = new File(getDirectory(false), "ltmp");
            if (f0.exists()) {
                try {
                    FileUtils.renameFile(f0, locationsFile);
                } catch (IOException e) {
                    LogHelper.withMessage("[loc] [mloc] error renaming temp file").log(e);
                }
            }
        }

        boolean exists = locationsFile.exists();
        if (exists) {
            // From here, null means parsing failed; it is replaced only once parse completes.
            locations = null;
            InputStream inputStream = null;
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();

                // Get the XMLReader of the SAXParser we created
                XMLReader xr = sp.getXMLReader();

                // do not resolve external entities
                try {
                    // Turning off external entities stops the parser from loading outside
                    // resources named in the file. A parser without these features throws, and
                    // that is ignored.
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception ignored) {
                }

                MyLocationsXmlHandler xmlHandler = new MyLocationsXmlHandler();
                // startDocument assigns a new list, so this null survives only if parsing never
                // starts.
                xmlHandler.locations = null;

                xr.setContentHandler(xmlHandler);

                inputStream = new FileInputStream(locationsFile);
                // Decoded as UTF-8, the encoding saveLocations writes.
                InputStreamReader isr = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                InputSource isrc = new InputSource(isr);

                // Parse the xml data from the file.
                xr.parse(isrc);

                Locations parsed = xmlHandler.locations;

                // Parsing has finished

                inputStream.close();
                locations = parsed;
            } catch (Exception e) {
                LogHelper.withMessage("[loc] [mloc] Error loading locations").log(e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        int locationsCount = 0;
        if (locations != null) {
            locationsCount = locations.count();
        }

        // keep a backup copy of a valid locations file
        if (!external) {

            if (locations != null) {
                try {
                    // A backup is copied only when the first location has a non-empty full name.
                    // Any exception from this check, such as one from reading a missing first
                    // entry, is ignored and skips the backup.
                    if (locations.get(0).fullLocationName.length() > 0) {

                        try {
                            File inFile = locationsFile;
                            File outFile = new File(getDirectory(false), "ltmp.lll");
                            FileUtils.copyFile(inFile, outFile);
                        } catch (Exception e) {
                            LogHelper.withMessage("[loc] [mloc] Error copying lll file %s").log(e);
                        }

                    }
                } catch (Exception ignored) {
                }
            }
        }

        return locations;
    }

    /**
     * A null or empty list returns without touching the existing file. Otherwise the whole
     * document is written to "ltmp" in the internal directory, and only after the stream is closed
     * is the target deleted and the temp file renamed into place. If the process stops between
     * delete and rename, readLocations finds the temp file on its next call.
     */
    public final synchronized void saveLocations(Locations locations, boolean primaryStorage) {
        if (locations == null) {
            return;
        }

        // first check if locations isn't empty
        if (locations.count() == 0) return;

        // primaryStorage is passed as the external flag, so true selects "lb.lin" in external
        // storage.
        File locationsFile = getLocationsFile(primaryStorage);

        // The path held in directory is the temp file. mkdirs creates it as a directory when it is
        // absent, and the next step deletes that and creates an empty file in its place.
        File directory = new File(getDirectory(false), "ltmp");
        try {
            if (!directory.exists()) {
                directory.mkdirs();
            }
        } catch (Exception e) {
            LogHelper.withMessage("[loc] [mloc] Error creating dirs").log(e);
        }

        try {
            if (directory.exists()) {
                directory.delete();
            }
            directory.createNewFile();
        } catch (Exception e) {
            LogHelper.withMessage("[loc] [mloc] Error creating tmp file").log(e);
            return;
        }

        FileOutputStream fileOut;
        try {
            fileOut = new FileOutputStream(directory);
        } catch (Exception e) {
            LogHelper.withMessage("[loc] [mloc] Error creating tmp file").log(e);
            return;
        }
        try {

            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(fileOut, "UTF-8");
            // The declaration is written with standalone set to yes.
            xmlSerializer.startDocument(null, Boolean.valueOf(true));

            // Indentation only adds whitespace, which the reader ignores.
            xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            xmlSerializer.startTag(null, "locations");

            // write data
            for (int i = 0; i < locations.count(); i++) {
                writeLocation(locations.get(i), xmlSerializer);
            }

            xmlSerializer.endTag(null, "locations");
            xmlSerializer.endDocument();
            xmlSerializer.flush();

            fileOut.close();

            // Between this delete and the rename, only the temp file holds the data.
            if (locationsFile.exists()) {
                locationsFile.delete();
            }
            try {
                FileUtils.renameFile(directory, locationsFile);
            } catch (IOException e) {
                LogHelper.withMessage("[loc] [mloc] Error renaming file.").log(e);
            }

            fileOut.close();

        } catch (Exception e) {
            LogHelper.withMessage("[loc] [mloc] Error saving locations").log(e);
            try {
                fileOut.close();
            } catch (IOException ignored) {
            }
        }
    }
}
