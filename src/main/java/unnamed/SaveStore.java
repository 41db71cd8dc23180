/*
 * A singleton that keeps one SaveData object in the RMS record store named "record". Record 1
 * holds the fields written by writeFields, and other ids hold the state written by writeState. The
 * first getInstance call opens or creates the store and loads record 1. saveRecord serialises the
 * data to bytes and adds or overwrites the record, and loadRecord reads it back into the same
 * object. Failures are printed rather than thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveStore
{
  private static String recordName = "record";
  private static SaveStore instance;
  private SaveData data = new SaveData();
  private static RecordStore recordStore;

  public static SaveStore getInstance()
  {
    if (instance == null)
    {
      instance = new SaveStore();
    }

    if (recordStore == null) {
      try {
        recordStore = RecordStore.openRecordStore(recordName, true);
      }
      catch (RecordStoreException ex) {
        ex.printStackTrace();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }

      // This runs only while the store is first being opened; if opening failed, loadRecord
      // catches the resulting exception and returns false.
      instance.loadRecord(1);
    }
    return instance;
  }

  public final SaveData getData() {
    return data;
  }

  public final void saveRecord(int id)
  {
    if (instance != null) {
      ByteArrayOutputStream bos = null;
      DataOutputStream dos = null;
      try {
        bos = new ByteArrayOutputStream();
        dos = new DataOutputStream(bos);

        if (id == 1)
          data.writeFields(dos);
        else
          data.writeState(dos);

        byte[] buf = bos.toByteArray();

        // RMS ids start at 1, so fewer records than id means the record does not exist yet, and
        // the data is appended instead.
        if (recordStore.getNumRecords() < id)
          recordStore.addRecord(buf, 0, buf.length);
        else
          recordStore.setRecord(id, buf, 0, buf.length);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
      finally
      {
        try
        {
          if (bos != null)
            bos.close();
          if (dos != null)
            dos.close();
        }
        catch (IOException ex)
        {
          ex.printStackTrace();
        }
      }
    }
  }

  public final boolean loadRecord(int id)
  {
    ByteArrayInputStream bis = null;
    DataInputStream dis = null;
    try {
      if (instance == null)
        return false;
      // When the record is missing, the current in-memory data is written as a new record so that
      // later saves can overwrite it, and false reports that nothing was read.
      if ((recordStore.getNumRecords() <= 0) || 
        (recordStore.getNumRecords() < id)) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        if (id == 1)
          data.writeFields(dos);
        else {
          data.writeState(dos);
        }
        byte[] b = bos.toByteArray();
        recordStore.addRecord(b, 0, b.length);
        return false;
      }

      if (id <= 0)
        return false;
      byte[] buf = recordStore.getRecord(id);
      bis = new ByteArrayInputStream(buf);
      dis = new DataInputStream(bis);

      if (id == 1)
        data.readFields(dis);
      else
        data.readState(dis);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return false;
    }
    finally
    {
      try
      {
        if (bis != null)
          bis.close();
        if (dis != null)
          dis.close();
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
    return true;
  }
}
