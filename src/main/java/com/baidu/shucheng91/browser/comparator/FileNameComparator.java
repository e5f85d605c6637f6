/*
 * Orders files, zip entries or other values by name, ranking characters in one fixed range through
 * a per-character table read from a raw resource and other characters by code with partial case
 * folding. The table is static, so the first successful construction loads it for all instances; a
 * failed load leaves it null and makes every comparison return 0.
 */
package com.baidu.shucheng91.browser.comparator;

import android.util.Log;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.zip.ZipEntry;

public class FileNameComparator implements ResettableComparator<Object> {
	
    private static final String logTag = CommonUtils.getClassTag(FileNameComparator.class);
    private static short[] pinyinTable;
    
    public FileNameComparator() {
    	try {
	    	if (pinyinTable == null) {
	    		// One short for each character from 19968 to 40869, which is 40869 - 19968 + 1 =
	    		// 20902 entries, read as big-endian shorts.
	    		pinyinTable = new short[20902];
		        DataInputStream inputStream = new DataInputStream(
		        		new BufferedInputStream(
		        				ApplicationInit.appContext.getResources()
		        				.openRawResource(R.raw.pinyin)));
		        for (int i = 0; i < 20902; i++) {
		        	pinyinTable[i] = inputStream.readShort();
		        }
		        inputStream.close();
	    	}
    	} catch(Exception e) {
    		// Left null so the next construction retries the load.
    		pinyinTable = null;
    		Log.e(logTag, "[ComparatorFileByPinyin]", e);
    	}
    }
    
    @Override
	public final void reset() {
    	
    }
    
    public int compare(Object f1Object, Object f2Object) {
        
    	if (pinyinTable == null) {
    		return 0;
    	}
    	
    	String f1 = null;
    	String f2 = null;
    	
    	// Mixed pairs fall back to String.valueOf, so a null becomes the text "null".
    	if (f1Object instanceof ZipEntry && f2Object instanceof ZipEntry) {
    		ZipEntry e1 = (ZipEntry)f1Object;
    		ZipEntry e2 = (ZipEntry)f2Object;
    		f1 = e1.getName();
    		f2 = e2.getName();
    	} else if (f1Object instanceof File && f2Object instanceof File) {
    		File file1 = (File)f1Object; 
    		File file2 = (File)f2Object;
    		f1 = file1.getName();
    		f2 = file2.getName();
    	} else {
    		f1 = String.valueOf(f1Object);
    		f2 = String.valueOf(f2Object);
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
                    // Equal table values still return -1, so two such characters never compare as
                    // 0.
                    return pinyinTable[ch1 - 19968] > pinyinTable[ch2 - 19968] ? 1 : -1; 
                } else if (!(ch1 >= 19968 && ch1 <= 40869) &&
                           (ch2 >= 19968 && ch2 <= 40869)) {
                    // Characters outside the range sort before those inside it.
                    return -1;
                } else if (!(ch2 >= 19968 && ch2 <= 40869) &&
                        (ch1 >= 19968 && ch1 <= 40869)) {
                    return 1;
                } else {
                	// When one side is an uppercase ASCII letter and the other a different
                	// lowercase letter, the uppercase one is lowered first: 'B' (66) against 'a'
                	// (97) gives 98 - 97 = 1, so it sorts after 'a'.
                	if (ch1 >= 65 && ch1 <= 90) {
                		if (ch2 >= 97 && ch2 <= 122) {
                			if (ch1 + 32 != ch2) {
                				ch1 += 32;
                				return ch1 - ch2;
                			}
                		}
                	}
                	if (ch2 >= 65 && ch2 <= 90) {
                		if (ch1 >= 97 && ch1 <= 122) {
                			if (ch2 + 32 != ch1) {
                				ch2 += 32;
                				return ch1 - ch2;
                			}
                		}
                	}
                    // The same letter in different case, or any other pair, uses the raw code
                    // difference, so 'A' against 'a' gives -32 and uppercase comes first.
                    return ch1 - ch2;
                }
            }
        }
        // With a shared prefix the shorter name sorts first.
        return (len1 - len2);
    }
    
    @Override
	public final void setDirty(Boolean dirty) {
	}
	
}
