/*
 * Stores string preferences in a named RMS record store, with each key and value kept as
 * consecutive UTF-8 records. The entries Vector of ChoiceValue mirrors them and is loaded once at
 * construction. Reads are served from that Vector. Writes update it, then either overwrite the
 * value record of an existing key or append a new key and value pair. Booleans are kept as "1" and
 * "0".
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PrefStore {
    private String storeName;
    public Vector entries = new Vector();

    public PrefStore(String name) {
        this.storeName = name;
        this.loadEntries();
    }

    public final void putBoolean(String key, boolean value)
    {
        String stringValue = value ? "1" : "0";

        this.putValue(key, stringValue);
    }

    private void putValue(String key, String value) {
        int index = this.updateEntry(key, value);

        // updateEntry returns the key's record id, which is at least 1 for a found key and -1
        // otherwise. Entry 0 gives 1, so its value lives in record 2.
        if (index > 0) {
            this.writeRecord(index, value);
        } else {
            this.addEntry(key, value);
        }

    }

    public final boolean getBoolean(String key, boolean defaultValue)
    {
        String defaultString = defaultValue ? "1" : "0";

        // Any stored text other than "1" reads as false.
        return this.getValue(key, defaultString).equals("1");
    }

    private String getValue(String key, String defaultValue)
    {
        String value = this.findValue(key);

        if (value != null)
        {
            return value;
        }
        else
        {
            // A missing key is written with its default, so the next read finds it.
            this.putValue(key, defaultValue);

            return defaultValue;
        }
    }

    // records are stored as consecutive key/value pairs
    private void loadEntries()
    {
        try
        {
            entries.removeAllElements();

            RecordStore r = RecordStore.openRecordStore(this.storeName, true);
            int i = 0;

            while (i < r.getNumRecords())
            {
                // The key is record i + 1 and the value is record i + 2. With four records the
                // loop reads the pairs 1-2 and 3-4.
                ChoiceValue v = new ChoiceValue(new String(SocketClient.fromUtf8(r.getRecord(i + 1))), new String(SocketClient.fromUtf8(r.getRecord(i + 2))));

                entries.addElement(v);

                i += 2;
            }

            r.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
        }
    }

    private String findValue(String key)
    {
        for (int i = 0; i < entries.size(); i++)
        {
            ChoiceValue v = (ChoiceValue)entries.elementAt(i);

            if (v.name.equals(key))
            {
                return v.value;
            }
        }

        return null;
    }

    private int updateEntry(String key, String value)
    {
        for (int i = 0; i < entries.size(); i++)
        {
            ChoiceValue v = (ChoiceValue)entries.elementAt(i);

            if (v.name.equals(key))
            {
                v.value = value;

                // Entry i sits in records 2i + 1 (key) and 2i + 2 (value); writeRecord adds one to
                // reach the value.
                return 1 + i * 2;
            }
        }

        return -1;
    }

    private void writeRecord(int recordId, String value)
    {
        try
        {
            byte[] bytes = SocketClient.toUtf8Bytes(value);
            // Opened without create, relying on loadEntries having created the store. Errors are
            // ignored, so the in-memory value is still changed.
            RecordStore r = RecordStore.openRecordStore(this.storeName, false);

            r.setRecord(recordId + 1, bytes, 0, bytes.length);
            r.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
        }
    }

    private void addEntry(String key, String value)
    {
        try
        {
            // The entry goes into memory before the store is written, so a failed write still
            // leaves it readable until the next load.
            entries.addElement(new ChoiceValue(key, value));

            byte[] k = SocketClient.toUtf8Bytes(key);
            byte[] v = SocketClient.toUtf8Bytes(value);
            RecordStore r = RecordStore.openRecordStore(this.storeName, false);

            r.addRecord(k, 0, k.length);
            r.addRecord(v, 0, v.length);
            r.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
        }
    }
}
