/*
 * Declares no members; it is passed along as a context argument.
 */
package com.fenlatra.lite.webkit.compat;

public interface WebContext {

}
