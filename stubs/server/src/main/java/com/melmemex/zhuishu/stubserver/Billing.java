package com.melmemex.zhuishu.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The billing side of the stand-in. It takes no payment: every paid chapter stays unbought until
 * a test calls {@link StubServer#markPaid}. No HTTP request can mark anything paid.
 */
final class Billing {
    private final Map<Long, Set<Integer>> paid = new HashMap<Long, Set<Integer>>();
    private final List<String> attempts = new ArrayList<String>();

    synchronized void markPaid(long bookId, int chapterId) {
        Set<Integer> set = paid.get(bookId);
        if (set == null) {
            set = new HashSet<Integer>();
            paid.put(bookId, set);
        }
        set.add(chapterId);
    }

    synchronized boolean isPaid(long bookId, int chapterId) {
        Set<Integer> set = paid.get(bookId);
        return set != null && set.contains(chapterId);
    }

    synchronized Set<Integer> paidChapters(long bookId) {
        Set<Integer> set = paid.get(bookId);
        return set == null ? new HashSet<Integer>() : new HashSet<Integer>(set);
    }

    /** Notes a purchase or recharge request (kept for a test to look at). */
    synchronized void attempt(String what) {
        attempts.add(what);
    }

    synchronized List<String> attempts() {
        return new ArrayList<String>(attempts);
    }
}
