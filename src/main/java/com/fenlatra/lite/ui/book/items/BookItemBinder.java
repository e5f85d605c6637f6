/*
 * Builds and fills the standard book list row from a BookData item. createView inflates the row
 * layout. bindView finds child views through a ViewHolder kept in the row's tag and then sets the
 * cover, type icon, badge, title, update count, category, subtitle and info line in that order.
 * Most parts are written on every bind, including their empty state, because a row may be reused
 * for a different book.
 */
package com.fenlatra.lite.ui.book.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlatra.lite.util.FormatUtil;
import com.fenlatra.lite.widget.BookCover;
import com.fenlatra.lite.widget.multitype.AdapterCallbacks;
import com.fenlatra.lite.widget.multitype.TypedItem;
import com.fenlatra.lite.widget.multitype.ViewHolder;
import com.melmemex.zhuishu.R;

import java.io.File;

public final class BookItemBinder extends BookItemBase {

    @Override
    public final View createView(Context context) {
        return View.inflate(context, R.layout.lite_book_item, null);
    }

    @Override
    public final boolean bindView(View view, TypedItem typedItem, AdapterCallbacks adapterCallbacks) {
        // The adapter must pass a BookData here; any other item type fails this cast with a
        // ClassCastException.
        BookData data = (BookData) typedItem;
        AdapterCallbacks callbacks = adapterCallbacks;
        ViewHolder holder;
        // The first bind of a fresh row stores a new ViewHolder in its tag, and later binds of the
        // same row reuse it.
        Object tag = view.getTag();
        /* 绑定 View */
        if (tag != null && tag instanceof ViewHolder) {
            holder = (ViewHolder) tag;
        } else {
            holder = new ViewHolder();
            view.setTag(holder);
        }

        BookCover cover = (BookCover) holder.findView(view, R.id.bookCover);
        cover.setBookName(data.getTitle());

        // The cover is reset only when there is no path or the cover does not already match this
        // path; a cover that matches is left as it is.
        if (TextUtils.isEmpty(data.getPath())
                || !cover.matchesBookUri(data.getPath())) {
            // Hide book name.
            cover.setShowBookName(false);

            // Set default cover.
            int coverResId = R.drawable.lite_default_cover;
            cover.setImageResource(coverResId);

            bindCover(cover, data.getPath(), callbacks.itemActionListener);
        }

        final int type = data.getType();
      /* 设置书籍类型 */
        ImageView bookType = (ImageView) holder.findView(view, R.id.bookTypeIcon);
        bookType.setImageResource(getCoverResId(view.getContext(), type));
        // Types -1 and 1 hide the icon; type 3, for example, shows the drawable named at index 3
        // of the type icon array.
        boolean showName = (type != -1 && type != 1);
        bookType.setVisibility(showName ? View.VISIBLE : View.GONE);

        ImageView bagged = (ImageView) holder.findView(view, R.id.badge);
        bagged.setVisibility(data.getBadge() > 0 ? View.VISIBLE : View.GONE);

        TextView title = (TextView) holder.findView(view, R.id.bookTitle);
        title.setText(data.getTitle());

      /* 书籍更新数 */
        final TextView updateCount = (TextView) holder.findView(view, R.id.updateCount);
        final View updateTextDivider = holder.findView(view, R.id.updateDivider);

        // Both branches set the title's width, weight and ems cap, so a reused row never keeps the
        // layout of its previous book.
        final long count = data.getCount();
        if (count > 0) {
            ViewGroup.LayoutParams params = title.getLayoutParams();
            if (null != params && params instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) params;
                llParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                llParams.weight = 0;
                title.setLayoutParams(llParams);
            }
            title.setMaxEms(title.getContext().getResources().getInteger(R.integer.titleMaxEms));
            // Counts up to 99 show as they are, and 100 or more show 99+; for example, 150 gives
            // 99+.
            updateCount.setText(count < 100 ? String.valueOf(count) : "99+");
            updateCount.setVisibility(View.VISIBLE);
            updateTextDivider.setVisibility(View.VISIBLE);
        } else {
            // With no count, width 0 and weight 1 give the title the leftover width, and the count
            // and its divider are hidden.
            ViewGroup.LayoutParams params = title.getLayoutParams();
            if (null != params && params instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) params;
                llParams.width = 0;
                llParams.weight = 1;
                title.setLayoutParams(llParams);
            }
            title.setMaxEms(-1);
            title.setWidth(0);
            updateCount.setVisibility(View.GONE);
            updateTextDivider.setVisibility(View.GONE);
        }

      /* 设置分类 */
        String category = data.getCategory();
        // The icon and padding are chosen before the category text is replaced below, because
        // after that an empty category would no longer read as empty.
        int padding = 0;
        int leftDrawable = 0;

        if (!TextUtils.isEmpty(category)) {
            padding = view.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.iconPadding);
            leftDrawable = R.drawable.lite_category_icon;
        }

        if (!TextUtils.isEmpty(category)) {
            // The suffix is added only when a slash appears after the first character; for
            // example, A/B gets it but /B does not.
            if (category.indexOf('/') > 0) {
                category += view.getContext().getResources()
                        .getString(R.string.categorySuffix);
            }

        } else {
            // A null or empty category shows the no-category text with no icon and zero padding.
            category = view.getContext().getResources()
                    .getString(R.string.noCategory);
        }

        TextView cate = (TextView) holder.findView(view, R.id.bookCategory);
        cate.setCompoundDrawablePadding(padding);
        cate.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, 0, 0);
        cate.setText(category);

      /* 设置子标题描述 */
        TextView subTitle = (TextView) holder.findView(view, R.id.bookSubtitle);
        subTitle.setText("");
        if (!TextUtils.isEmpty(data.getSubtitle())) {
            subTitle.setText(data.getSubtitle());
        }

      /* 类型为 1 时显示附加信息，否则显示本地文件大小 */
        // Cleared first because the row may be recycled and the branches below may set nothing.
        TextView info = (TextView) holder.findView(view, R.id.bookInfo);
        info.setText("");
        info.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Type 1 shows extra with the info icon if extra is not empty, and type -1 leaves the line
        // blank.
        if (type == 1) {
            if (!TextUtils.isEmpty(data.getExtra())) {
                TextView size = (TextView) holder.findView(view, R.id.bookInfo);
                final int p = view.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.iconPadding);
                size.setText(data.getExtra());
                size.setCompoundDrawablePadding(p);
                size.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.lite_info_icon, 0, 0, 0);
            }
        } else if (type != -1) {// 本地文件
            final String bookPath = data.getPath();
            if (!TextUtils.isEmpty(bookPath)) {
                // Other types show the size of the file at path, formatted by FormatUtil, but only
                // if the file exists at bind time.
                File file = new File(bookPath);
                if (file.exists()) {
                    TextView size = (TextView) holder.findView(view, R.id.bookInfo);
                    size.setText(FormatUtil.formatSize(file.length()));
                    size.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
        return false;
    }
}
