/*
 * Stand-in for the host platform's Assert: a failed check throws IllegalArgumentException.
 */
package kd.bos.orm.util;

import org.apache.commons.lang3.StringUtils;

public class Assert {

    public static void notNull(Object object) {
        notNull(object, "argument is null");
    }

    public static void notNull(Object object, String message) {
        isTrue(object != null, message);
    }

    public static void isTrue(boolean expression) {
        isTrue(expression, "argument is invalid");
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void hasText(String text, String message) {
        isTrue(StringUtils.isNotBlank(text), message);
    }
}
