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

    public PinyinNameComparator(Context context) {
        try {
            // Reads the table as big-endian shorts in ideograph order. Any read failure, including
            // a resource that is too short, leaves the table null.
            DataInputStream open = new DataInputStream(new BufferedInputStream(context.getResources().openRawResource(R.raw.pinyin)));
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
    public final int compare(Object obj, Object obj2) {
        String obj3;
        String obj4;
        int i = 0;
        if (this.pinyinTable == null) {
            return 0;
        }
        // Both operands must be the same kind for their names to be used; mixed kinds fall back to
        // String.valueOf. FileItem compares the path, not the name.
        if ((obj instanceof ZipEntry) && (obj2 instanceof ZipEntry)) {
            obj3 = ((ZipEntry) obj).getName();
            obj4 = ((ZipEntry) obj2).getName();
        } else if ((obj instanceof File) && (obj2 instanceof File)) {
            obj3 = ((File) obj).getName();
            obj4 = ((File) obj2).getName();
        } else if ((obj instanceof FileItem) && (obj2 instanceof FileItem)) {
            obj3 = ((FileItem) obj).getPath();
            obj4 = ((FileItem) obj2).getPath();
        } else {
            obj3 = String.valueOf(obj);
            obj4 = String.valueOf(obj2);
        }
        // A null name sorts before a non-null one.
        if (obj3 == null && obj4 == null) {
            return 0;
        }
        if (obj3 == null && obj4 != null) {
            return -1;
        }
        if (obj3 != null && obj4 == null) {
            return 1;
        }
        // Cuts at the last dot, so "a.b.txt" compares as "a.b" and ".txt" as the empty string.
        if (obj3.lastIndexOf(".") != -1 && !obj3.equals("")) {
            obj3 = obj3.substring(0, obj3.lastIndexOf("."));
        }
        if (obj4.lastIndexOf(".") != -1 && !obj4.equals("")) {
            obj4 = obj4.substring(0, obj4.lastIndexOf("."));
        }
        int length3 = obj3.length();
        int length4 = obj4.length();
        // Empty strings also match [0-9]*. Numbers of different lengths order by length, so "9"
        // sorts before "10".
        if (isNumeric(obj3) && isNumeric(obj4)) {
            if (length3 == length4) {
                int min = Math.min(length3, length4);
                while (i < min) {
                    char charAt = obj3.charAt(i);
                    char charAt2 = obj4.charAt(i);
                    if (charAt != charAt2) {
                        char upperCase = Character.toUpperCase(charAt);
                        char upperCase2 = Character.toUpperCase(charAt2);
                        if (upperCase != upperCase2) {
                            char lowerCase = Character.toLowerCase(upperCase);
                            char lowerCase2 = Character.toLowerCase(upperCase2);
                            if (lowerCase != lowerCase2) {
                                return lowerCase - lowerCase2;
                            }
                        }
                    }
                    i++;
                }
            }
            // Reaches 0 here when equal-length numbers match in every digit.
            return length3 - length4;
        }
        // Compares up to the shorter length; if one name is a prefix of the other, the shorter
        // sorts first.
        while (i < length3 && i < length4) {
            char charAt3 = obj3.charAt(i);
            char charAt4 = obj4.charAt(i);
            if (charAt3 != charAt4) {
                // CJK ideographs (U+4E00..U+9FA5) are ordered by their pinyin code and sort after other characters
                boolean isHan3 = charAt3 >= 19968 && charAt3 <= 40869;
                boolean isHan4 = charAt4 >= 19968 && charAt4 <= 40869;
                if (isHan3 && isHan4) {
                    short pinyin3 = this.pinyinTable[charAt3 - 19968];
                    short pinyin4 = this.pinyinTable[charAt4 - 19968];
                    if (pinyin3 != pinyin4) {
                        // Equal pinyin codes fall back to char order, so distinct ideographs never
                        // compare equal.
                        return pinyin3 > pinyin4 ? 1 : -1;
                    }
                    return charAt3 - charAt4;
                }
                // An ideograph sorts after any non-ideograph at the same position.
                if (isHan3) {
                    return 1;
                }
                if (isHan4) {
                    return -1;
                }
                return charAt3 - charAt4;
            }
            i++;
        }
        return length3 - length4;
    }

    /**
     * Compiles the pattern on every call.
     */
    private static boolean isNumeric(String str) {
        return Pattern.compile("[0-9]*").matcher(str).matches();
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void setDirty(Boolean bool) {
    }
}
