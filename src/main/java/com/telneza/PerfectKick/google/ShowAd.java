/*
 * Packs an ad position and width mode so a later run() passes them to startup.onShowAD.
 */
package com.telneza.PerfectKick.google;

class ShowAd implements Runnable{
	startup mActivity=null;
	int mpos=0;
	boolean mWidthMode=false;
	@Override
	public void run() {
		// Throws NullPointerException if constructed with a null activity.
		mActivity.onShowAD(mpos,mWidthMode);
	}
	
	ShowAd(startup act,int pos,boolean iswidthmode)
	{
		mActivity=act;
		mpos=pos;
		mWidthMode=iswidthmode;
	}
}
