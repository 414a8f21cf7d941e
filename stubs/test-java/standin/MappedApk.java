package standin;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Stands in for the phone's memory mapping of an APK: Android's signature verifier (APK Signature
 * Scheme v2/v3, behind PackageManager.getPackageArchiveInfo with GET_SIGNATURES) digests the file
 * through MemoryMappedFileDataSource, which maps it with Os.mmap and wraps the mapping in libcore's
 * DirectByteBuffer, a class no JVM has. This shadow hands the digester the same bytes, read from
 * the file. It is named in src/test/resources/robolectric.properties, so every test has it.
 */
@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class MappedApk {
    @RealObject
    private Object source;

    @Implementation
    protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object digester, long offset, int size)
            throws IOException {
        FileDescriptor fd = ReflectionHelpers.getField(source, "mFd");
        long start = ReflectionHelpers.<Long>getField(source, "mFilePosition") + offset;
        // The verifier owns the descriptor: the channel is not closed, which would close it.
        FileChannel file = new FileInputStream(fd).getChannel();
        ByteBuffer bytes = ByteBuffer.allocate(size);
        while (bytes.hasRemaining()) {
            if (file.read(bytes, start + bytes.position()) < 0) {
                throw new EOFException();
            }
        }
        bytes.flip();
        ReflectionHelpers.callInstanceMethod(digester, "consume", ClassParameter.from(ByteBuffer.class, bytes));
    }
}
