/*
 * Writes a JDBC Clob value as a JSON string. A null value becomes a JSON null; otherwise the
 * clob's whole character stream is read into memory and written as one string. The serializer has
 * no fields, so the one shared instance serves every call. A failure while reading surfaces as
 * JsonSerializeException, and an SQLException from opening the stream becomes an IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.sql.Clob;
import java.sql.SQLException;

public class ClobSerializer implements ObjectSerializer {
    public final static ClobSerializer instance = new ClobSerializer();

    @Override
    public void write(JsonWriter out, Object object, Object fieldName, Type fieldType, int features) throws IOException {
        try {
            if (object == null) {
                out.writeNull();
            } else {
                Clob clob = (Clob) object;
                Reader characterStream = clob.getCharacterStream();
                StringBuilder buf = new StringBuilder();
                try {
                    // Reads in 2048-char chunks until read returns -1; a 5000-char clob takes
                    // reads of 2048, 2048 and 904 characters before the end is reported.
                    char[] chars = new char[2048];
                    while (true) {
                        int len = characterStream.read(chars, 0, chars.length);
                        if (len < 0) {
                            break;
                        }
                        buf.append(chars, 0, len);
                    }
                } catch (Exception ex) {
                    throw new JsonSerializeException("read string from reader error", ex);
                } finally {
                    // Closing in finally releases the stream after both a complete read and a
                    // failed one; the string is written only after the stream is closed.
                    characterStream.close();
                }
                String strValue = buf.toString();
                out.writeString(strValue);
            }
        } catch (SQLException e) {
            // SQLException is checked and not declared by write, so it is caught here and rethrown
            // as IOException.
            throw new IOException("write clob error", e);
        }
    }
}
