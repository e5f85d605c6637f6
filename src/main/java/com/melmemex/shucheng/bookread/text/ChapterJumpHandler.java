/*
 * ChapterLoader subclass that handles message 10000 by taking the chapter list the loader has
 * fetched and showing one neighbouring chapter title in the jump panel. The activity's
 * goingForward flag decides which end of the list is used and which TextView and intent extra
 * receive it. Every other message goes to ChapterLoader's own handling.
 */
package com.melmemex.shucheng.bookread.text;

import android.os.Message;
import android.widget.TextView;

import com.baidu.shucheng91.bookread.ndb.chapter.load.ChapterLoader;
import com.melmemex.zhuishu.R;

import java.util.List;

/**
 *
 * 处理章节跳转Activity消息的Handler重写类
 */
final class ChapterJumpHandler extends ChapterLoader {

    final TextViewerActivity activity;

    ChapterJumpHandler(TextViewerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 10000:
                List<String> chapterList = getChapterList();
                // An empty list leaves both views and both extras unchanged.
                if (chapterList.size() > 0) {
                    // For a list [A, B, C], moving forward puts A in jumpgoal_end and
                    // next_chapter, and moving backward puts C in jumpgoal_head and
                    // previous_chapter.
                    if (activity.goingForward) {
                        ((TextView) activity.findViewById(R.id.jumpgoal_end))
                                .setText(chapterList.get(0));
                        // Stored on the activity's intent, so later reads of getIntent() see the
                        // chosen title.
                        activity.getIntent().putExtra("next_chapter", chapterList.get(0));
                    } else {
                        ((TextView) activity.findViewById(R.id.jumpgoal_head))
                                .setText(chapterList.get(chapterList.size() - 1));
                        activity.getIntent().putExtra("previous_chapter",
                                chapterList.get(chapterList.size() - 1));
                    }
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

}
