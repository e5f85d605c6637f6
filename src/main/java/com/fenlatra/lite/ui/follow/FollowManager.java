/*
 * Singleton that holds the current recommendation list, one change listener and the ids followed
 * in this process. All state is guarded by the instance lock. Listeners are called after the lock
 * is released, with a list captured while it was held. addFollow removes matching books from the
 * held list in place.
 */
package com.fenlatra.lite.ui.follow;

import com.fenlatra.lite.net.response.model.RecommendBook;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Process-wide holder of the bookshelf recommendations, so a recreated FollowFragment binds them
 * without fetching again.
 */
public final class FollowManager {

    public interface StateListener {
        void onChanged(RecommendList list);
    }

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final FollowManager instance = new FollowManager();

    private RecommendList recommendList;
    /**
     * Only one listener is held; setting another replaces it, and null stops notifications.
     */
    private StateListener listener;
    private final HashSet<String> followedIds = new HashSet<String>();

    private FollowManager() {
    }

    public static FollowManager getInstance() {
        return instance;
    }

    public synchronized RecommendList getRecommendList() {
        return recommendList;
    }

    /**
     * Stores the list. The listener hears of it only when a different list replaces the held one;
     * the caller binds the list it passes itself.
     */
    public void setRecommendList(RecommendList list) {
        StateListener target = null;
        synchronized (this) {
            // Example: the first list stored, or the same instance again, notifies no one; a
            // second, different list, null included, does.
            if (recommendList != null && list != recommendList) {
                target = listener;
            }
            recommendList = list;
        }
        if (target != null) {
            target.onChanged(list);
        }
    }

    public synchronized void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * A book was added to the shelf (from a store page): it is no longer offered among the
     * recommendations, and the top panel is told when the list changed.
     */
    public void addFollow(String bookId) {
        if (bookId == null || bookId.length() == 0) {
            return;
        }
        StateListener target = null;
        RecommendList list;
        synchronized (this) {
            followedIds.add(bookId);
            list = recommendList;
            // Every matching entry is removed, not just the first, and the id is recorded even
            // when no list is held.
            if (list != null && list.getBooks() != null) {
                boolean removed = false;
                Iterator<RecommendBook> it = list.getBooks().iterator();
                while (it.hasNext()) {
                    RecommendBook book = it.next();
                    if (book != null && bookId.equals(book.bookId)) {
                        it.remove();
                        removed = true;
                    }
                }
                if (removed) {
                    target = listener;
                }
            }
        }
        if (target != null) {
            // The listener gets the same list object that was edited, now without the followed
            // book.
            target.onChanged(list);
        }
    }

    /**
     * Whether the book was added to the shelf in this run of the app.
     */
    public synchronized boolean isFollowed(String bookId) {
        return followedIds.contains(bookId);
    }

    public synchronized void clear() {
        // Only the list is dropped; the followed ids and the listener stay.
        recommendList = null;
    }
}
