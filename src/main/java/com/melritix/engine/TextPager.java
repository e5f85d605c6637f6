/*
 * Accumulates slices of page text into one StringBuffer for speaking and keeps a Segment for each
 * slice, so a position in the spoken text can be mapped back to its slice. appendSegment grows the
 * text, and segmentAt and seekWord map positions. clear empties the text but keeps the Segment
 * objects for reuse.
 */
package com.melritix.engine;

import java.util.ArrayList;

public final class TextPager {
	public ArrayList<Segment> segments = null;

    private boolean[] wordFlags = null;
    int wordCount = -1;

    /**
     * Index of the last live segment; -1 means none since construction or clear, and entries
     * beyond it are old objects waiting to be reused.
     */
    private int lastSegmentIndex = -1;
    int scanPos = 0;
    int wordPos = 0;
    public StringBuffer text = new StringBuffer(512);

    public TextPager() {
        wordFlags = new boolean[512];
    }

    public final void clear() {
        text.delete(0, text.length());
        lastSegmentIndex = -1;
        wordCount = -1;
        scanPos = 0;
        wordPos = 0;
    }

    public final boolean hasSegments() {
        return lastSegmentIndex != -1;
    }

    public final void appendSegment(long time, String slice, int start, int limit) {
        if (segments == null)
        	segments = new ArrayList<Segment>(10);

         lastSegmentIndex++;
        if (segments.size() > lastSegmentIndex) {
        	// After clear the list still holds old Segments, so slots are updated in place before
        	// new ones are added; the recorded offset is the text length before this slice is
        	// appended.
        	segments.get(lastSegmentIndex).update(time, start, limit, text.length());
        } else {
        	Segment segment = new Segment(time, start, limit, text.length());
        	segments.add(segment);
        }
        text.append(slice);
    }

    public final int segmentAt(int pos) {
        if (segments != null) {
            int offset = 0;
            for (int i = 0; i <= lastSegmentIndex; i++) {
                // Sums limit - start for each segment; with lengths 10 and 5, pos 12 passes 10 and
                // reaches 15, returning 1. A pos beyond every segment returns 0.
                offset += segments.get(i).getLength();
                 if (offset > pos) {
                     return i;
                 }
            }

            return 0;
        }

        return -1;
    }

    // Finds the text index reached after the given percentage of non-separator characters;
    // the scan position is kept after a hit and reset when the end is reached.
    public final int seekWord(int pos) {
        int result = -1;
        int size = text.length();

        // The character scan runs only while wordCount is -1, as after clear; later calls reuse
        // the flags and count.
        if (wordCount == -1) {
            for (int i = 0; i < size; i++) {
                 if ("\u3000\u300c*_&\u2026\u300d\n\r/:-?. ".indexOf(text.charAt(i) + "") == -1) {
                     wordFlags[i] = true;
                     wordCount++;
                 } else {
                	 wordFlags[i] = false;
                 }
            }
        }

        // Example: wordCount 40 and pos 50 give 40*50/100+1 = 21 counted characters. scanPos and
        // wordPos persist, so calls with rising pos continue the scan; a smaller pos runs to the
        // end, resets both and returns -1.
        int percent = ((wordCount * pos / 100) + 1);
        while (scanPos < size) {
             if (wordPos == percent) {
                 result = skipSpaces(scanPos);
                 return result;
             }

             if (wordFlags[scanPos++])
                 wordPos++;
        }

        scanPos = 0;
        wordPos = 0;
        return result;
    }

    private int skipSpaces(int index) {
    	// Stops at the last character at most, so for non-empty text the returned index is never
    	// past text.length() - 1.
    	for (;index < text.length() - 1; index++) {
    		if (text.charAt(index) == ' ' || text.charAt(index) == '\u3000' || text.charAt(index) == '\n' || text.charAt(index) == '\r') {
    			continue;
    		} else {
    			break;
    		}
    	}
        return index;
    }

    /** appendSegment under the name the page engine calls. */
    public final void addSegment(long time, String slice, int start, int limit) {
        appendSegment(time, slice, start, limit);
    }

    /** The paragraph offset where the last run stopped (getLastTime). */
    public final long getOffset() {
        return getLastTime();
    }

    /** The character where the last run stopped (getLastLength). */
    public final int getCharStart() {
        return getLastLength();
    }

    public final long getSegmentTime(int parse) {
        if (segments != null && parse <= lastSegmentIndex)
            return segments.get(parse).getTime();

        return -1L;
    }
    
    public final long getLastTime() {
    	return getSegmentTime(lastSegmentIndex);
    }
    
    public final int getLastLength() {
    	if (segments == null) {
    		return -1;
    	}
    	
    	Segment segment = segments.get(lastSegmentIndex);
    	return segment.getEnd();
    }
}
