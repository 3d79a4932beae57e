/*
 * Keeps string settings in an in-memory Hashtable that is filled from an RMS record store when the
 * object is built, each record holding one key|value pair. put and get touch only the table; save
 * deletes every stored record and writes the whole table back, so changes survive a restart only
 * after save is called.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Preferences {
	
	private Hashtable settings;
	private String storeName;
	
	public Preferences(String storeName) throws RecordStoreException {
		
		super(); 
		this.storeName = storeName;
		settings = new Hashtable();
		load();
	}
	
	public final String get(String key) {
		return (String)settings.get(key);
	}
	
	public final void put(String key, String value) {
		// A null value is stored as the empty string, because a Hashtable cannot hold null values.
		if (value == null) value = "";
		settings.put(key, value);
	}
	
	private void load() throws RecordStoreException {
		
		RecordStore store = null;
		RecordEnumeration re = null;
		
		try {
			
			store = RecordStore.openRecordStore(storeName, true);
			re = store.enumerateRecords(null, null, false);
			String line = null;
			
			while (re.hasNextElement()) {
				line = new String(re.nextRecord());
				// Splits at the first '|', so a key must not contain '|', while a value may.
				int i = line.indexOf("|");
				put(line.substring(0, i), line.substring(i+1));
			}
		}
		
		finally {
			// The enumeration is released before the store is closed, and both run even when
			// reading a record throws.
			if (re != null) re.destroy();
			if (store != null) store.closeRecordStore();
		}
	}
	
	public final boolean isEmpty() throws RecordStoreException {
		
		RecordStore store = null;
		try {
			// Opening with create set to true makes the store if it is absent, so a first run
			// reports empty.
			store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() == 0) return true;
		}
		finally {
			if (store != null) store.closeRecordStore();
		}
		return false;
	}
	
	public final void save() throws RecordStoreException {
		
		RecordStore store = null;
		RecordEnumeration re = null;
		
		try {
			
			// Obtain the RMS record store
			store = RecordStore.openRecordStore(storeName, true);
			re = store.enumerateRecords(null, null, false);
			
			// Remove the old records, then go through our settings hashtable
			while (re.hasNextElement()) store.deleteRecord(re.nextRecordId());
			Enumeration keys = settings.keys();
			
			while (keys.hasMoreElements()) {
				
				// Get key and associated value
				String key = (String)keys.nextElement();
				String value = get(key);
				String pref = key + "|" + value;
				// Uses the platform default encoding, the same one load relies on in new
				// String(bytes).
				byte[] bytes = pref.getBytes();
				
				// And write it into the record store
				store.addRecord(bytes, 0, bytes.length);
			}
		}
		
		finally {
			if (re != null) re.destroy();
			if (store != null) store.closeRecordStore();
		}
	}
}
