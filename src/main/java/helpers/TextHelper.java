package helpers;

import android.text.TextUtils;

/**
 * Text checks shared by the adapters.
 */
public class TextHelper {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }
}
