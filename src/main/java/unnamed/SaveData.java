/*
 * Holds the player data that is saved and loaded through DataInputStream and DataOutputStream.
 * init fills every string slot with "" so that writeUTF, which throws NullPointerException on
 * null, has a value to write. Array lengths set how many items each loop reads or writes, so
 * changing a length or the field order changes the byte layout and older records no longer read
 * back correctly. readState calls reset first, so loading replaces the state and does not add to
 * it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Persistent player data in two records. writeFields/readFields cover the name slots and the music choice;
 * writeState/readState cover the inventory and flags. Each reader must consume fields in exactly
 * the order its writer emits them.
 */
public final class SaveData {
    public String[] nameSlots = new String[10];
    public int currentIndex;
    public int musicOn = 0;
    public int[] stats = new int[2];
    public Vector clues = new Vector();
    /**
     * Written and read row by row: counters[0][0], counters[0][1], counters[1][0] and so on, 36
     * ints in all.
     */
    public int[][] counters = new int[18][2];
    public int cluePoints = 0;
    /**
     * Starts at 1, and reset returns it to 1 rather than 0.
     */
    public int levelsUnlocked = 1;
    public int kills = 0;
    public int lives = 0;
    public int achievementPoints = 0;
    /**
     * writeState has no null check for these, so every entry must stay non-null; init and reset
     * put "" in each.
     */
    public String[] achievementNames = new String[22];
    public int[] sceneFlags = new int[17];

    public SaveData() {
        this.init();
    }

    /**
     * Clears only the fields saved by writeState. The nameSlots, currentIndex, musicOn, lives and
     * stats fields are left untouched.
     */
    public final  void reset() {
        this.clues.removeAllElements();
        for (int i = 0; i < this.counters.length; i++) {
            for (int j = 0; j < this.counters[i] .length; j++) {
                this.counters[i] [j] = 0;
            }
        }
        this.cluePoints = 0;
        this.levelsUnlocked = 1;
        this.kills = 0;
        this.achievementPoints = 0;
        for (int k = 0; k < this.achievementNames.length; k++) {
            this.achievementNames[k] = "";
        }
        for (int m = 0; m < this.sceneFlags.length; m++) {
            this.sceneFlags[m] = 0;
        }
    }

    /**
     * Only nameSlots and achievementNames get values here; the numeric fields keep their Java
     * defaults or initialisers.
     */
    private void init() {
        for (int i = 0; i < this.nameSlots.length; i++) {
            this.nameSlots[i] = "";
        }
        for (int j = 0; j < this.achievementNames.length; j++) {
            this.achievementNames[j] = "";
        }
        this.currentIndex = 0;
    }

    /**
     * Reads in writeFields order: 10 strings, currentIndex, musicOn, lives, then 2 stats ints. A
     * short stream throws EOFException after the earlier fields are already replaced.
     */
    public final void readFields(DataInputStream dataInputStream) throws IOException {
        for (int i = 0; i < this.nameSlots.length; i++) {
            this.nameSlots[i] = dataInputStream.readUTF();
        }
        this.currentIndex = dataInputStream.readInt();
        this.musicOn = dataInputStream.readInt();
        this.lives = dataInputStream.readInt();
        for (int j = 0; j < this.stats.length; j++) {
            this.stats[j] = dataInputStream.readInt();
        }
    }

    public final void writeFields(DataOutputStream dataOutputStream) throws IOException {
        for (int i = 0; i < this.nameSlots.length; i++) {
            // A null slot is replaced in the object itself, so writing also leaves the field set
            // to "".
            if (this.nameSlots[i] == null) {
                this.nameSlots[i] = "";
            }
            dataOutputStream.writeUTF(this.nameSlots[i]);
        }
        dataOutputStream.writeInt(this.currentIndex);
        dataOutputStream.writeInt(this.musicOn);
        dataOutputStream.writeInt(this.lives);
        for (int j = 0; j < this.stats.length; j++) {
            dataOutputStream.writeInt(this.stats[j]);
        }
    }

    public final void readState(DataInputStream dataInputStream) throws IOException {
        // Clears the clues first so earlier entries don't pile up; if reading fails partway,
        // fields read so far hold new values and the rest stay reset.
        this.reset();
        // Count prefix written by writeState; a value of 0 or less reads no clues.
        int itemCount = dataInputStream.readInt();
        for (int i = 0; i < itemCount; i++) {
            this.clues.addElement(dataInputStream.readUTF());
        }
        for (int j = 0; j < this.counters.length; j++) {
            for (int k = 0; k < this.counters[j] .length; k++) {
                this.counters[j] [k] = dataInputStream.readInt();
            }
        }
        this.cluePoints = dataInputStream.readInt();
        this.levelsUnlocked = dataInputStream.readInt();
        this.kills = dataInputStream.readInt();
        this.achievementPoints = dataInputStream.readInt();
        for (int m = 0; m < this.achievementNames.length; m++) {
            this.achievementNames[m] = dataInputStream.readUTF();
        }
        for (int n = 0; n < this.sceneFlags.length; n++) {
            this.sceneFlags[n] = dataInputStream.readInt();
        }
    }

    public final void writeState(DataOutputStream dataOutputStream) throws IOException {
        // The count comes first so readState knows how many strings follow; each clue is cast to
        // String, so any other object in the vector throws ClassCastException.
        dataOutputStream.writeInt(this.clues.size());
        for (int i = 0; i < this.clues.size(); i++) {
            dataOutputStream.writeUTF((String)this.clues.elementAt(i));
        }
        for (int j = 0; j < this.counters.length; j++) {
            for (int k = 0; k < this.counters[j] .length; k++) {
                dataOutputStream.writeInt(this.counters[j] [k]);
            }
        }
        dataOutputStream.writeInt(this.cluePoints);
        dataOutputStream.writeInt(this.levelsUnlocked);
        dataOutputStream.writeInt(this.kills);
        dataOutputStream.writeInt(this.achievementPoints);
        for (int m = 0; m < this.achievementNames.length; m++) {
            dataOutputStream.writeUTF(this.achievementNames[m]);
        }
        for (int n = 0; n < this.sceneFlags.length; n++) {
            dataOutputStream.writeInt(this.sceneFlags[n]);
        }
    }
}
