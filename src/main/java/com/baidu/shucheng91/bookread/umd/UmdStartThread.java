/*
 * Background thread whose only work is posting an empty message to UMDContents' handler, which
 * then builds the chapter list.
 */
package com.baidu.shucheng91.bookread.umd;

final  class UmdStartThread extends Thread{
	final UMDContents contents;
	UmdStartThread(UMDContents contents){
		this.contents = contents;
	}
	
	@Override
	public final void run() {	
		contents.messageHandler.sendEmptyMessage(0);
	}	
}
