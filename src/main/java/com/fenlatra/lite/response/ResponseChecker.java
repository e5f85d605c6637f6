/*
 * Maps status ints onto three outcomes and offers aliases for both the lookup and the test.
 */
package com.fenlatra.lite.response;

/**
 * Reading of the status ints that protocol replies and page scripts send: 1 means yes/success,
 * 0 means no, and -1 (or any other negative value) means that nothing was found.
 */
public enum ResponseChecker {
    TRUE(1), FALSE(0), NOT_FOUND(-1);

    private final int value;

    ResponseChecker(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public static ResponseChecker fromValue(int value) {
        // Only exactly 1 is TRUE and any negative value is NOT_FOUND, so 0, 2 or 5 all become
        // FALSE and -7 becomes NOT_FOUND.
        if (value == TRUE.value) {
            return TRUE;
        }
        if (value < 0) {
            return NOT_FOUND;
        }
        return FALSE;
    }

    public static ResponseChecker from(int value) {
        return fromValue(value);
    }

    public static ResponseChecker of(int value) {
        return fromValue(value);
    }

    public final boolean isTrue() {
        return this == TRUE;
    }

    /**
     * Same test as isTrue; FALSE and NOT_FOUND both fail it.
     */
    public final boolean isSuccess() {
        return this == TRUE;
    }

    public final boolean isNotFound() {
        return this == NOT_FOUND;
    }
}
