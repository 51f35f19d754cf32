/*
 * Checks that an ImageLoader built over a pack file returns each stored entry by its name. A PNG
 * entry comes back as an Image of the right size, and raw bytes come back unchanged. A zero-length
 * entry gives an empty array, and a name not in the pack gives null from both loaders. The pack is
 * written beside the test classes, given to the loader as a root-relative name, and deleted in the
 * finally block.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ImageLoaderTest {
    /** Writes a pack in the format of ImageLoader's class comment. */
    private static void writePack(File file, String[] names, byte[][] files) throws Exception {
        // Each entry is a modified-UTF-8 name, an int length and that many bytes, all after an int
        // count. files needs at least names.length elements or the loop throws.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeInt(names.length);
        for (int i = 0; i < names.length; i++) {
            out.writeUTF(names[i]);
            out.writeInt(files[i].length);
            out.write(files[i]);
        }
        out.close();
    }

    @Test
    public void readsEveryEntryOfThePack() throws Exception {
        TestDevice.setUp();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(7, 3, BufferedImage.TYPE_INT_ARGB), "png", png);
        byte[] data = {1, 2, 3, 4, 5};
        // The directory the test classes were loaded from, so the loader is given
        // "/imageloader-test.pak" relative to it.
        File dir = new File(ImageLoaderTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File pack = new File(dir, "imageloader-test.pak");
        writePack(pack, new String[] {"/a.png", "/dian_y.a2", "/empty"}, new byte[][] {png.toByteArray(), data, {}});
        try {
            ImageLoader loader = new ImageLoader("/imageloader-test.pak");
            Image image = loader.loadImage("/a.png");
            assertEquals(7, image.getWidth());
            assertEquals(3, image.getHeight());
            assertArrayEquals(data, loader.loadBytes("/dian_y.a2"));
            // The empty entry exists in the pack, so it yields a zero-length array rather than the
            // null of an absent name.
            assertEquals(0, loader.loadBytes("/empty").length);
            assertNull(loader.loadBytes("/b.png"));
            assertNull(loader.loadImage("/b.png"));
        } finally {
            pack.delete();
        }
    }
}
