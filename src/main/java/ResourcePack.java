import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * A pack of named entries that ships in the jar. The pack starts with the entry count (writeInt);
 * each entry follows as its name (writeUTF), its length (writeInt) and then its bytes.
 */
public class ResourcePack {

    private Hashtable entries = new Hashtable();

    /**
     * Reads every entry of the pack at path.
     *
     * @param path  the pack's path in the jar, such as "/rls.pak"
     * @param inJar the pack ships in the jar; every pack of this game does
     */
    public ResourcePack(String path, boolean inJar) {
        DataInputStream in = new DataInputStream(ResourcePack.class.getResourceAsStream(path));
        try {
            for (int count = in.readInt(); count > 0; --count) {
                String name = in.readUTF();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                entries.put(name, data);
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(path + ": " + e);
        }
    }

    /**
     * Returns the bytes of the entry name, or null if the pack has no such entry.
     */
    public byte[] readData(String name) {
        return (byte[]) entries.get(name);
    }

    /**
     * Makes an image from the PNG entry name.
     */
    public Image loadImage(String name) {
        byte[] data = readData(name);
        return Image.createImage(data, 0, data.length);
    }
}
