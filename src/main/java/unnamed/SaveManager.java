/*
 * Keeps one SaveData2 and copies it to and from a record store opened by name, creating the store
 * if it is missing. getInstance opens the shared static store, so it must run before the other
 * methods. saveRecord serialises the state with SaveData2.write, and loadRecord reads it back as
 * four ints and five UTF strings, so both sides must keep the same field order. Failures are
 * printed and not rethrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveManager {
    private static SaveManager instance;
    /**
     * Static, so every caller shares one open store; it stays null while opening fails, and
     * getInstance tries again on its next call.
     */
    private static RecordStore recordStore;
    private SaveData2 gameState = new SaveData2();

    private static String storeName = "record4444";

    /**
     * Reports 0 when the store is not open.
     */
    public static int getRecordCount() {
        try {
            return recordStore.getNumRecords();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static SaveManager getInstance() {
        if (instance == null) {
            instance = new SaveManager();
        }
        if (recordStore == null) {
            try {
                recordStore = RecordStore.openRecordStore(storeName, true);
            } catch (RecordStoreException recordStoreException) {
                recordStoreException.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return instance;
    }

    public final SaveData2 getGameState() {
        return gameState;
    }

    public final void saveRecord(int recordId) {
        if (instance == null)
            return;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            gameState.write(dataOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            // An id past the current record count is not written directly: a new record is
            // appended instead, with whatever id the store assigns. With 1 record, saveRecord(3)
            // appends.
            if (recordStore.getNumRecords() < recordId) {
                recordStore.addRecord(bytes, 0, bytes.length);
            } else {
                recordStore.setRecord(recordId, bytes, 0, bytes.length);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (byteArrayOutputStream != null)
                    byteArrayOutputStream.close();
                if (dataOutputStream != null)
                    dataOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean loadRecord(int recordId) {
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            if (instance == null)
                return false;
            System.out.println(new StringBuffer().append(":::::::").append(recordStore.getNumRecords()).toString());
            // An empty store, or one with fewer records than recordId, is seeded by appending the
            // current state; the call then returns false and leaves gameState unchanged.
            if (recordStore.getNumRecords() <= 0 || recordStore.getNumRecords() < recordId) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                gameState.write(dataOutputStream);
                byte[] bytes = byteArrayOutputStream.toByteArray();
                recordStore.addRecord(bytes, 0, bytes.length);
                return false;
            }
            // Record ids in a record store start at 1, so ids below 1 are not read.
            if (recordId <= 0)
                return false;
            byte[] bytes = recordStore.getRecord(recordId);
            byteArrayInputStream = new ByteArrayInputStream(bytes);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            SaveData2 gameState = this.gameState;
            DataInputStream input = dataInputStream;
            SaveData2 target = gameState;
            // Fields are assigned as they are read, so a failure part-way leaves the earlier
            // fields updated and returns false.
            target.level = input.readInt();
            target.stage = input.readInt();
            target.kills = input.readInt();
            target.gold = input.readInt();
            target.title = input.readUTF();
            target.subtitle = input.readUTF();
            target.description = input.readUTF();
            target.extra = input.readUTF();
            target.note = input.readUTF();
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        } finally {
            try {
                if (byteArrayInputStream != null)
                    byteArrayInputStream.close();
                if (dataInputStream != null)
                    dataInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
