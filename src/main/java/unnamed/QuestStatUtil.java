/*
 * Builds a one-field JSON body holding a boolean and sends it as a BinaryMessage through
 * ReportSender. Both steps catch every Throwable and only print its stack trace, so a failed
 * report never reaches the caller.
 */
package unnamed;

import android.content.Context;

public abstract class QuestStatUtil {
    public static String buildQuestJson(boolean z) {
        try {
            // Plain concatenation of the boolean: true gives {"Quest":true} and false gives
            // {"Quest":false}.
            return "{\"Quest\":" + z + "}";
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    public static void reportQuest(Context context, boolean z) {
        try {
            String json = buildQuestJson(z);
            // The message is built with fixed identifier strings, and only the body depends on the
            // argument.
            BinaryMessage binaryMessage = new BinaryMessage(context, "3dmap", "6.8.0", "O001");
            binaryMessage.setBody(json);
            ReportSender.send(binaryMessage, context);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
