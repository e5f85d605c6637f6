/*
 * Holds one shared outline of the open document as a flat array in reading order, and derives the
 * tree and the visible list from it. toTrim walks the array once with a stack to set each entry's
 * parent, array index and child flag. The other methods rely on those links and on parents coming
 * before their children. asOutlineItemList builds the first visible list, and getOutlineItems
 * gives the entries to insert when one entry is expanded. The page lookups stop at the first entry
 * past the requested page, so they expect entries sorted by page.
 */
package com.baidu.shucheng91.bookread.pdf;

import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Stack;

public class OutlineData {

    private static OutlineData singleton;

    /**
     * Creates the instance lazily on the first call; after clear() the next call starts a fresh
     * instance whose items is null.
     */
    public static OutlineData get() {
        if (null == singleton) {
            singleton = new OutlineData();
        }
        return singleton;
    }

    public static void clear() {
        singleton = null;
    }

    public OutlineItem[] items;

    public int position;

    public static void toTrim() {
        toTrim(get().items);
    }

    /**
     * Copies the list to an array, so the links are set on the same entry objects; a null or empty
     * list is ignored.
     */
    public static void toTrim(ArrayList<OutlineItem> items) {
        if (null != items && !items.isEmpty()) {
            toTrim(items.toArray(new OutlineItem[items.size()]));
        }
    }

    /**
     * The stack holds the chain of open ancestors, with levels strictly increasing from bottom to
     * top, so an entry's parent is the nearest earlier entry of lower level. With levels 0,1,2,1,
     * the second level-1 entry pops the level-2 and level-1 entries and takes the level-0 entry as
     * its parent. Entries that gain a child end up expanded and all others collapsed.
     */
    public static void toTrim(OutlineItem[] items) {
        debug(items);
        if (null != items && items.length > 0) {
            // 循环数组每一个元素.
            Stack<OutlineItem> stack = new Stack<OutlineItem>();
            for (int i = 0; i < items.length; i++) {
                OutlineItem current = items[i];
                if (null == current) continue;
                current.parentItem = null;
                // The index counts null slots too, so it matches the array position.
                current.outlineIndex = i;
                current.isExpanded = false;

                if (stack.isEmpty()) { // 堆栈中没有元素, 直接添加
                    stack.push(current);
                } else if (stack.peek().level < current.level) { // 堆栈顶端元素(原索引元素i-1)的级别小于当前元素
                    // 添加进堆栈, 设原索引元素为当前元素的parent. 同时原索引元素标记为含child.
                    current.parentItem = stack.peek();
                    // The first child pushed onto any entry always comes through this branch, so
                    // every parent gets hasSubItem here even when later siblings attach through
                    // the pop branch.
                    current.parentItem.hasSubItem = true;
                    current.parentItem.isExpanded = true;
                    stack.push(current);
                } else {
                    // 否则, 循环至条件满足
                    while (!stack.isEmpty() && stack.peek().level >= current.level) {
                        stack.pop(); // 从堆栈中移除所有大等于当前级别的元素.
                        // 剩余堆栈元素与当前元素同级或个数为0.
                    }
                    if (!stack.isEmpty()) { // 剩余堆栈元素.
                        current.parentItem = stack.peek(); // 堆栈顶点元素是当前元素parent.
                    }
                    stack.push(current); // 当前元素入栈.
                }
            }
        }
        debug(items);
    }

    /**
     * Collects the entry itself when it has children, then every ancestor up to level 0. For
     * levels 0(a),1(b),2(c) and current c, the result is {b, a}; for a childless level-0 entry it
     * is that entry alone. If a parent link is null before level 0 is reached, the ancestors found
     * so far are returned. Null gives an empty set.
     */
    public static HashSet<OutlineItem> getParentOutlineItems(OutlineItem current) {
        HashSet<OutlineItem> parentItems = new HashSet<OutlineItem>();
        if (null != current) {
            if (current.hasSubItem) {
                parentItems.add(current);
            }
            // 向集合中添加所有父节点，直到顶级节点，形成父节点树.
            for (; current.level != 0; current = current.parentItem) {
                if (null == current.parentItem) {
                    return parentItems;
                }
                parentItems.add(current.parentItem);
            }
            parentItems.add(current);
        }
        return parentItems;
    }

    /**
     * Refills the list with what the outline screen first shows: every level-0 entry plus the
     * children of each entry in the ancestor set, which opens the branch holding current. A parent
     * comes earlier in the array, so it is already in the list when its child is checked, and the
     * contains check can mark it expanded.
     */
    public static void asOutlineItemList(ArrayList<OutlineItem> items, OutlineItem current) {
        if (null != items) {
            items.clear();
            HashSet<OutlineItem> parentItems = getParentOutlineItems(current);
            ErrorLogger.error(current);
            debug(parentItems);
            OutlineItem[] outlineItems = get().items;
            if (null != outlineItems) {
                int count = outlineItems.length;
                int index = 0;
                for (OutlineItem item : outlineItems) {
                    if (null != item) {
                        // Every entry is collapsed first; only parents that are shown are reopened
                        // below.
                        item.isExpanded = false;
                        // Percent is the entry's position through the array, counting null slots:
                        // with 4 slots, the second gives 2*100/4 = 50.
                        item.setPercent(ApplicationInit.appContext.getString(R.string.lite_percent_format,
                                String.valueOf((index + 1) * 100 / count)));
                        // The set never holds null, so an entry without a parent appears only when
                        // it is at level 0.
                        if ((null != parentItems && parentItems.contains(item.parentItem)) || item.level == 0) {
                            items.add(item);
                            if (null != item.parentItem) {
                                item.parentItem.isExpanded = items.contains(item.parentItem);
                            }
                        }
                    }
                    index++;
                }
            }
            debug(items);
        }
    }

    /**
     * Returns, in array order, the entries to insert below current when it is expanded. These are
     * its direct children plus the descendants of any child whose isExpanded flag is still set, so
     * a branch that was opened and then hidden by collapsing its parent comes back open. The scan
     * starts after current and stops at the first entry that is not deeper. The stack holds
     * current and the open entries along the branch being scanned. An entry is taken only if its
     * parent is on top of the stack once entries of equal or deeper level are popped.
     */
    public static ArrayList<OutlineItem> getOutlineItems(OutlineItem current) {
        ArrayList<OutlineItem> items = new ArrayList<OutlineItem>();

        OutlineItem[] outlineItems = get().items;
        if (null != outlineItems) {
            Stack<OutlineItem> stack = new Stack<OutlineItem>();
            stack.push(current);
            boolean inSubtree = false;
            for (OutlineItem item : outlineItems) {
                if (item == current) {
                    inSubtree = true;
                    continue;
                }
                if (inSubtree && null != item && item.level <= current.level) {
                    break;
                }
                if (inSubtree && null != item && item.level > current.level) {
                    if (item.parentItem == current) {
                        items.add(item);
                    } else if (!stack.isEmpty()) {
                        OutlineItem peek = stack.peek();
                        if (null != peek && (item.parentItem == peek)) {
                            // 父节点为堆栈顶端的已展开元素, 直接添加.
                            items.add(item);
                        } else {
                            // 否则, 循环至条件满足
                            while (!stack.isEmpty() && stack.peek().level >= item.level) {
                                stack.pop(); // 从堆栈中移除所有大等于当前级别的元素.
                                // 剩余堆栈元素与当前元素同级或个数为0.
                            }
                            if (!stack.isEmpty()) { // 剩余堆栈元素.
                                if (item.parentItem == stack.peek()) {
                                    items.add(item);
                                }
                            }
                        }
                    }
                    if (item.isExpanded && item.hasSubItem) {
                        stack.push(item); // 当前元素入栈.
                    }
                }
            }
        }

        return items;
    }

    /**
     * Finds the entry covering a page: the last entry starting before it, or the first entry
     * starting on it. With entries on pages 0, 3 and 7, page 5 and page 3 both give the page-3
     * entry. The result is null when there are no entries or the first entry starts after the
     * page.
     */
    public static OutlineItem getOutlineItem(int position) {
        OutlineItem result = null;
        OutlineItem[] items = get().items;
        if (null != items) {
            for (OutlineItem outlineItem : items) {
                if (null != outlineItem) {
                    if (outlineItem.pageIndex < position) {
                        result = outlineItem;
                    } else if (outlineItem.pageIndex == position) {
                        result = outlineItem;
                        break;
                    } else {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Uses the same scan as getOutlineItem but returns the array index: with pages 0, 3 and 7,
     * page 5 gives 1. When no entry matches, the page number itself is returned.
     */
    public static int getOutlineindex(int position) {
        int result = position;
        OutlineItem[] items = get().items;
        if (null != items) {
            for (int i = 0; i < items.length; i++) {
                OutlineItem item = items[i];
                if (null != item) {
                    if (item.pageIndex < position) {
                        result = i;
                    } else if (item.pageIndex == position) {
                        result = i;
                        break;
                    } else {
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static String getOutlineTitle(int position) {
        OutlineItem item = getOutlineItem(position);
        return (null == item) ? null : item.title;
    }

    public static void debug(OutlineItem[] items) {
        ErrorLogger.trace();
        if (null != items && items.length > 0) {
            for (OutlineItem item : items) {
                if (null != item) {
                    ErrorLogger.debug(item);
                }
            }
        }
    }

    public static void debug(Collection<OutlineItem> items) {
        ErrorLogger.trace();
        if (null != items && items.size() > 0) {
            for (OutlineItem item : items) {
                if (null != item) {
                    ErrorLogger.debug(item);
                }
            }
        }

    }

}
