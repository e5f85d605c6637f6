/*
 * Orders file-browser entries (ZipEntry, File, FileItem, or anything through its string) by name,
 * using a pinyin table loaded in the constructor from a raw resource. compare cuts the extension,
 * then takes one of two paths. All-digit names compare by length and then digit by digit, which
 * gives numeric order. Other names compare char by char, with ideographs ranked by their table
 * value. A failed table load turns every comparison into a tie.
 */
package com.baidu.shucheng91.browser.comparator;

import android.content.Context;

import com.baidu.shucheng91.browser.adapter.FileItem;
import com.melmemex.zhuishu.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

/**
 * Orders names so CJK ideographs sort by the pinyin table and all other characters by char value.
 * Text from the last dot onward is dropped before comparing.
 */
public final class PinyinNameComparator implements ResettableComparator<Object> {
    /**
     * Holds one entry per ideograph from U+4E00 to U+9FA5: 40869 - 19968 + 1 = 20902.
     */
    private short[] pinyinTable = new short[20902];

    /**
     * Each new instance reads the resource again.
     */
    public PinyinNameComparator(Context context) {
        try {
            // Reads the table as big-endian shorts in ideograph order. Any read failure, including
            // a resource that is too short, leaves the table null.
            DataInputStream open = new DataInputStream(new BufferedInputStream(context.getResources().openRawResource(R.raw.pinyin)));
            // Reads 20902 shorts, 41804 bytes; index i belongs to the ideograph U+4E00 + i.
            for (int i = 0; i < 20902; i++) {
                this.pinyinTable[i] = open.readShort();
            }
            open.close();
        } catch (Exception e) {
            // With a null table every compare returns 0, so a stable sort keeps the input order.
            this.pinyinTable = null;
        }
    }

    @Override
    public final int compare(Object first, Object second) {
        String firstName;
        String secondName;
        int i = 0;
        // This is checked before anything else, so a failed load orders nothing.
        if (this.pinyinTable == null) {
            return 0;
        }
        // Both operands must be the same kind for their names to be used; mixed kinds fall back to
        // String.valueOf. FileItem compares the path, not the name.
        if ((first instanceof ZipEntry) && (second instanceof ZipEntry)) {
            firstName = ((ZipEntry) first).getName();
            secondName = ((ZipEntry) second).getName();
        } else if ((first instanceof File) && (second instanceof File)) {
            firstName = ((File) first).getName();
            secondName = ((File) second).getName();
        } else if ((first instanceof FileItem) && (second instanceof FileItem)) {
            firstName = ((FileItem) first).getPath();
            secondName = ((FileItem) second).getPath();
        } else {
            firstName = String.valueOf(first);
            secondName = String.valueOf(second);
        }
        // A null name sorts before a non-null one.
        if (firstName == null && secondName == null) {
            return 0;
        }
        if (firstName == null && secondName != null) {
            return -1;
        }
        if (firstName != null && secondName == null) {
            return 1;
        }
        // Cuts at the last dot, so "a.b.txt" compares as "a.b" and ".txt" as the empty string.
        if (firstName.lastIndexOf(".") != -1 && !firstName.equals("")) {
            firstName = firstName.substring(0, firstName.lastIndexOf("."));
        }
        if (secondName.lastIndexOf(".") != -1 && !secondName.equals("")) {
            secondName = secondName.substring(0, secondName.lastIndexOf("."));
        }
        int firstLength = firstName.length();
        int secondLength = secondName.length();
        // Empty strings also match [0-9]*. Numbers of different lengths order by length, so "9"
        // sorts before "10".
        if (isNumeric(firstName) && isNumeric(secondName)) {
            // For ASCII digits, comparing equal-length strings digit by digit gives numeric order:
            // "007" and "010" first differ at index 1, giving '0' - '1' = -1.
            if (firstLength == secondLength) {
                int min = Math.min(firstLength, secondLength);
                while (i < min) {
                    char firstChar = firstName.charAt(i);
                    char secondChar = secondName.charAt(i);
                    if (firstChar != secondChar) {
                        char firstUpper = Character.toUpperCase(firstChar);
                        char secondUpper = Character.toUpperCase(secondChar);
                        if (firstUpper != secondUpper) {
                            char firstLower = Character.toLowerCase(firstUpper);
                            char secondLower = Character.toLowerCase(secondUpper);
                            if (firstLower != secondLower) {
                                return firstLower - secondLower;
                            }
                        }
                    }
                    i++;
                }
            }
            // Reaches 0 here when equal-length numbers match in every digit.
            return firstLength - secondLength;
        }
        // Compares up to the shorter length; if one name is a prefix of the other, the shorter
        // sorts first.
        while (i < firstLength && i < secondLength) {
            char firstChar = firstName.charAt(i);
            char secondChar = secondName.charAt(i);
            if (firstChar != secondChar) {
                // CJK ideographs (U+4E00..U+9FA5) are ordered by their pinyin code and sort after other characters
                boolean firstIsHan = firstChar >= 19968 && firstChar <= 40869;
                boolean secondIsHan = secondChar >= 19968 && secondChar <= 40869;
                if (firstIsHan && secondIsHan) {
                    // The range test above keeps firstChar - 19968 within 0..20901, inside the
                    // table.
                    short firstPinyin = this.pinyinTable[firstChar - 19968];
                    short secondPinyin = this.pinyinTable[secondChar - 19968];
                    if (firstPinyin != secondPinyin) {
                        // Equal pinyin codes fall back to char order, so distinct ideographs never
                        // compare equal.
                        return firstPinyin > secondPinyin ? 1 : -1;
                    }
                    return firstChar - secondChar;
                }
                // An ideograph sorts after any non-ideograph at the same position.
                if (firstIsHan) {
                    return 1;
                }
                if (secondIsHan) {
                    return -1;
                }
                // Two non-ideographs compare by raw char value, so 'B' (66) sorts before 'a' (97).
                return firstChar - secondChar;
            }
            i++;
        }
        // "ab" against "abc" returns 2 - 3 = -1.
        return firstLength - secondLength;
    }

    /**
     * Compiles the pattern on every call.
     */
    private static boolean isNumeric(String text) {
        // Matches only ASCII 0-9, so full-width digits take the char-by-char path.
        return Pattern.compile("[0-9]*").matcher(text).matches();
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void setDirty(Boolean dirty) {
    }
}
