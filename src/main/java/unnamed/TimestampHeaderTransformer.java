/*
 * Prefixes the input bytes with a text header made of the current local time, a random UUID and
 * separating spaces. It returns a new array with the header first and the input after it.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public final class TimestampHeaderTransformer extends ChainedProcessor {

    public TimestampHeaderTransformer(ChainedProcessor next) {
        super(next);
    }

    @Override
    public final byte[] encode(byte[] in) {
        // The expected length of 53 is 15 characters of "yyyyMMdd HHmmss", one space, 36 for the
        // UUID string and one more space.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date()));
        stringBuffer.append(" ");
        stringBuffer.append(UUID.randomUUID().toString());
        stringBuffer.append(" ");

        // 添加行头, 为 时间戳 + id;
        // 行头长度不符时返回空数组;

        if (stringBuffer.length() != 53) {
            return new byte[0];
        }

        byte[] heads = StreamWriter.toBytes(stringBuffer.toString());
        byte[] dst = new byte[heads.length + in.length];

        System.arraycopy(heads, 0, dst, 0, heads.length);
        System.arraycopy(in, 0, dst, heads.length, in.length);

        return dst;
    }
}
