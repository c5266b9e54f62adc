package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper for a value stored in shared preferences. To allow change of the class of the serialized data over time, this class is
 * considered to have a revision (int). When the stored revision differs, the default value is persisted and returned.
 *
 * @param <ValueType> a Type to be used to store the value in shared preferences
 */
public abstract class PersistedValue<ValueType>{
	public Context context;
	public int revision;
	public String key;
	public ValueType value;
	public boolean loaded;
	
	/**
	 * Initializes a value that defaults to the given value if never persisted
	 *
	 * @param context       the context in which a shared preferences file should be created if non-existent
	 * @param key           the key by which to store the value in shared preferences
	 * @param revision      a number to identify the stored data format
	 * @param defaultValue  the default value
	 */
	public PersistedValue(Context context, String key, int revision, ValueType defaultValue){
		// Holds the application context, so this object does not keep a shorter-lived context
		// alive.
		this.context = context.getApplicationContext();
		this.key = key;
		this.revision = revision;
		value = defaultValue;
	}
	
	public ValueType getValue(){
		// Loads at most once. After that the cached value is returned, even if the preferences
		// file changes.
		if(!loaded){
			SharedPreferences prefs = context.getSharedPreferences("persistence.preferences", Context.MODE_PRIVATE);
			// A key with no stored revision reads as 0.
			int oldRev = prefs.getInt("revision_" + key, 0);
			if(revision == oldRev)
				value = readValue(prefs, key, value);
			else{
				// On a revision mismatch the current value, which is the default until loaded,
				// overwrites the stored data, and then the new revision is recorded.
				setValue(value);
				prefs.edit().putInt("revision_" + key, revision).apply();
			}
			loaded = true;
		}
		return value;
	}
	
	public void setValue(ValueType value){
		// Marking the value loaded keeps a later getValue from replacing it with stored data.
		loaded = true;
		this.value = value;
		SharedPreferences.Editor editor = context.getSharedPreferences("persistence.preferences", Context.MODE_PRIVATE).edit();
		try{
			writeValue(editor, key, value);
		}finally{
			// Applied in finally, so edits made before an exception in writeValue are still saved.
			// apply writes asynchronously.
			editor.apply();
		}
	}
	
	public abstract ValueType readValue(SharedPreferences prefs, String key, ValueType defaultValue);
	
	public abstract void writeValue(SharedPreferences.Editor editor, String key, ValueType value);
}
