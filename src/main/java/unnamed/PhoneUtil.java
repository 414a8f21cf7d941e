package unnamed;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

public final class PhoneUtil {
    private PhoneUtil() {
    }

    /**
     * Whether the text can be dialled: digits with the usual separators and an optional leading +.
     */
    public static boolean isValidNumber(String number) {
        return !TextUtils.isEmpty(number) && PhoneNumberUtils.isGlobalPhoneNumber(number);
    }
}
