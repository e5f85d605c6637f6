/*
 * Layer with both a picture path and a text, built by PageData from a "layer compose" line.
 */
package com.nd.android.pandareaderlib.parser.ndb.model;

/** A layer showing a picture with a text under it. */
public class ComposeLayerData extends PageLayerData {

	public ComposeLayerData(String imagePath, String text) {
		this.imagePath = imagePath;
		this.text = text;
	}
}
