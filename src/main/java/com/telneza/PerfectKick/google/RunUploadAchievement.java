/*
 * Runs a Google Play Games achievement update, setting the step count directly for incremental
 * achievements or unlocking others, through the API client from mActivity's mHelper.
 */
package com.telneza.PerfectKick.google;

import com.google.android.gms.games.Games;

class RunUploadAchievement implements Runnable {
    startup mActivity=null;
    String mAchieveid;
    boolean mIsincrement;
    int mPercent;
	
	RunUploadAchievement(startup activity, String achieveid, boolean isincrement, int percent)
	{
		mActivity = activity;
		mAchieveid = achieveid;
		mIsincrement = isincrement;
		mPercent = percent;
	}
	
	public void run() {
		
       if (mIsincrement) {
    	   Games.Achievements.setSteps(mActivity.mHelper.getApiClient(), mAchieveid, mPercent);
       } else {
           // Non-incremental achievements unlock only at 100 or above, so 99 sends nothing.
           if (mPercent >= 100) {
        	   Games.Achievements.unlock(mActivity.mHelper.getApiClient(), mAchieveid);
           }
       }

	}

}
