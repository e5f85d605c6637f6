/*
 * ValueHolder that takes a PageLayerData and, when it is not null, prepares the layer, resolves
 * the data and shows both the given and the resolved data; a null value does nothing.
 */
package com.baidu.shucheng91.bookread.ndb;

import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;
import com.nd.android.pandareaderlib.parser.ndb.model.PageLayerData;

final class LayerValueHolder extends ValueHolder {
	final MagazineActivity activity;

	LayerValueHolder(MagazineActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void setValue(Object value) {
		PageLayerData oldLayerData = (PageLayerData) value;
		if (oldLayerData != null) {
			activity.prepareLayer();
			PageLayerData layerData = activity.resolveLayer(oldLayerData);
			activity.showLayer(oldLayerData, layerData);
		}
	}

}
