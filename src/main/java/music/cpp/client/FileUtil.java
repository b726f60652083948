package music.cpp.client;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FileUtil {
    /**
     * Writes a flag telling whether s is present, then s itself, so a null string survives the
     * round trip through readString.
     */
    public static void writeString(DataOutput out, String s) throws IOException {
        out.writeBoolean(s != null);
        if (s != null)
            out.writeUTF(s);
    }

    /**
     * Reads what writeString wrote: null when the flag is false.
     */
    public static String readString(DataInput in) throws IOException {
        if (!in.readBoolean())
            return null;
        return in.readUTF();
    }
}
