package com.fenlatra.lite.ui.mark.item;

import com.fenlatra.lite.ui.mark.MarkItem;
import com.fenlatra.lite.widget.multitype.ItemViewBinder;

/**
 * 书签列表的Item布局构造器
 */
@SuppressWarnings("rawtypes")
public abstract class MarkViewFactory implements ItemViewBinder {}
