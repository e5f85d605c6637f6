/*
 * Outline screen for a PDF: it shows the shared outline as an expandable list and sends the reader
 * to the page of a chosen entry. onCreate opens the branch holding the current page and selects
 * its entry. Tapping an entry with children expands or collapses it in place. Tapping a leaf
 * either opens the viewer directly or returns the page to the caller, and then finishes the
 * screen.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.pdf.OutlineData;
import com.baidu.shucheng91.bookread.pdf.OutlineItem;
import com.baidu.shucheng91.common.content.ContentActivity;

import java.util.ArrayList;

/**
 * 目录主界面.
 */
public class PdfInfoActivity extends ContentActivity {

    private static final String INTENT_KEY_CHAPTER = "sectOffset";
    private static final String INTENT_KEY_PATH = "absolutePath";

    private String filePath = null;
    private int selectedIndex;
    private int sectOffset;
    private OutlineItem currentItem;
    private OutlineAdapter adapter = null;
    private ArrayList<OutlineItem> outlineList = new ArrayList<OutlineItem>();

    @Override
    public final BaseActivity.PageType getPageType() {
        return BaseActivity.PageType.pdf_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        filePath = getIntent().getStringExtra(INTENT_KEY_PATH);
        // The page defaults to -1 when the extra is missing.
        sectOffset = getIntent().getIntExtra(INTENT_KEY_CHAPTER, -1);

        currentItem = OutlineData.getOutlineItem(sectOffset);

        OutlineData.asOutlineItemList(outlineList, currentItem);
        selectedIndex = -1;

        if (null != outlineList) {
            if (null != currentItem) {
                // selectedIndex stays -1 when no entry covers the page.
                selectedIndex = outlineList.indexOf(currentItem);
            }
        }

        adapter = new OutlineAdapter(this, outlineList);
        setAdapter(adapter);

        selectItem(selectedIndex);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (null == outlineList || outlineList.isEmpty()) return;

        OutlineItem clickItem = outlineList.get(position);

        if (null != clickItem) {

            if (!clickItem.hasSubItem) { // 没有子节点.

                logBack();

                // An external launch opens the viewer at a one-based page (pageIndex + 1).
                // Otherwise the zero-based page index is returned to the caller under the same
                // keys it arrived with.
                if (getIntent().getBooleanExtra("isFromExternal", false)) {
                    PdfViewActivity.open(this, filePath, clickItem.pageIndex + 1);

                } else {

                    Intent intent = new Intent();

                    intent.putExtra(INTENT_KEY_CHAPTER, clickItem.pageIndex); // offset
                    intent.putExtra(INTENT_KEY_PATH, filePath);

                    setResult(RESULT_OK, intent);
                }

                finish();

            } else if (clickItem.hasSubItem && !clickItem.isExpanded) { // 有子节点,
                // 未展开.

                ArrayList<OutlineItem> subItems = OutlineData.getOutlineItems(clickItem);
                if (null != subItems && !subItems.isEmpty()) {
                    outlineList.addAll(position + 1, subItems);
                    clickItem.isExpanded = true;
                    adapter.notifyDataSetChanged();
                }

            } else if (clickItem.isExpanded) { // 有子节点, 已展开.

                ArrayList<OutlineItem> hideItems = new ArrayList<OutlineItem>();

                // One pass finds every descendant because each one follows its parent in the list.
                // With a, b and c open, b is taken as the child of a, then c is taken because b is
                // already in the list. Descendants keep their own isExpanded flags.
                for (OutlineItem item : outlineList) {
                    if (null != item && (item.parentItem == clickItem || hideItems.contains(item.parentItem))) {
                        hideItems.add(item);
                    }
                }

                outlineList.removeAll(hideItems);
                clickItem.isExpanded = false;
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    protected final Bundle createMarkArguments() {
        Bundle arguments = super.createMarkArguments();
        arguments.putString("filePath", filePath);
        return arguments;
    }

}
