// Stand-in for the AMap statistics upload. The SDK's server can't be had, so a message is encoded and logged, not sent.
package unnamed;

import android.content.Context;
import android.util.Log;

public abstract class ReportSender {
    public static void send(BinaryMessage message, Context context) {
        Log.d("ReportSender", "statistics message of " + message.encode().length + " bytes not sent");
    }
}
