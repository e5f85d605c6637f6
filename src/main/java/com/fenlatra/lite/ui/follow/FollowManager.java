package com.fenlatra.lite.ui.follow;

/**
 * Process-wide holder of the bookshelf recommendations, so a recreated FollowFragment binds them
 * without fetching again.
 */
public final class FollowManager {

    public interface StateListener {
        void onChanged(RecommendList list);
    }

    private static final FollowManager instance = new FollowManager();

    private RecommendList recommendList;
    private StateListener listener;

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

    public synchronized void clear() {
        recommendList = null;
    }
}
