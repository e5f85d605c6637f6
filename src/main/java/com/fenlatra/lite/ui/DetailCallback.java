/*
 * Marker interface with no methods. TemplateFragment.openDetail only checks whether one is passed.
 */
package com.fenlatra.lite.ui;

public interface DetailCallback {
}
