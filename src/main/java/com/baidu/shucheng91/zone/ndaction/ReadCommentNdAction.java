/*
 * Runs the base pageless handler with createNdl forced to false and returns 0.
 */
package com.baidu.shucheng91.zone.ndaction;

/**
 * 查看书评的ndaction
 *
 */
public class ReadCommentNdAction extends NdAction {

	@Override
	protected final int handle( ActionRequest request,
			NdActionHandler sender,boolean createNdl) {
		super.handle(request, sender, false); // 先执行一下父类

		return 0;
	}
}
