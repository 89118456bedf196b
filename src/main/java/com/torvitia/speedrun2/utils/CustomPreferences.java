/*
 * Stores settings in a libGDX Preferences file, with both keys and values Base64-encoded. Booleans
 * are kept as native booleans under an encoded key. Float, Integer, Long and String values are
 * turned into big-endian bytes and then into Base64. get must be called with the same class that
 * was used in put, because the class picks the decoder.
 */
package com.torvitia.speedrun2.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Base64Coder;

import java.nio.ByteBuffer;

public class CustomPreferences {
    
    /**
     * Created when the class is first used, so Gdx.app must already exist by then.
     */
    private static final Preferences prefs =
	Gdx.app.getPreferences("GdxPref");

    public static void put(final String s, final Object o) {
	if(o instanceof Boolean)
	    prefs.putBoolean(encode(s), (Boolean)o);
	else
	    prefs.putString(encode(s), encode(o));

	// Flushing on every put writes the file each time.
	prefs.flush();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(final String s, Object defO, final Class<T> o) {
	// defO must be a non-null Boolean here, because it is unboxed as the default.
	if(o == Boolean.class)
	    return (T) (Boolean) prefs.getBoolean(encode(s), (Boolean)defO);
	final String def = prefs.getString(encode(s), "");
	// An empty stored string counts as absent. A String value of "" therefore encodes to "" and
	// comes back as defO.
	if(!def.equals("")) return (T) decode(def, o);
	else return (T) defO;
    }


    /**
     * Example: Integer 1 becomes the bytes 00 00 00 01, which are stored as "AAAAAQ==". Any other
     * type, such as Double, throws IllegalArgumentException; put also passes keys through here.
     */
    private static String encode(final Object o) {
	String ret;
	if(o instanceof Float)
	    ret = String.valueOf(Base64Coder.encode(float2ByteArray((Float) o)));
	else if(o instanceof Integer)
	    ret = String.valueOf(Base64Coder.encode(int2ByteArray((Integer) o)));
	else if(o instanceof String)
	    ret = String.valueOf(Base64Coder.encode(string2ByteArray((String) o)));
	else if(o instanceof Long)
	    ret = String.valueOf(Base64Coder.encode(long2ByteArray((Long) o)));
	else throw new IllegalArgumentException();
	return ret;
    }

    /**
     * Reading with the wrong class fails or misreads. A 4-byte Integer read as Long underflows the
     * buffer, while a Float read as Integer returns its raw bits.
     */
    private static Object decode(final String s, final Class o) {
	Object ret;
	if(o == Float.class)
	    ret = ByteBuffer.wrap(Base64Coder.decode(s)).getFloat();
	else if(o == Integer.class)
	    ret = ByteBuffer.wrap(Base64Coder.decode(s)).getInt();
	else if(o == String.class)
	    ret = new String(Base64Coder.decode(s));
	else if(o == Long.class)
	    ret = ByteBuffer.wrap(Base64Coder.decode(s)).getLong();
	else throw new IllegalArgumentException();
	return ret;
    }

    private static byte[] long2ByteArray(long value) {
        return ByteBuffer.allocate(8).putLong(value).array();
    }

    private static byte[] float2ByteArray(float value) {
        return ByteBuffer.allocate(4).putFloat(value).array();
    }

    private static byte[] int2ByteArray(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    /**
     * getBytes here and new String in decode both use the platform default charset.
     */
    private static byte[] string2ByteArray(String value) {
        return value.getBytes();
    }
	
}
