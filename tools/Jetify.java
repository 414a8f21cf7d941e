import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Maps a library's references to the old Android support library onto AndroidX, as Gradle's
 * Jetifier does when an app uses such a library. The refresh-layout kernel that the registry
 * serves is built that way. Rewrites the names in each class's constant pool; the rest of the
 * class file refers to that pool by index, so it is copied as it is.
 * Usage: java tools/Jetify.java classes.jar (rewritten in place)
 */
public class Jetify {

    // More specific names first: each is replaced before a shorter prefix could catch it.
    private static final String[][] MAP = {
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
            {"android/support/v4/view/", "androidx/core/view/"},
            {"android/support/v4/content/", "androidx/core/content/"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
            {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
            {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
            {"android/support/annotation/", "androidx/annotation/"},
    };

    public static void main(String[] args) throws IOException {
        Path jar = Paths.get(args[0]);
        Path out = Paths.get(args[0] + ".tmp");
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar));
             ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(out))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                zip.putNextEntry(new ZipEntry(e.getName()));
                zip.write(e.getName().endsWith(".class") ? rewrite(data) : data);
                zip.closeEntry();
            }
        }
        Files.move(out, jar, StandardCopyOption.REPLACE_EXISTING);
    }

    private static byte[] rewrite(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(in.readInt());      // magic
        out.writeInt(in.readInt());      // minor and major version
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: // Utf8: the names are ASCII, so the modified UTF-8 reads as plain UTF-8
                    byte[] utf = new byte[in.readUnsignedShort()];
                    in.readFully(utf);
                    String s = new String(utf, StandardCharsets.UTF_8);
                    if (s.contains("android/support/")) {
                        for (String[] m : MAP) {
                            s = s.replace(m[0], m[1]);
                        }
                        utf = s.getBytes(StandardCharsets.UTF_8);
                    }
                    out.writeShort(utf.length);
                    out.write(utf);
                    break;
                case 5: case 6: // long, double: eight bytes and two slots
                    copy(in, out, 8);
                    i++;
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    copy(in, out, 4);
                    break;
                case 15:
                    copy(in, out, 3);
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    copy(in, out, 2);
                    break;
                default:
                    throw new IOException("unknown constant pool tag " + tag);
            }
        }
        in.transferTo(out);
        out.flush();
        return bytes.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out, int n) throws IOException {
        out.write(in.readNBytes(n));
    }
}
