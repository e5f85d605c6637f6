/*
 * Routes clicks on the MagazineViewActivity's menu items. The bookmark item adds a bookmark if
 * none exists, and the other known items each pass a fixed action code to onMenuAction.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.view.View;

import com.melmemex.zhuishu.R;

final class MenuClickListener implements View.OnClickListener {
	
	final MagazineViewActivity activity;
	 
	MenuClickListener(final MagazineViewActivity activity){
		 this.activity=activity;
	 }

	@Override
	public final void onClick(View v) {
		boolean done=true;
		switch (v.getId()) {
		case R.id.txt_bookmark: {
			if(!activity.hasBookmark()){
				activity.addBookmark();
			}
			// 书签操作后不收起菜单
			done = false;
		}
		
			break;
		case R.id.txt_content: {
			activity.onMenuAction(3);
		}
			break;
		case R.id.top_back: {
			activity.onMenuAction(7);
		}
			break;
		case R.id.text_menu_item_4: {
			activity.onMenuAction(9);
		}
			break;
		case R.id.text_menu_item_1: {
			activity.onMenuAction(20);
		}
			break;
		case R.id.text_menu_item_2: {
			activity.onMenuAction(8);
		}
			break;
		case R.id.text_menu_item_3: {
			activity.onMenuAction(10);
		}
			break;
		default:
			break;
		}
		// Every click except bookmark, including unknown ids, hides the menu when menuState is 1.
		if (done && activity.menuState == 1) {
			activity.hideMenu();
		}
	}
}
