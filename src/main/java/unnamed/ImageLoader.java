package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Reads images and other files from a resource pack such as /res.pak, kept in memory once read.
 * <p>
 * Pack format, numbers big-endian as java.io.DataOutputStream writes them: an int, the number of
 * entries; then for each entry its name as writeUTF writes it (an unsigned 16-bit byte count, then
 * the name in UTF-8), an int, the file's length in bytes, and that many bytes of the file. The
 * names are the paths the callers ask for, such as "/fanhui.png" or "/dian_y.a2".
 */
public class ImageLoader {
    private Hashtable entries = new Hashtable();

    /** Reads the pack at resource path pak; an unreadable pack is logged and holds no entries. */
    public ImageLoader(String pak) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(pak));
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String name = in.readUTF();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                entries.put(name, data);
            }
            in.close();
        } catch (Exception e) {
            System.err.println("no pack " + pak);
            Collision.report(e);
        }
    }

    /** The image of entry name, or null (logged) when the pack has no such image. */
    public Image loadImage(String name) {
        byte[] data = loadBytes(name);
        return data == null ? null : Image.createImage(data, 0, data.length);
    }

    /** The bytes of entry name, or null (logged) when the pack has no such entry. */
    public byte[] loadBytes(String name) {
        byte[] data = (byte[]) entries.get(name);
        if (data == null) {
            System.err.println("no entry " + name);
        }
        return data;
    }
}
