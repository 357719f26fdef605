package com.valtavo.lib.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Works out what a store price label comes to per month, keeping the label's own currency style. */
public final class PriceParserHelper {
    private static final Pattern NUMBER = Pattern.compile("\\d[\\d.,\\u00a0 ]*\\d|\\d");

    private PriceParserHelper() {
    }

    /**
     * "$39.99" over 12 months with suffix "/month" gives "$3.33/month"; "22,99 €" over 6 gives
     * "3,83 €/month". A label without a number comes back unchanged, with the suffix.
     */
    public static String pricePerMonth(int months, String price, String suffix) {
        Matcher matcher = NUMBER.matcher(price);
        if (!matcher.find() || months <= 0) {
            return price + suffix;
        }
        String number = matcher.group();
        char decimal = '.';
        String digits = number.replace("\u00a0", "").replace(" ", "");
        int lastMark = Math.max(digits.lastIndexOf('.'), digits.lastIndexOf(','));
        // A mark followed by one or two digits is the decimal mark; every other mark groups thousands.
        if (lastMark >= 0 && digits.length() - lastMark - 1 <= 2) {
            decimal = digits.charAt(lastMark);
            digits = digits.substring(0, lastMark).replace(".", "").replace(",", "")
                    + "." + digits.substring(lastMark + 1);
        } else {
            digits = digits.replace(".", "").replace(",", "");
        }
        double perMonth = Double.parseDouble(digits) / months;
        String formatted = String.format(Locale.US, "%.2f", perMonth).replace('.', decimal);
        return price.substring(0, matcher.start()) + formatted + price.substring(matcher.end()) + suffix;
    }
}
