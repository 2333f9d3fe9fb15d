/*
 * Carries a URL and a position and size, and passes them to onShowWebView when createWebWindow
 * posts this runnable to the UI thread.
 */
package com.telneza.PerfectKick;

class ShowWebView implements Runnable {
	PerfectKickActivity mActivity = null;
	int		m_x = 0;
	int		m_y = 0;
	int 	m_w = 0;
	int		m_h = 0;
	String	m_url;
	public void run()
	{
		mActivity.onShowWebView(m_url, m_x, m_y, m_w,m_h);
	}
	ShowWebView(PerfectKickActivity 	activity, String 	url, int x, int y, int w,int h )
	{			
		mActivity = activity;
		m_x = x;
		m_y = y;
		m_w = w;
		m_h = h;
		m_url = url;
	}
}
