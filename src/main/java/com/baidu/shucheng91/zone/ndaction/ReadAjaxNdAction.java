/*
 * Runs the base pageless handler with createNdl forced to false and returns 0.
 */
package com.baidu.shucheng91.zone.ndaction;

/**
 * 通过ajax的方式来阅读网上的书
 *
 */
public class ReadAjaxNdAction extends NdAction {
	@Override
	protected final int handle(ActionRequest request, NdActionHandler sender, boolean createNdl) 
	{
		super.handle(request, sender, false); // 先执行一下父类
		return 0;
	}

}
