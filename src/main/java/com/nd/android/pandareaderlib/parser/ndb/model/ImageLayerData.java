/*
 * Picture-only layer built from a "layer image" line; its text stays null.
 */
package com.nd.android.pandareaderlib.parser.ndb.model;

/** A layer showing one picture. */
public class ImageLayerData extends PageLayerData {

	public ImageLayerData(String imagePath) {
		this.imagePath = imagePath;
	}
}
