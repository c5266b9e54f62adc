package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import common.AppContextProvider;

/**
 * A preference that wraps a serializable value. To allow change of the class of the serialized data over time, this preference is considered to have a revision (int). When the revision
 * changes, the default value is returned instead of attempting to interpret stale data.
 *
 * @param <Type> a Serializable type to be used to store the value in shared preferences
 */
public class SerializablePreference<Type extends Serializable> extends PersistedValue<Type>{
	/**
	 * Initializes a preference with version 1
	 *
	 * @param context       the context in which a shared preferences file should be created if non-existent
	 * @param key           the key by which to store the value (given revision) in shared preferences
	 * @param defaultValue  the default value; e.g. if stored data is stale
	 */
	public SerializablePreference(Context context, String key, Type defaultValue){
		// Uses revision 1.
		this(context, key, 1, defaultValue);
	}
	
	/**
	 * Initializes a preference with the given revision
	 *
	 * @param context       the context in which a shared preferences file should be created if non-existent
	 * @param key           the key by which to store the value (given revision) in shared preferences
	 * @param revision      a number to uniquely identify the serialized class type
	 * @param defaultValue  the default value; e.g. if stored data is stale
	 */
	public SerializablePreference(Context context, String key, int revision, Type defaultValue){
		super(context, key, revision, defaultValue);
	}
	
	@Override
	public void writeValue(SharedPreferences.Editor editor, String key, Type value){
		// A null value stores a null string, so a later read finds no string and returns the
		// default.
		if(value != null){
			final String str = serialize(value);
			if(str == null)
				throw new IllegalArgumentException("value could not be serialized for key " + key);
			editor.putString(key, str);
		}else
			editor.putString(key, null);
	}
	
	@Override
	public Type readValue(SharedPreferences prefs, String key, Type defaultValue){
		String str = prefs.getString(key, null);
		if(str == null)
			return defaultValue;
		// deserialize returns null on any failure. The cast to Type is unchecked, so a stored
		// object of another class surfaces only where the value is used.
		return (Type) AppContextProvider.ofNullable((Serializable)deserialize(str)).orElse(defaultValue);
	}
	
	/**
	 * Java-serializes the object and encodes the bytes as a Base64 string. Returns null after
	 * printing the stack trace if writing fails.
	 */
	public static String serialize(final Serializable s){
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try{
			final ObjectOutputStream  oos = new ObjectOutputStream(baos);
			oos.writeObject(s);
			byte[] buf = baos.toByteArray();
			baos.close();
			return new String(Base64.encodeBytes(buf));
		}catch(final IOException e){
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Any exception, such as invalid Base64, an unknown class or corrupt data, is printed and null
	 * is returned.
	 */
	public static Object deserialize(final String base64){
		try{
			final ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decodeString(base64));
			final ObjectInputStream ois = new ObjectInputStream(bais);
			return ois.readObject();
		}catch(final Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
