package com.fenlatra.lite.ui;

/**
 * 控制显示搜素框.
 */
public interface SearchToggle {
}
