/*
 * Gives text forms to several ByteSource kinds. A wrapped byte array prints as hex inside a
 * ByteSource.wrap( label, and the empty source prints a fixed name. The concatenated source builds
 * its label through a helper, and the remaining two kinds throw when printed. EmptyByteSource
 * reuses the array-backed class with a zero-length array, so it carries the same fields with
 * length 0.
 */
package com.google.common.io;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.base.Ascii;
import com.google.common.base.Preconditions;
import com.google.common.math.IntMath;

import java.io.IOException;
import java.math.RoundingMode;

import app.callbacks.ExpressionHelpers;
import app.callbacks.LogFormatter;
import util.StringConcat;

@ElementTypesAreNonnullByDefault
@GwtIncompatible
public abstract class ByteSource {

    public static class ByteArrayByteSource extends ByteSource {
        public final byte[] bytes;
        public final int offset;
        public final int length;

        public ByteArrayByteSource(byte[] bytes) {
            this.bytes = bytes;
            offset = 0;
            // The whole array is covered, so the position checks in toString always pass for
            // objects built by this constructor.
            length = bytes.length;
        }

        @Override
        public String toString() {
            BaseEncoding encoding = BaseEncoding.BASE16;
            int start = offset;
            int count = length;
            int end = start + count;
            byte[] data = bytes;
            Preconditions.checkPositionIndexes(start, end, data.length);
            BaseEncoding.Alphabet alphabet = ((BaseEncoding.StandardBaseEncoding) encoding).alphabet;
            int charsPerChunk = alphabet.charsPerChunk;
            // Reserves ceil(count / bytesPerChunk) * charsPerChunk chars. With one byte and two
            // chars per chunk, 3 bytes reserve 6 chars.
            int capacity = IntMath.divide(count, alphabet.bytesPerChunk, RoundingMode.CEILING) * charsPerChunk;
            StringBuilder builder = new StringBuilder(capacity);
            try {
                // Hex-encode the wrapped range, two characters per byte
                BaseEncoding.Base16Encoding base16 = (BaseEncoding.Base16Encoding) encoding;
                Preconditions.checkPositionIndexes(start, end, data.length);
                for (int index = 0; index < count; index++) {
                    int value = data[start + index] & 0xff;
                    char[] chars = base16.encoding;
                    ((Appendable) builder).append(chars[value]);
                    ((Appendable) builder).append(chars[value | 0x100]);
                }
            } catch (IOException e) {
                // Appending to a StringBuilder through Appendable declares IOException but never
                // throws it, so reaching this line is treated as impossible.
                throw new AssertionError(e);
            }
            String encoded = Ascii.shorten(builder.toString());
            return StringConcat.concatFour(LogFormatter.pad(encoded, 17), "ByteSource.wrap(", encoded, ")");
        }
    }

    public class AsCharSource extends CharSource {

        @Override
        public final String toString() {
            // Throwing null raises a NullPointerException, so printing this source fails.
            throw null;
        }
    }

    public final class SlicedByteSource extends ByteSource {

        @Override
        public final String toString() {
            throw null;
        }
    }

    public static final class EmptyByteSource extends ByteArrayByteSource {
        protected EmptyByteSource() {
            super(new byte[0]);
        }

        @Override
        public final String toString() {
            return "ByteSource.empty()";
        }
    }

    public static final class ConcatenatedByteSource extends ByteSource {

        @Override
        public final String toString() {
            // The first argument evaluates to 23, the length of the literal: 4 for "null" plus 19.
            return ExpressionHelpers.concatThree("null".length() + 19, "ByteSource.concat(null)");
        }
    }
}
