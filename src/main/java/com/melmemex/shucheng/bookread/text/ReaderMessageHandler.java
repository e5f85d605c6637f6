/*
 * Dispatches reader UI messages by their what code: page turns, toolbar and menu toggles, hiding
 * the jump elements, and building and placing the note popups. It holds the TextViewerActivity and
 * reads and writes that activity's shared state directly, including the three popup window fields,
 * textDraw's popup-showing and note flags, the settings and the load state. While the activity is
 * inactive, messages are dropped. While chapterLoadState is 2, a message only clears noting mode.
 * Each note popup is built fresh after any open popups are dismissed, and its button listeners
 * keep this handler to reach the activity.
 */
package com.melmemex.shucheng.bookread.text;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.shucheng91.common.DisplayConfig;
import com.baidu.shucheng91.common.NavigationBarUtils;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.favorite.model.BookSummary;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.setting.ReadSettings;
import com.nd.android.pandareaderlib.util.LogUtil;
import com.melmemex.zhuishu.R;

final class ReaderMessageHandler extends Handler {
    /**
     * The activity whose fields every case reads and replaces; the popup button listeners also
     * reach it through this field.
     */
    final TextViewerActivity activity;

    ReaderMessageHandler(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void handleMessage(Message message) {
        // An inactive activity drops the message outright; nothing is queued for later.
        if (!this.activity.active)
            return;
        // While chapterLoadState is 2, every message, whatever its code, only switches noting mode
        // off.
        if (this.activity.chapterLoadState == 2) {
            this.activity.textDraw.setNoting(false);
            return;
        }

        // Read once per message; the add-note case uses it to turn the text size plus 12 into a
        // line height in pixels.
        float displayDensity = this.activity.getResources().getDisplayMetrics().scaledDensity;
        switch (message.what) {
            // Codes -5 and -1 differ only in which jump element they hide; both also clear the
            // text selection.
            case -5:
                this.activity.hideJumpHead();
                this.activity.textDraw.hideSelection();
                break;
            case -4:
                // Code -4 only ever hides the toolbar, unlike code 2 below, which toggles it.
                if (this.activity.isToolbarVisible())
                    this.activity.hideToolbar();
                break;
            case -1:
                this.activity.hideJumpBar();
                this.activity.textDraw.hideSelection();
                break;
            case 1:
                // Forward turn: when progress should be skipped, the navigation helper gets code
                // 1. Otherwise a page opens only if no animation or initialization is under way,
                // so a message arriving mid-animation just clears the selection.
                if (this.activity.shouldSkipProgress()) {
                    TextViewerActivity.handleNavigation(this.activity, 1);
                    this.activity.textDraw.hideSelection();
                } else if (!this.activity.textDraw.isAnimating() && !this.activity.initializing) {
                    TextViewerActivity.openAdjacentPage(this.activity, this.activity.autoScroll, true, 0);
                } else {
                    this.activity.textDraw.hideSelection();
                }
                break;
            case 4:
                // Code 4 opens the menu only when the toolbar is not visible; otherwise it does
                // nothing.
                if (!this.activity.isToolbarVisible())
                    TextViewerActivity.showMenu(this.activity);
                break;
            case 5:
                // The backward turn mirrors code 1 and passes 5 to the navigation helper. It also
                // tolerates a null textDraw, in which case nothing happens.
                if (this.activity.shouldSkipProgress()) {
                    TextViewerActivity.handleNavigation(this.activity, 5);
                    this.activity.textDraw.hideSelection();
                } else if (this.activity.textDraw == null || this.activity.textDraw.isAnimating() || this.activity.initializing) {
                    if (this.activity.textDraw != null)
                        this.activity.textDraw.hideSelection();
                } else {
                    TextViewerActivity.gotoPreviousPage(this.activity);
                }
                break;
            case 2: {
                if (this.activity.isToolbarVisible()) {
                    this.activity.hideToolbar();
                } else {
                    this.activity.showToolbar();
                }
                break;
            }
            case 110: {
                // Edit-note popup for an existing note. All three popups are closed first; closing
                // popups one and three also clears the popup-showing flag, which is set again once
                // the new popup is shown.
                if (this.activity.popupWindowTwo != null)
                    this.activity.popupWindowTwo.dismiss();
                if (this.activity.popupWindowOne != null) {
                    this.activity.popupWindowOne.dismiss();
                    this.activity.textDraw.setPopWndShowing(false);
                }
                if (this.activity.popupWindowThree != null) {
                    this.activity.popupWindowThree.dismiss();
                    this.activity.textDraw.setPopWndShowing(false);
                }

                View containerView = View.inflate(this.activity, R.layout.edit_note, null);
                // A new popup replaces the field each time. Its height comes from the activity's
                // popup height helper, and getHeight below returns that same value.
                this.activity.popupWindowOne = new PopupWindow(containerView, -2, TextViewerActivity.getPopupHeight(this.activity));

                // The color button opens the color dialog through NoteColorClickListener; every
                // listener keeps this handler to reach the activity.
                containerView.findViewById(R.id.btn_color).setOnClickListener(new NoteColorClickListener(this));
                containerView.findViewById(R.id.btn_mark).setOnClickListener(new PopupNoteClickListener(this));
                containerView.findViewById(R.id.btn_share).setOnClickListener(new NoteTextListener(this));
                containerView.findViewById(R.id.btn_copy).setOnClickListener(new CopyToClipboardListener(this));
                containerView.findViewById(R.id.btn_delete).setOnClickListener(new SaveNoteListener(this));

                Float.valueOf(displayDensity * (this.activity.settings.getTextSize() + 12) + 0.5F).intValue();
                float j = -1.0F;
                // An optional Float in message.obj is passed to getNoteY along with the note;
                // without one, -1 is passed.
                if (message.obj != null && (message.obj instanceof Float))
                    j = ((Float) message.obj).floatValue();

                int screenY = (int) this.activity.textDraw.getNoteY(this.activity.textDraw.getCurrentNote(), j);
                int k = this.activity.popupWindowOne.getHeight();
                // The first choice is above the note: its y less the popup height and a 35dp gap.
                // Example: a note y of 400, a popup height of 200 and 35dp as 105 px give i = 95.
                int i = screenY - k - CommonUtils.dpToPixelsInt(35F);
                int offsetY = 0;
                // The lower bound is the navigation bar height, or 0 in full screen, less 10dp.
                // With 0 and 10dp as 30 px, i must be at least -30 to stay above.
                int l = ((ReadSettings.getInstance().isFullScreen())) ? 0 : NavigationBarUtils.getNavigationBarHeight(this.activity);
                // With too little room above, the popup goes below: the one-argument getNoteY plus
                // the page margin gives offsetY, 60dp more gives the y, and the color button
                // switches to the leftup background.
                if (i < l - CommonUtils.dpToPixelsInt(10F)) {
                    i = (int) this.activity.textDraw.getNoteY(this.activity.textDraw.getCurrentNote());
                    offsetY = CommonUtils.dpToPixelsInt(ReadSettings.getInstance().getPageMargin()) + i;
                    screenY = offsetY + CommonUtils.dpToPixelsInt(60F);
                    containerView.findViewById(R.id.btn_color).setBackgroundResource(R.drawable.note_btn_selector_leftup);
                } else {
                    screenY = i;
                }
                // The position is kept when the popup's bottom, less the page margin, fits within
                // the text view's height.
                if (screenY + k - CommonUtils.dpToPixelsInt(ReadSettings.getInstance().getPageMargin()) <= this.activity.textDraw.getViewHeight()) {
                    this.activity.popupWindowOne.showAtLocation(this.activity.textDraw.getRootView(), 48, 0, screenY);
                } else {
                    // Otherwise, in landscape the y is pulled up to the display height minus the
                    // popup height. If the y then lies at or above offsetY less 15dp, or leaves no
                    // more than the popup height below it, the popup is shown with gravity 17 at
                    // 0,0 and the leftdown background. Note that offsetY is 0 when the popup was
                    // placed above.
                    if (DisplayConfig.getInstance().landscape)
                        screenY = DisplayConfig.getInstance().height - k;
                    if (screenY - (offsetY - CommonUtils.dpToPixelsInt(15F)) <= 0 || this.activity.textDraw.getViewHeight() - screenY <= k) {
                        containerView.findViewById(R.id.btn_color).setBackgroundResource(R.drawable.note_btn_selector_leftdown);
                        this.activity.popupWindowOne.showAtLocation(this.activity.textDraw.getRootView(), 17, 0, 0);
                    } else {
                        this.activity.popupWindowOne.showAtLocation(this.activity.textDraw.getRootView(), 48, 0, screenY);
                    }
                }

                // Set after showAtLocation, whichever branch placed the popup.
                this.activity.textDraw.setPopWndShowing(true);
                break;
            }
            case 108: {
                // Code 108 closes only the add-note popup and leaves the popup-showing flag
                // unchanged.
                if (this.activity.popupWindowTwo != null)
                    this.activity.popupWindowTwo.dismiss();
                break;
            }
            case 109: {
                // Add-note popup for a fresh selection. Old popups close as in code 110, but this
                // case never sets the popup-showing flag afterwards.
                if (this.activity.popupWindowTwo != null)
                    this.activity.popupWindowTwo.dismiss();
                if (this.activity.popupWindowOne != null) {
                    this.activity.popupWindowOne.dismiss();
                    this.activity.textDraw.setPopWndShowing(false);
                }
                if (this.activity.popupWindowThree != null) {
                    this.activity.popupWindowThree.dismiss();
                    this.activity.textDraw.setPopWndShowing(false);
                }
                LogUtil.debug("MSG_OPEN_NOTE_ADD_WINDOW");

                View containerView = View.inflate(this.activity, R.layout.add_note, null);
                this.activity.popupWindowTwo = new PopupWindow(containerView, -2, TextViewerActivity.getPopupHeight(this.activity));

                containerView.findViewById(R.id.btn_note).setOnClickListener(new ApplyNoteChangesListener(this));
                containerView.findViewById(R.id.btn_mark).setOnClickListener(new NoOpClickListener(this));
                containerView.findViewById(R.id.btn_share).setOnClickListener(new NoteDismissListener(this));
                containerView.findViewById(R.id.btn_copy).setOnClickListener(new CopyNoteAndGcListener(this));
                // NoteCancelClickListener dismisses popupWindowTwo and clears noting and selection
                // state.
                containerView.findViewById(R.id.btn_cancel).setOnClickListener(new NoteCancelClickListener(this));

                // Line height in pixels, rounded half up by adding 0.5 before truncation: a scaled
                // density of 3 and a text size of 18 give 3 × 30 + 0.5 = 90.5, so 90.
                int lineHeight = Float.valueOf(displayDensity * (this.activity.settings.getTextSize() + 12) + 0.5F).intValue();

                // Placement follows code 110, but the y comes from converting the note anchor to
                // screen coordinates.
                int offsetY = (int) this.activity.textDraw.toScreenY(this.activity.textDraw.getNoteAnchor());
                int k = this.activity.popupWindowTwo.getHeight();
                int i = offsetY - k - CommonUtils.dpToPixelsInt(35F);
                int offsetY2 = 0;
                int l = ((ReadSettings.getInstance().isFullScreen())) ? 0 : NavigationBarUtils.getNavigationBarHeight(this.activity);
                // The below placement starts from the anchor end and adds the page margin, one
                // line height and 15dp to get offsetY2, then 60dp more for the popup's y.
                if (i < l - CommonUtils.dpToPixelsInt(10F)) {
                    int i1 = (int) this.activity.textDraw.toScreenY(this.activity.textDraw.getNoteAnchorEnd());
                    int pageMargin = CommonUtils.dpToPixelsInt(ReadSettings.getInstance().getPageMargin());
                    offsetY2 = i1 + pageMargin + lineHeight + CommonUtils.dpToPixelsInt(15F);
                    offsetY = offsetY2 + CommonUtils.dpToPixelsInt(60F);
                    containerView.findViewById(R.id.btn_note).setBackgroundResource(R.drawable.note_btn_selector_leftup);
                } else {
                    offsetY = i;
                }
                if (offsetY + k - CommonUtils.dpToPixelsInt(ReadSettings.getInstance().getPageMargin()) <= this.activity.textDraw.getViewHeight()) {
                    this.activity.popupWindowTwo.showAtLocation(this.activity.textDraw.getRootView(), 48, 0, offsetY);
                } else {
                    if (DisplayConfig.getInstance().landscape)
                        offsetY = DisplayConfig.getInstance().height - k;
                    // The fallback mirrors code 110; here the leftdown background is applied after
                    // the popup is shown.
                    if (offsetY - (offsetY2 - CommonUtils.dpToPixelsInt(15F)) <= 0 || this.activity.textDraw.getViewHeight() - offsetY <= k) {
                        this.activity.popupWindowTwo.showAtLocation(this.activity.textDraw.getRootView(), 17, 0, 0);
                        containerView.findViewById(R.id.btn_note).setBackgroundResource(R.drawable.note_btn_selector_leftdown);
                    } else {
                        this.activity.popupWindowTwo.showAtLocation(this.activity.textDraw.getRootView(), 48, 0, offsetY);
                    }
                }
                break;
            }
            case 106: {
                // Codes 106 and 107 each close one popup and clear the popup-showing flag.
                if (this.activity.popupWindowOne != null) {
                    this.activity.popupWindowOne.dismiss();
                    this.activity.textDraw.setPopWndShowing(false);
                }
                break;
            }
            case 107: {
                if (this.activity.popupWindowThree != null) {
                    this.activity.popupWindowThree.dismiss();
                    this.activity.textDraw.setPopWndShowing(false);
                }
                break;
            }
            case 112: {
                TextViewerActivity.closeReadMenu(this.activity);
                break;
            }
            case 114: {
                // These two flags are set after resetReadState returns, so they override whatever
                // that helper left in them.
                TextViewerActivity.resetReadState(this.activity);
                this.activity.jumpState = 0;
                this.activity.restorePending = true;
                break;
            }

            case 111: {
                // message.obj must be a String of ids. A comma-separated value with more than one
                // id returns at once, before any popup is touched.
                String id = (String) message.obj;
                String ids[] = id.split(",");
                if (ids.length > 1)
                    return;
                BookSummary favoriteDB = new BookSummary();
                HistoryDb db = new HistoryDb();
                Cursor cursor = null;
                // The note's row is copied column by column into a BookSummary. Errors are logged,
                // and the case carries on to show the popup.
                try {
                    db.openDatabase();
                    cursor = db.queryNotesByIds(id);
                    // A null or empty cursor leaves the summary at its defaults.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        favoriteDB.setRank(cursor.getInt(0));
                        favoriteDB.setTitle(cursor.getString(1));
                        favoriteDB.setBookType(cursor.getInt(8));
                        favoriteDB.setLastUpdate(cursor.getLong(6));
                        favoriteDB.setLastRead(cursor.getLong(3));
                        favoriteDB.setAuthor(cursor.getString(2));
                        favoriteDB.setWordCount(cursor.getInt(4));
                        favoriteDB.setCover(cursor.getString(9));
                        favoriteDB.setStatus(cursor.getInt(10));
                        favoriteDB.setTags(cursor.getString(14));
                        favoriteDB.setSize(cursor.getLong(17));
                        favoriteDB.setCreateTime(cursor.getLong(18));
                        favoriteDB.setDownloadState(cursor.getInt(19));
                        favoriteDB.setUrl(cursor.getString(20));
                    }
                } catch (Exception e) {
                    LogUtil.error(e);
                } finally {
                    // The cursor and the database are closed on every path, including after an
                    // exception.
                    if (cursor != null)
                        cursor.close();
                    db.closeDatabase();
                }

                if (this.activity.popupWindowTwo != null)
                    this.activity.popupWindowTwo.dismiss();
                if (this.activity.popupWindowOne != null) {
                    this.activity.popupWindowOne.dismiss();
                    this.activity.textDraw.setPopWndShowing(false);
                }
                if (this.activity.popupWindowThree != null) {
                    this.activity.popupWindowThree.dismiss();
                    this.activity.textDraw.setPopWndShowing(false);
                }
                // The popup is three quarters of the display width, rounded: 1080 px gives 1080 ×
                // 0.75 + 0.5 = 810.5, so 810. In landscape, the height field is used instead.
                int width = DisplayConfig.getInstance().width;
                if (DisplayConfig.getInstance().landscape)
                    width = DisplayConfig.getInstance().height;
                // popupWindowThree holds an empty LinearLayout. It is shown with gravity 17 at
                // 0,0, and textDraw then switches note display on.
                this.activity.popupWindowThree = new PopupWindow(new LinearLayout(this.activity), (int) (width * 0.75D + 0.5D), -2);
                this.activity.popupWindowThree.showAtLocation(this.activity.textDraw.getRootView(), 17, 0, 0);
                this.activity.textDraw.setPopWndShowing(true);
                this.activity.textDraw.setShowNote(true);
                break;
            }

            default:
                break;
        }
    }

}
