/*
 * Orders comic book entries or other values by name with the last extension removed, ranking
 * characters in one fixed range through a table read from a raw resource. Unlike
 * FileNameComparator, the table belongs to each instance and there is no case folding, so
 * uppercase ASCII letters sort before all lowercase ones.
 */
package com.baidu.shucheng91.browser.comparator;

import android.content.Context;

import com.baidu.shucheng91.bookread.ndb.ComicActivity;
import com.melmemex.zhuishu.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;

public final class PinyinComparator implements ResettableComparator<Object> {
	
	private short[] pinyinTable = new short[20902];

    public PinyinComparator(Context context) {
    	try {
	        DataInputStream inputStream = new DataInputStream(
	        		new BufferedInputStream(context.getResources().openRawResource(R.raw.pinyin)));
	        for (int i = 0; i < 20902; i++) {
	        	pinyinTable[i] = inputStream.readShort();
	        }
	        inputStream.close();
    	} catch(Exception e) {
    		// A failed read leaves the table null, and compare then returns 0 for every pair.
    		pinyinTable = null;
    	}
    }
    
    public final void reset() {
    }
    
    public final int compare(Object f1Object, Object f2Object) {
    	if (pinyinTable == null) {
    		return 0;
    	}
    	
    	String f1 = null;
    	String f2 = null;
    	if (f1Object instanceof ComicActivity.BookEntry && f2Object instanceof ComicActivity.BookEntry) {
    		f1 = ((ComicActivity.BookEntry) f1Object).name;
    		f2 = ((ComicActivity.BookEntry) f2Object).name;
    	} else {
    		// String.valueOf turns null into "null", so the null checks below only catch book
    		// entries whose name is null.
    		f1 = String.valueOf(f1Object);
    		f2 = String.valueOf(f2Object);
    	}
    	
        if (f1 == null && f2 == null) {
            return 0;
        }
        
        // A null name sorts before any non-null one.
        if (f1 == null && f2 != null) {
            return -1;
        }

        if (f1 != null && f2 == null) {
            return 1;
        }

        // Only the last extension is removed: "vol.1.zip" compares as "vol.1".
        int index = f1.lastIndexOf(".");
        if (!f1.equals("") && index != -1) {
            f1 = f1.substring(0, index);
        }
        index = f2.lastIndexOf(".");
        if (!f2.equals("") && index != -1) {
            f2 = f2.substring(0, index);
        }
        
        int len1 = f1.length();
        int len2 = f2.length();
        char ch1;
        char ch2;
        int i = 0;
        for (; i < len1 && i < len2; i++) {
            ch1 = f1.charAt(i);
            ch2 = f2.charAt(i);
            if (ch1 != ch2) {
                if (ch1 >= 19968 && ch1 <= 40869 &&
                    ch2 >= 19968 && ch2 <= 40869) {
                    // Equal table values give -1, never 0.
                    return pinyinTable[ch1 - 19968] > pinyinTable[ch2 - 19968] ? 1 : -1; 
                } else if (!(ch1 >= 19968 && ch1 <= 40869) &&
                           (ch2 >= 19968 && ch2 <= 40869)) {
                    return -1;
                } else if (!(ch2 >= 19968 && ch2 <= 40869) &&
                        (ch1 >= 19968 && ch1 <= 40869)) {
                    return 1;
                } else {
                    // Plain code difference, so 'Z' (90) sorts before 'a' (97).
                    return ch1 - ch2;
                }
            }
        }
        return (len1 - len2);
    }

	@Override
	public final void setDirty(Boolean dirty) {
	}
}
