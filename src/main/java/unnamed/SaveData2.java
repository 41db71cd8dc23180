/*
 * Holds one save record and writes it as four ints followed by five UTF strings. Any reader must
 * use the same order.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveData2 {
    public int level = 0;
    public int stage = 0;
    public int kills;
    public int gold = 0;
    public String title = "";
    public String subtitle = "";
    public String description = "";
    public String extra = "";
    public String note = "";

    /**
     * The strings default to "" because DataOutputStream.writeUTF throws on null. Each string
     * encodes to at most 65535 bytes.
     */
    public final void write(DataOutputStream dos) throws IOException {
        dos.writeInt(this.level);
        dos.writeInt(this.stage);
        dos.writeInt(this.kills);
        dos.writeInt(this.gold);
        dos.writeUTF(this.title);
        dos.writeUTF(this.subtitle);
        dos.writeUTF(this.description);
        dos.writeUTF(this.extra);
        dos.writeUTF(this.note);
    }
}
