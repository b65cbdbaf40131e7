/*
 * Converts objects whose public instance fields are named st_N_ into packed little-endian bytes
 * and back, and turns NUL-terminated byte buffers into Strings. SizeOf, write and read all walk
 * the same field list from structFields, so the size computed first matches the positions the
 * writer moves through. ObjToBytes sizes the buffer with SizeOf and then lets write fill it. The
 * field list of each class is cached in a shared concurrent map, so the reflection scan runs once
 * per class. Null nested values are replaced by fresh instances; SizeOf and write only use these
 * for their size and default values, while read stores them in the object.
 */
package com.basic;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts the SDK's C structs to bytes and back, and C strings to Java strings.
 * <p>
 * A struct is a class whose public instance fields are named {@code st_N_name}. Its bytes are those fields in the
 * order of the number N, packed with no padding, numbers little-endian as the devices' C structs are:
 * byte/boolean 1 byte, short/char 2, int/float 4, long/double 8. An array field (a C fixed-size array) has as many
 * elements as the array the struct creates (a {@code byte[]} set to {@code new byte[32]} takes 32 bytes); its
 * elements are numbers, arrays or structs. A field that holds a struct is the nested struct itself.
 * Fields without the {@code st_N_} prefix are not part of the bytes.
 */
public class G {
    /**
     * Finds the number N at the start of a field name. The ^ anchor means "st_12_x" gives 12,
     * while a name like "x_st_1_y" is not a struct field.
     */
    private static final Pattern ST_FIELD = Pattern.compile("^st_(\\d+)_");
    /**
     * Cache of each class's ordered struct fields. Two threads may both scan a class the first
     * time; each builds an equal list and the later put wins, so callers see the same order either
     * way.
     */
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    /**
     * The {@code st_N_} fields of a struct class, ordered by N.
     */
    private static List<Field> structFields(Class<?> cls) {
        List<Field> list = FIELDS.get(cls);
        if (list != null) {
            return list;
        }
        list = new ArrayList<>();
        // Walks up the superclass chain so inherited st_N_ fields are included. All fields are
        // sorted together afterwards, so a subclass field with a low N comes before a superclass
        // field with a higher one.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Static fields, such as MAX_DATES-style constants, are skipped even when named
                // st_N_, since they belong to no instance.
                if (Modifier.isStatic(f.getModifiers()) || !ST_FIELD.matcher(f.getName()).find()) {
                    continue;
                }
                // Makes non-public fields readable and writable for the get and set calls in
                // SizeOf, write and read.
                f.setAccessible(true);
                list.add(f);
            }
        }
        // Sorts by N as a number, so st_10_ follows st_9_ rather than st_1_. Fields with the same
        // N are ordered by full name, which keeps the layout stable.
        list.sort(Comparator.comparingInt(G::fieldIndex).thenComparing(Field::getName));
        FIELDS.put(cls, list);
        return list;
    }

    /**
     * Sort key for structFields: the digits after st_, e.g. "st_4_date" gives 4.
     */
    private static int fieldIndex(Field f) {
        Matcher m = ST_FIELD.matcher(f.getName());
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /**
     * Creates a struct or array element through its no-argument constructor, even a private one.
     * The arrays that constructor allocates fix the element's byte size. Any failure becomes an
     * IllegalArgumentException naming the class.
     */
    private static Object newInstance(Class<?> cls) {
        try {
            java.lang.reflect.Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("struct has no no-arg constructor: " + cls.getName(), e);
        }
    }

    /**
     * Byte width of a primitive as laid out in the C struct; char takes 2 bytes as in Java, and
     * any other type gives -1.
     */
    private static int primitiveSize(Class<?> t) {
        if (t == byte.class || t == boolean.class) {
            return 1;
        } else if (t == short.class || t == char.class) {
            return 2;
        } else if (t == int.class || t == float.class) {
            return 4;
        } else if (t == long.class || t == double.class) {
            return 8;
        }
        return -1;
    }

    /**
     * Byte size of a struct, a struct array or a primitive array.
     */
    public static int SizeOf(Object obj) {
        // Only a top-level null reaches this point, since nested nulls are replaced by a fresh
        // instance before the recursive call.
        if (obj == null) {
            return 0;
        }
        Class<?> cls = obj.getClass();
        if (cls.isArray()) {
            Class<?> ct = cls.getComponentType();
            int n = Array.getLength(obj);
            // Primitive arrays need no element access: an int[8] is 8 * 4 = 32 bytes.
            if (ct.isPrimitive()) {
                return n * primitiveSize(ct);
            }
            // Struct elements are summed one by one, because each element's size comes from its
            // own arrays. A null element is counted as a freshly constructed one, which matches
            // what write emits for it.
            int size = 0;
            for (int i = 0; i < n; i++) {
                Object e = Array.get(obj, i);
                size += SizeOf(e != null ? e : newInstance(ct));
            }
            return size;
        }
        int size = 0;
        try {
            for (Field f : structFields(cls)) {
                Class<?> t = f.getType();
                if (t.isPrimitive()) {
                    size += primitiveSize(t);
                } else {
                    // A non-primitive field is a nested struct or array and is sized recursively
                    // from its current value. A null value is sized from a fresh instance, so the
                    // layout does not shrink when a field is unset.
                    Object v = f.get(obj);
                    size += SizeOf(v != null ? v : newInstance(t));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return size;
    }

    /**
     * Struct (or array of structs) to its C bytes.
     */
    public static byte[] ObjToBytes(Object obj) {
        // Null gives an empty array rather than null, so callers can pass the result on without a
        // check.
        if (obj == null) {
            return new byte[0];
        }
        // The buffer is sized first, then write moves through it field by field. Both use the same
        // field order and null substitution, so write ends exactly at out.length.
        byte[] out = new byte[SizeOf(obj)];
        write(obj, out, 0);
        return out;
    }

    /**
     * Fills a struct (or each element of an array of structs, in order) from C bytes.
     * Stops where the data ends; what is not covered keeps its value.
     *
     * @return the number of bytes read
     */
    public static int BytesToObj(Object obj, byte[] data) {
        // A null target or null data reads nothing, the same result as empty data.
        if (obj == null || data == null) {
            return 0;
        }
        return read(obj, data, 0);
    }

    /**
     * Writes obj starting at pos and returns the position after it. The buffer must already be
     * large enough, which ObjToBytes ensures through SizeOf.
     */
    private static int write(Object obj, byte[] out, int pos) {
        Class<?> cls = obj.getClass();
        if (cls.isArray()) {
            Class<?> ct = cls.getComponentType();
            int n = Array.getLength(obj);
            for (int i = 0; i < n; i++) {
                if (ct.isPrimitive()) {
                    pos = writePrimitive(ct, Array.get(obj, i), out, pos);
                } else {
                    Object e = Array.get(obj, i);
                    // A null element is written as a default-constructed instance; the array
                    // itself is not changed.
                    pos = write(e != null ? e : newInstance(ct), out, pos);
                }
            }
            return pos;
        }
        try {
            for (Field f : structFields(cls)) {
                Class<?> t = f.getType();
                // For a primitive field the boxed value from get is never null, so writePrimitive
                // can unbox it directly.
                Object v = f.get(obj);
                if (t.isPrimitive()) {
                    pos = writePrimitive(t, v, out, pos);
                } else {
                    pos = write(v != null ? v : newInstance(t), out, pos);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return pos;
    }

    /**
     * Puts the value's raw bits into a long and stores the low size bytes, least significant
     * first. For example, the int 0x01020304 is written as 04 03 02 01, and the short -2
     * sign-extends to ...FFFE, so its 2 bytes are FE FF.
     */
    private static int writePrimitive(Class<?> t, Object v, byte[] out, int pos) {
        long bits;
        if (t == boolean.class) {
            bits = (Boolean) v ? 1 : 0;
        } else if (t == char.class) {
            bits = (Character) v;
        } else if (t == float.class) {
            // Raw bit conversion keeps the exact float pattern, including NaN payloads, so read
            // gives back the same bits.
            bits = Float.floatToRawIntBits((Float) v);
        } else if (t == double.class) {
            bits = Double.doubleToRawLongBits((Double) v);
        } else {
            bits = ((Number) v).longValue();
        }
        int size = primitiveSize(t);
        for (int i = 0; i < size; i++) {
            // The unsigned shift brings byte i of the value to the bottom, and the byte cast keeps
            // only those 8 bits.
            out[pos + i] = (byte) (bits >>> (8 * i));
        }
        return pos + size;
    }

    /**
     * Reads into obj from data at pos; returns the position after it (never more than data.length).
     */
    private static int read(Object obj, byte[] data, int pos) {
        Class<?> cls = obj.getClass();
        if (cls.isArray()) {
            Class<?> ct = cls.getComponentType();
            int n = Array.getLength(obj);
            // The loop also stops when the data runs out; the remaining elements keep their
            // values.
            for (int i = 0; i < n && pos < data.length; i++) {
                if (ct.isPrimitive()) {
                    int size = primitiveSize(ct);
                    // A primitive that would run past the end is not read partly. With 3 bytes
                    // left for an int, nothing is set and data.length is returned, which also
                    // stops every enclosing loop.
                    if (pos + size > data.length) {
                        return data.length;
                    }
                    Array.set(obj, i, readPrimitive(ct, data, pos));
                    pos += size;
                } else {
                    Object e = Array.get(obj, i);
                    if (e == null) {
                        e = newInstance(ct);
                        Array.set(obj, i, e);
                    }
                    pos = read(e, data, pos);
                }
            }
            return pos;
        }
        try {
            for (Field f : structFields(cls)) {
                // Once the data is used up, the remaining fields keep their previous values.
                if (pos >= data.length) {
                    break;
                }
                Class<?> t = f.getType();
                if (t.isPrimitive()) {
                    int size = primitiveSize(t);
                    if (pos + size > data.length) {
                        return data.length;
                    }
                    f.set(obj, readPrimitive(t, data, pos));
                    pos += size;
                } else {
                    // Nested structs are filled in place. The existing object keeps its identity,
                    // so the arrays it already holds decide how many bytes it consumes.
                    Object v = f.get(obj);
                    if (v == null) {
                        v = newInstance(t);
                        f.set(obj, v);
                    }
                    pos = read(v, data, pos);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return pos;
    }

    /**
     * Assembles up to 8 bytes, little-endian, into a long. Masking with 0xFF stops a byte such as
     * 0xFE from sign-extending into the higher bits. The narrowing casts then restore the sign,
     * e.g. bytes FE FF read as a short give -2.
     */
    private static Object readPrimitive(Class<?> t, byte[] data, int pos) {
        int size = primitiveSize(t);
        long bits = 0;
        for (int i = 0; i < size; i++) {
            bits |= (data[pos + i] & 0xFFL) << (8 * i);
        }
        if (t == byte.class) {
            return (byte) bits;
        } else if (t == boolean.class) {
            // Any non-zero byte reads as true, while write only produces 0 or 1.
            return bits != 0;
        } else if (t == short.class) {
            return (short) bits;
        } else if (t == char.class) {
            return (char) bits;
        } else if (t == int.class) {
            return (int) bits;
        } else if (t == float.class) {
            return Float.intBitsToFloat((int) bits);
        } else if (t == double.class) {
            return Double.longBitsToDouble(bits);
        }
        // Only long reaches this point, and all 8 bytes are its value.
        return bits;
    }

    /**
     * C string (UTF-8, up to the first NUL) to a String; "" for null.
     */
    public static String ToString(byte[] data) {
        return ToString(data, "UTF-8");
    }

    /**
     * C string in the given charset (up to the first NUL) to a String; "" for null.
     * An unknown charset falls back to UTF-8.
     */
    public static String ToString(byte[] data, String charset) {
        if (data == null) {
            return "";
        }
        // The whole array is scanned. Bytes after the first NUL are ignored, and an array with no
        // NUL is converted in full.
        return toString(data, 0, data.length, charset);
    }

    /**
     * GB2312 C string in {@code data[offset, offset+len)} (up to the first NUL) to a String.
     */
    public static String ToGB2312(byte[] data, int offset, int len) {
        if (data == null) {
            return "";
        }
        // The length is clipped to what is left after offset, so a large len does not overrun. For
        // example, offset 10 and len 32 on a 20-byte array scans 10 bytes.
        return toString(data, offset, Math.min(len, data.length - offset), "GB2312");
    }

    private static String toString(byte[] data, int offset, int len, String charset) {
        int end = offset;
        // The scan stops at the first 0 byte or at offset + len, whichever comes first; the NUL
        // itself is not part of the string.
        while (end < offset + len && data[end] != 0) {
            end++;
        }
        try {
            return new String(data, offset, end - offset, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data, offset, end - offset, StandardCharsets.UTF_8);
        }
    }

    /**
     * Copies a String (UTF-8) into a fixed C char array, NUL-padded; it keeps at least one NUL at the end,
     * so a longer value is cut. A null value clears the array.
     */
    public static void SetValue(byte[] dst, String value) {
        if (dst == null) {
            return;
        }
        // The whole array is zeroed first, so no bytes of a longer previous value remain after the
        // new one.
        java.util.Arrays.fill(dst, (byte) 0);
        if (value == null) {
            return;
        }
        byte[] src = value.getBytes(StandardCharsets.UTF_8);
        // At most dst.length - 1 bytes are copied, so the last byte stays NUL. For example, a
        // 10-byte value copied into an 8-byte array keeps its first 7 bytes.
        System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length - 1));
    }
}
