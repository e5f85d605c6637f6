/*
 * Swaps a resource id for its night variant. The variant's name is built by inserting "night_"
 * after the first underscore-separated part of the entry name, and the original id is kept when no
 * resource of that name exists.
 */
package com.baidu.shucheng91.preread.menu;

import android.content.Context;
import android.text.TextUtils;

public final class NightResourceResolver {
	/**
	 * Only non-icon requests are looked up. When isIconRes is true, or when getIdentifier returns
	 * 0, resId comes back unchanged.
	 */
	public static int resolveNightResource(Context context, int resId, boolean isIconRes) {
		int resourceId;
		if (!isIconRes) {
			resourceId = getNightResId(context, resId);
			if (resourceId != 0) {
				resId = resourceId;
			}
		}
		return resId;
	}

	/**
	 * 例如:
	 *
	 * wl_read_menu_lamp_hover.9.png -> wl_night_read_menu_lamp_hover.9.png
	 * ic_bookmark_hover.png         -> ic_night_bookmark_hover.png
	 * */
	private static int getNightResId(Context context, int resourceId) {
		int nightResourceId = 0;
		String respType = context.getResources().getResourceTypeName(resourceId);
		String respName = context.getResources().getResourceEntryName(resourceId);
		if (!TextUtils.isEmpty(respName) && !TextUtils.isEmpty(respType)) {
			StringBuilder builder = new StringBuilder();
			// 换肤夜间模式
			// gonggao_background_hover  --> gonggao_night_background_hover
			if (!TextUtils.isEmpty(respName)) {
				// For example, "bg_hover" splits into "bg" and "hover", and the loop builds
				// "bg_night_hover".
				String resList[] = TextUtils.split(respName, "_");
				if (resList != null && resList.length > 0) {
					int count = resList.length;
					for (int i = 0; i < count; i++) {
						String resName = resList[i];
						builder.append(resName);
						if (i != count - 1) {
							builder.append("_");
						}
						if (i == 0) {
							builder.append("night");
							builder.append("_");
						}
					}
				}
			}
			String nightRespName = builder.toString();
			// 换肤
			nightResourceId = context.getResources().getIdentifier(nightRespName, respType, context.getPackageName());
		}
		return nightResourceId;
	}
}
