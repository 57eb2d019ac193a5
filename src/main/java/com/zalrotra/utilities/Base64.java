package com.zalrotra.utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/** Serializable objects as Base64 text, for storing them inside XML. */
public class Base64 {

    public static String encodeObject(Serializable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /** Reads back only the classes that stored weather data is made of; any other class is refused. */
    public static Object decodeToObject(String text) throws IOException, ClassNotFoundException {
        byte[] bytes = java.util.Base64.getDecoder().decode(text);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                // the weather data, its lists and calendars with their zones, and arrays of primitives
                if (!name.startsWith("com.zalrotra.weather.data.") && !name.startsWith("java.util.")
                        && !name.equals("sun.util.calendar.ZoneInfo") && !name.equals("libcore.util.ZoneInfo")
                        && !(name.length() == 2 && name.charAt(0) == '[')) {
                    throw new InvalidClassException(name, "not part of the weather data");
                }
                return super.resolveClass(desc);
            }
        }) {
            return in.readObject();
        }
    }
}
