/*
 * Empty marker type; only its instances trigger progress wrapping of responses.
 */
package com.fenlatra.lite.http;

public interface ProgressListener {

}
