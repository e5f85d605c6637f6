/*
 * Base for the actions that open a book. Both handle paths end in the openBook hook, which is
 * empty here and overridden by subclasses. The page path turns a non-null WebView into a true
 * createNdl flag. The pageless path stores its flag in hasView before calling the hook.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;

import com.baidu.shucheng91.BaseActivity;

import java.io.File;

public abstract class ReadMetaNdAction extends NdAction {

	protected boolean hasView = false;
	/**
	 * The listen and read-book subclasses fetch book info only while this is null.
	 */
	protected File bookFile = null;
	protected File tempFile = null;	
	protected Handler readHandler;
	
	public ReadMetaNdAction()
	{
		super();
		
		// The handler is created once per action and is built with this action.
		readHandler = new ReadMetaHandler(this);
	}
	
	@Override
	protected int handle(WebView webview, ActionRequest request, NdActionHandler sender) 
	{
		hasView = (webview != null);
		return handle(request, sender, hasView);
	}
	
	@Override
	protected final int handle(final ActionRequest request, NdActionHandler sender, boolean createNdl) 
	{		
        hasView = createNdl;
        getActivity();
        openBook(request, sender, createNdl);
		return 0;
	}
	
	/**
	 * 
	 * 解析完url
	 * @param createNdl true可以创建ndl 
	 */
	protected void openBook(ActionRequest request, NdActionHandler sender, boolean createNdl)
	{
		
	}
	
	/**
	 * 隐藏提示框
	 */
	protected final void dismissWaiting()
	{
		Activity activity = getActivity();
		// Only a BaseActivity has its dialog dismissed. Any other activity is left alone.
		if (activity instanceof BaseActivity && activity != null)
		{
			((BaseActivity)activity).dismissDialog();
		}
	}

}
