/*
 * Turns objects into bytes and back with Java serialization; LastLocationCache uses it to carry
 * results inside bundles.
 */
package com.tallano.location.toolkit.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization to and from bytes; null on null or bad input.
 */
public class SerializationUtil {

    public static byte[] toSerializable(Object object) {
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing before toByteArray flushes the stream's buffered data; taking the bytes
            // earlier could yield an incomplete stream.
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            LogUtil.e("WzException", e.toString());
            return null;
        }
    }

    public static <T> T getFromSerializableBytes(byte[] bytes, Class<T> clazz) {
        if (bytes == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object object = in.readObject();
            in.close();
            // A stream that holds another type gives null rather than a ClassCastException. Any
            // read failure, such as truncated bytes or an unknown class, is logged and also gives
            // null.
            return clazz.isInstance(object) ? clazz.cast(object) : null;
        } catch (Exception e) {
            LogUtil.e("WzException", e.toString());
            return null;
        }
    }
}
