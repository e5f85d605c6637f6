/*
 * Text-only layer holding the unescaped text of a "layer text" line.
 */
package com.nd.android.pandareaderlib.parser.ndb.model;

/** A layer showing a text. */
public class TextLayerData extends PageLayerData {

	public TextLayerData(String text) {
		this.text = text;
	}
}
