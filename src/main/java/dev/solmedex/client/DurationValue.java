/*
 * Turns a script time into nanoseconds with exact decimal arithmetic, so 0.5s is 0.5 ×
 * 1,000,000,000 = 500,000,000 with no floating-point error.
 */
package dev.solmedex.client;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the times of the scripts: a plain decimal with unit s, m or h, such as 0.5s, 2m or 1h.
 */
final class DurationValue {
    /**
     * No sign or exponent is allowed, and the unit must be lower case, so "-1s" and "5" are
     * refused.
     */
    private static final Pattern FORM = Pattern.compile("([0-9]+(?:\\.[0-9]+)?)([smh])");

    private DurationValue() {
    }

    static long nanos(String text) {
        Matcher matcher = FORM.matcher(text.trim());
        if (!matcher.matches()) {
            throw invalid(text);
        }
        long unit = switch (matcher.group(2)) {
            case "s" -> 1_000_000_000L;
            case "m" -> 60_000_000_000L;
            default -> 3_600_000_000_000L;
        };
        try {
            // Rounds half up to whole nanoseconds. longValueExact throws past Long.MAX_VALUE, as
            // 9999999h does, and that turns into the same invalid-time error.
            return new BigDecimal(matcher.group(1)).multiply(BigDecimal.valueOf(unit))
                    .setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (ArithmeticException tooLong) {
            throw invalid(text);
        }
    }

    private static IllegalArgumentException invalid(String text) {
        return new IllegalArgumentException("Tiempo invalido: '" + text + "'; usa por ejemplo 0.5s, 2m o 1h");
    }
}
