/*
 * Maps numeric response codes to localized message strings from the app resources.
 */
package unnamed;

import android.content.Context;

import com.obdaren.R;

public final class PremiumResponseMessages {

    public static String getPremiumResponseMessage(Context context, int code) {
        int id;
        // Case order has no effect; the handled codes are 10, 11, every value from 20 through 30,
        // 40 and 41.
        switch (code) {
            case 10:
                id = R.string.premium_response_code_10;
                break;
            case 11:
                id = R.string.premium_response_code_11;
                break;
            case 29:
                id = R.string.premium_response_code_29;
                break;
            case 20:
                id = R.string.premium_response_code_20;
                break;
            case 21:
                id = R.string.premium_response_code_21;
                break;
            case 22:
                id = R.string.premium_response_code_22;
                break;
            case 23:
                id = R.string.premium_response_code_23;
                break;
            case 30:
                id = R.string.premium_response_code_30;
                break;
            case 25:
                id = R.string.premium_response_code_25;
                break;
            case 26:
                id = R.string.premium_response_code_26;
                break;
            case 27:
                id = R.string.premium_response_code_27;
                break;
            case 24:
                id = R.string.premium_response_code_24;
                break;
            case 28:
                id = R.string.premium_response_code_28;
                break;
            case 40:
                id = R.string.premium_response_code_40;
                break;
            case 41:
                id = R.string.premium_response_code_41;
                break;
            default:
                // Any other code, e.g. 12 or 31, yields an empty string without a resource lookup.
                return "";
        }

        // getString resolves the message against the context's current locale.
        return context.getString(id);
    }
}
