/*
 * Stores one string per key in its own RMS record store, as the value's bytes in the platform
 * default encoding in record 1.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Keeps each value as the first record of a record store named by its key.
 */
public final class Storage
{
    public static String read(String key)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(key, false);
            String value = new String(store.getRecord(1));
            store.closeRecordStore();
            return value;
        }
        catch (Exception ex)
        {
            // Any failure, a missing store included (it is opened without create), reads as null.
            return null;
        }
    }

    public static void write(String value, String key)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(key, true);
            byte[] data = value.getBytes();
            // A new store gets its first record added; later writes overwrite record 1, so a key
            // holds one value.
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            }
            else
            {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
