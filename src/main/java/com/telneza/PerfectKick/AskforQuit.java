/*
 * Builds and shows a two-button confirmation dialog when run; askQuitGame posts it to the UI
 * thread, where dialogs have to be created.
 */
package com.telneza.PerfectKick;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.telneza.SimpleGame.GL2JNIActivity;

class AskforQuit implements Runnable {
	GL2JNIActivity mActivity = null;
	String	mTitle;
	String	mreviewContent;
	String	mbtnYes;
	String	mbtnNo;
	public void run()
 {
			// The yes label goes on the negative button, whose click calls
			// PerfectKickActivity.QuitGame. The no label goes on the positive button, which only
			// lets the dialog close. With setCancelable(false), only these buttons can dismiss it.
			new AlertDialog.Builder(mActivity)
			.setTitle(mTitle)
			.setMessage(mreviewContent)
			.setNegativeButton(mbtnYes,new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					PerfectKickActivity.QuitGame();
				}
			})
			.setPositiveButton(mbtnNo,new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					return;
				}
			})
			.setCancelable(false)
			.create()
			.show();
		
	}
	AskforQuit(GL2JNIActivity 	activity, String title, String reviewContent, String btnYes, String btnNo )
	{			
		mActivity = activity;
		mTitle = title;
		mreviewContent = reviewContent;
		mbtnYes = btnYes;
		mbtnNo = btnNo;
	}
}
