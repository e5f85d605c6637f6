package com.baidu.shucheng91.bookread.picture;

/**
 * Calls callback.onLoadFinished on the handler's thread. It is posted after a pass's bitmap tasks,
 * so it runs once they have run.
 */
final class PostCallbackTask implements Runnable {

    final PageRenderTask renderer;
    private final boolean cancelled;

    PostCallbackTask(PageRenderTask runnable, boolean cancelled) {
        this.renderer = runnable;
        this.cancelled = cancelled;
    }

    @Override
    public final void run() {
        renderer.worker.callback.onLoadFinished();
    }
}
