/*
 * Wraps the activity's onShowADHouseAds call in a Runnable so it can be scheduled.
 */
package com.telneza.PerfectKick.google;

class ShowAdHouseAds implements Runnable
{
  startup mActivity = null;
  @Override
  public void run() {
	 mActivity.onShowADHouseAds();
  }
  
  ShowAdHouseAds( startup act ) {
	  mActivity = act;
  }
};
