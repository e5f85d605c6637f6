/*
 * Holds a single constant, kept as text; the private constructor prevents instances.
 */
package com.baidu.shucheng91.common.view;

/**
 * The colour scheme editor's constants: DEFAULT_VALUE is what a scheme file's empty or "null"
 * number entry stands for (0, parsed as a float by the scheme loader).
 */
public final class ColorPickerView {

    public static final String DEFAULT_VALUE = "0";

    private ColorPickerView() {
    }
}
