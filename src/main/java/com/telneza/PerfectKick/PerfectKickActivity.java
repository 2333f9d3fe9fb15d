/*
 * Game activity whose static entry points give the game Android-backed services: EditText overlays
 * placed over the view, text measurement and rendering into RGBA pixel buffers, a web view, a quit
 * dialog, device identifiers and the version name. Edit boxes are tracked in the static
 * s_array_txt by integer handle. Removed boxes are hidden and parked in s_hidden_txt, and the next
 * createText reuses them. View work is posted with runOnUiThread. createText and getTextFromHandle
 * then block the calling thread by polling until the posted work has produced its result.
 */
package com.telneza.PerfectKick;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telneza.SimpleGame.GL2JNIActivity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class PerfectKickActivity extends GL2JNIActivity {

	private static String TAG = "PerfectKickActivity";
	/**
	 * Keeps an edit box's geometry and input settings together with its EditText, so that
	 * restore() can rebuild the control with the same settings when a new activity instance starts
	 * and the static map still holds the entry.
	 */
	static class TextInfo {
		int m_x;
		int m_y;
		int m_width;
		int m_height;
		boolean	m_ispwd;
		String			m_placeholder;
		boolean 		m_isFirstResponder;
		int				m_kType;
		EditText	m_txtCtl;
		TextInfo(int x, int y, int width, int height,boolean ispwd, String placeholder, boolean isFirstResponder, int kType)
		{
			m_x = x;
			m_y = y;
			m_width = width;
			m_height = height;
			m_ispwd = ispwd;
			m_placeholder = placeholder;
			m_isFirstResponder = isFirstResponder;
			m_kType = kType;
			m_txtCtl = createText();
		}
		/**
		 * Called from onCreate for each registered box; creates a control in the current activity
		 * from the saved settings.
		 */
		void	restore()
		{
			m_txtCtl = createText();
		}
		/**
		 * Returns a parked control if one exists; otherwise it builds a new one on the UI thread
		 * and puts it in its own layout. Input type, hint and position are then applied by posted
		 * runnables, so these settings may not be visible on the control yet when it is returned.
		 */
		EditText	createText()
		{
			EditText	retval;
			// A reused control is cleared and made visible again, since RemoveEdit left its old
			// text in place and set it to GONE.
			if ( s_hidden_txt.size() > 0 ) {
				retval = s_hidden_txt.get(0);
				SetEditText(retval,"");
				setEditVisible(retval,true);
				s_hidden_txt.remove(0);
			} else {
				class AddNewText implements Runnable {
					public void run() {
						// The EditText is built on the UI thread and handed back to the waiting
						// thread through the static newTextToAdd slot.
						newTextToAdd = new EditText(activityInst);
						newTextToAdd.setBackgroundColor(0);
						newTextToAdd.setPadding(5,0,5,0);
				    }
				}
				
				activityInst.runOnUiThread(new AddNewText());
				// Polls every 20 ms until AddNewText has filled the slot. The slot is reset to
				// null afterwards so that the next creation waits again instead of taking this
				// control.
				while ( newTextToAdd == null ) {
					SystemClock.sleep(20);
				}
				retval = newTextToAdd;
				newTextToAdd = null;
				
			    // Each new control gets its own RelativeLayout, sized to the window's attribute
			    // width and height and added over the existing content. The margins set later by
			    // setEditPos then act as x/y offsets inside that layout.
			    class AddTextToLayout implements Runnable {
			        EditText txt;
			        private int width;
			        private int height;
			        public  AddTextToLayout(EditText txt , int width, int height)
			        {
			        	this.txt = txt;
			        	this.width = width;
			        	this.height = height;
			        }
			        public void run() {
						RelativeLayout layout = new RelativeLayout(GL2JNIActivity.activityInst);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
						txt.setLayoutParams(lp);
						layout.addView(txt);
						WindowManager.LayoutParams params = activityInst.getWindow().getAttributes();
						RelativeLayout.LayoutParams mMsgPanelLayoutParams = new RelativeLayout.LayoutParams(params.width,params.height); 
						activityInst.addContentView(layout,  mMsgPanelLayoutParams);
			        }
			    }

			    // Posted after AddNewText and before SetInputType and SetPos, and runnables posted
			    // to the UI thread run in order. So the RelativeLayout.LayoutParams set here are
			    // in place when SetPos casts getLayoutParams.
			    activityInst.runOnUiThread(new AddTextToLayout(retval,m_width, m_height));
			}
			
		    class SetInputType implements Runnable {
		        EditText txt;
		        boolean ispwd;
		        private String placeholder;
		        private boolean isFirstResponder;
		        private int	kType;
		        public  SetInputType(EditText txt ,boolean ispwd, String placeholder,boolean isFirstResponder, int kType)
		        {
		        	this.txt = txt;
		        	this.ispwd = ispwd;
		        	this.placeholder = placeholder;
		        	this.isFirstResponder = isFirstResponder;
		        	this.kType = kType;
		        }
		        /**
		         * The password flag overrides kType. Otherwise kType 0 gives plain text, 1 gives
		         * whole numbers, and any other value gives numbers with a decimal point.
		         */
		        public void run() {
		        	if ( ispwd ) {
		        		txt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		        	} else {
		        		if ( kType == 0 ) {
		        			txt.setInputType(InputType.TYPE_CLASS_TEXT);
		        		} else if ( kType == 1){
		        			txt.setInputType(InputType.TYPE_CLASS_NUMBER);
		        		} else {
		        			txt.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		        		}
		        	}
		        	txt.setHint(placeholder);
		        }
		    }

		    activityInst.runOnUiThread(new SetInputType(retval,m_ispwd,m_placeholder, m_isFirstResponder,m_kType));
		    setEditPos(retval,m_x,m_y,m_width,m_height);
		    return retval;
		}
	}
	
	/**
	 * Live edit boxes by handle. Handles start at 1, and the lowest free one is reused (see the
	 * static createText).
	 */
	static HashMap<Integer,TextInfo> s_array_txt = new HashMap<Integer, TextInfo>();
	/**
	 * Hand-off slot that AddNewText fills on the UI thread and createText empties.
	 */
	public static EditText newTextToAdd = null;
	/**
	 * Last text read by ReadText. It is only touched through the synchronized accessors, so the
	 * value written on the UI thread is seen by the reading thread.
	 */
	static String txtString;
	/**
	 * Hidden controls kept for reuse by createText, in the order they were removed.
	 */
	static ArrayList<EditText>	s_hidden_txt = new ArrayList<EditText>();
	
	/**
	 * Set to true by ReadText once txtString holds the requested text.
	 */
	static AtomicBoolean uiThreadready = new AtomicBoolean();
	
	/**
	 * Records this instance in s_inst. Because the static map outlives the activity, it also
	 * recreates the control of every still-registered edit box in the new window.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_inst = this;
		Set<Integer>	set = s_array_txt.keySet();
		for ( Integer it : set ) {
			TextInfo	txtInfo = s_array_txt.get(it);
			txtInfo.restore();
		}
    }
	
    @Override
    public void onBackPressed() {
    	// super is not called, so the back key does not finish the activity; it only records the
    	// press in m_backPressed.
    	m_backPressed = true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Parked controls belong to the destroyed activity's views. Clearing the pool stops
        // createText from handing them out in the next instance.
        s_hidden_txt.clear();
    }
	/**
	 * Tries three sources in order and returns the first usable one as bytes in the default
	 * charset: the secure ANDROID_ID, then the telephony device ID, then Installation.id.
	 */
	public static byte[] getDeviceToken() {
    	byte[]	retval = null;
        String androidId = Secure.getString(PerfectKickActivity.activityInst.
                getContentResolver(), Secure.ANDROID_ID);
        // The ID is rejected when it is null, empty or equal to the one fixed value checked here.
        if (androidId != null && !androidId.equals("9774d56d682e549c") && androidId.length() > 0 ) {
        	retval = androidId.getBytes();
        }
        
		if ( retval == null )  {
	        final TelephonyManager tm = (TelephonyManager) PerfectKickActivity.activityInst.getSystemService(Context.TELEPHONY_SERVICE);

	        final String tmDevice = tm.getDeviceId(); 
	        if ( tmDevice != null && tmDevice.length() > 0 ) {
	        	retval = tmDevice.getBytes();
	        }
		}
        
        if (retval == null) {
        	return Installation.id(PerfectKickActivity.activityInst);
        }
        return retval;
    }
	/**
	 * Skips the other identifiers and always uses the Installation id.
	 */
	public static byte[] getSavedDeviceToken() {
       return Installation.id(PerfectKickActivity.activityInst);	     
    }
    /**
     * Returns the package versionName, or null after logging if the package lookup fails.
     */
    public static String getVersionString()
    {
    	try {
    		return activityInst.getPackageManager().getPackageInfo(activityInst.getPackageName(), 0).versionName;
    	} catch (NameNotFoundException e) {
    		Log.e(TAG,"failed to get version number");
    		return null;
    	}
    }
	/**
	 * The TextInfo and its control are built before a handle is chosen. When the pool is empty,
	 * this call blocks until the UI thread has created the new EditText.
	 */
	public static int createText(int x, int y, int width, int height,boolean ispwd, String placeholder,boolean isFirstResponder, int kType)
	{
		TextInfo	textInfo = new TextInfo(x,y,width,height,ispwd,placeholder,isFirstResponder,kType);
		// Scans upward from 1 for the lowest free handle. For example, with handles 1, 2 and 3 in
		// use and 2 removed, the next box gets 2.
		Integer idToInsert = 1;
		while ( s_array_txt.containsKey(idToInsert) ) {
			idToInsert++;
		}
		s_array_txt.put(idToInsert, textInfo);
		return idToInsert;
	}
	public static void moveEdit(int 	id, int m_x, int m_y, int m_width, int m_height)
	{
		TextInfo	textInfo = s_array_txt.get(id);
        if ( textInfo != null &&  textInfo.m_txtCtl != null ) {
        	// The new geometry is saved in the TextInfo so that restore() places the box correctly
        	// after the activity is recreated.
        	textInfo.m_x = m_x;
        	textInfo.m_y = m_y;
        	textInfo.m_width = m_width;
        	textInfo.m_height = m_height;
        	setEditPos(textInfo.m_txtCtl,m_x,m_y,m_width,m_height);
        } else {
            Log.e(TAG,"moveEdit can't find txt edit " + id);
        }		
	}
    /**
     * Posts a runnable that sets the margins and size on the control's
     * RelativeLayout.LayoutParams, which createText must already have installed.
     */
    private static void setEditPos(EditText txt,int x, int y, int width, int height)
    {
	    class SetPos implements Runnable {
	        EditText txt;
	        private int x;
	        private int y;
	        private int width;
	        private int height;
	        public  SetPos(EditText txt , int x, int y, int width, int height)
	        {
	        	this.txt = txt;
	        	this.x = x;
	        	this.y = y;
	        	this.width = width;
	        	this.height = height;
	        }
	        public void run() {
	            RelativeLayout.LayoutParams buttonLayoutParams =   
	                    (RelativeLayout.LayoutParams) txt.getLayoutParams();  	           
	            buttonLayoutParams.leftMargin = x;
	            buttonLayoutParams.topMargin = y;
	            buttonLayoutParams.width = width;
	            buttonLayoutParams.height = height;
	            txt.setLayoutParams(buttonLayoutParams);
	            // The text size is a quarter of the box height, using integer division. For
	            // example, height 80 gives setTextSize(20), and height 10 gives 2.
	            txt.setTextSize(height / 4 );
	        }
	    }

	    activityInst.runOnUiThread(new SetPos(txt,x,y,width,height));
    }    
    /**
     * Hidden controls are set to GONE rather than INVISIBLE, so they take no layout space.
     */
    private static void setEditVisible(EditText txt,boolean visible)
    {
	    class SetVisible implements Runnable {
	        EditText txt;
	        private boolean visible;
	        public  SetVisible(EditText txt , boolean visible)
	        {
	        	this.txt = txt;
	        	this.visible = visible;
	        }
	        public void run() {
	        	txt.setVisibility(visible?EditText.VISIBLE:EditText.GONE);
	        }
	    }

	    activityInst.runOnUiThread(new SetVisible(txt,visible));
    }

    public static synchronized void settxtString(String str) {
    	txtString = str;
    }
    
    synchronized static String gettxtString() {
    	return txtString;
    }

    /**
     * Returns "" after logging when the handle is unknown. Otherwise it posts ReadText and spins
     * without sleeping until the UI thread signals that the text has been stored.
     */
    public static String getTextFromHandle(int id)
    {
    	String	retval = "";
		TextInfo	textInfo = s_array_txt.get(id);
        if ( textInfo != null &&  textInfo.m_txtCtl != null ) {
        	EditText		txt = textInfo.m_txtCtl;
    	    // The flag is cleared before posting so that a true left over from an earlier read
    	    // does not end the wait early.
    	    uiThreadready.set(false);
    	    class ReadText implements Runnable {
    	        EditText txt;
    	        public  ReadText(EditText txt)
    	        {
    	        	this.txt = txt;
    	        }
    	        public void run() {
    	        	settxtString(txt.getText().toString());
    	        	uiThreadready.set(true);
    	        }
    	    }
    	    activityInst.runOnUiThread(new ReadText(txt));
    	    // wait until the UI thread has read the text
    	    while (!uiThreadready.get()) {
    	    }
	        retval = gettxtString();
        } else {
            Log.e(TAG,"getText can't find txt edit " + id);
        }
        return retval;
    }
	/**
	 * Frees the handle for reuse, then hides the control and parks it for the next createText. Its
	 * text stays until createText clears it.
	 */
	public static void RemoveEdit(int id)
	{
		TextInfo	textInfo = s_array_txt.get(id);
        if ( textInfo != null &&  textInfo.m_txtCtl != null ) {
        	EditText		txt = textInfo.m_txtCtl;
        	// The handle is removed before the control is hidden, so later calls with this id log
        	// an error instead of touching the parked control.
        	s_array_txt.remove(id);
        	s_hidden_txt.add(txt);
        	setEditVisible(txt,false);
        } else {
            Log.e(TAG,"RemoveEdit can't find txt edit " + id);
        }
	}
    public static void SetEditText(int id,String value)
    {
		TextInfo	textInfo = s_array_txt.get(id);
        if ( textInfo != null &&  textInfo.m_txtCtl != null ) {
        	EditText		txt = textInfo.m_txtCtl;
        	SetEditText(txt,value);
        } else {
            Log.e(TAG,"SetEditText can't find txt edit " + id);
        }
    }
    /**
     * Posts the text change, because the EditText must be updated on the UI thread.
     */
    private static void SetEditText(EditText txtCtl,String value)
    {
	    class SetText implements Runnable {
	        EditText txt;
	        String	text;
	        public  SetText(EditText txt , String text)
	        {
	        	this.txt = txt;
	        	this.text = text;
	        }
	        public void run() {
	        	txt.setText(text);
	        }
	    }

	    activityInst.runOnUiThread(new SetText(txtCtl,value));
    }
    /**
     * Unlike RemoveEdit, this changes only visibility; the handle and the control stay registered.
     */
    public static void showEdit(int id, boolean visible)
    {
		TextInfo	textInfo = s_array_txt.get(id);
        if ( textInfo != null &&  textInfo.m_txtCtl != null ) {
        	EditText		txt = textInfo.m_txtCtl;
        	setEditVisible(txt,visible);
        } else {
            Log.e(TAG,"showEdit can't find txt edit " + id);
        }
    }    
    /**
     * Uses one-element arrays as in/out values. On input, adjustedWidthOut[0] is the wrap width,
     * or -1 for a single unwrapped line. On output it holds the measured width of the first line
     * plus 1, and adjustedHeight[0] holds the font's line spacing times the number of lines.
     */
    public static void getStringSizeWithSystemFont(String string, float fontSize, int[] adjustedWidthOut, int[] adjustedHeight)
    {
        Paint p =new Paint();    
        p.setTextSize(fontSize);
        p.setAntiAlias(true);

        Vector<String>	vecStrs;
        // When wrapping is on and the string is empty, breakStringWithWidth returns no lines, so
        // both outputs become 0. With -1, the single empty line still yields a width of 1 and one
        // line of height.
        if ( adjustedWidthOut[0] != -1 ) {
        	vecStrs = PerfectKickActivity.breakStringWithWidth(string,p,adjustedWidthOut[0]);
        } else {
        	vecStrs  = new Vector<String>();
        	vecStrs.add(string);
        }
        
        // For example, a line spacing of 20 and three wrapped lines give a height of 60.
        if ( vecStrs.size() > 0 ) {
	        adjustedWidthOut[0] = (int)(p.measureText(vecStrs.firstElement())) + 1;
	        adjustedHeight[0] = p.getFontMetricsInt(null) * vecStrs.size();
        } else {
        	adjustedHeight[0] = 0;
        	adjustedWidthOut[0] = 0;
        }
    }
    
    /**
     * Renders text into an ARGB_8888 bitmap whose sides are the requested sizes rounded up to
     * powers of two. It reports those sizes through the out-arrays and copies the pixels into
     * pixelsOut. For example, 100 by 30 gives a 128 by 32 bitmap, or 16384 bytes.
     */
    public static void getStringTextureWithSystemFont(String string, float fontSize, 
    		int adjustedWidth, int adjustedHeight, 
    		int[] adjustedWidthOut, int[] adjustedHeightOut, int color, boolean breakString, boolean centerAdjust,
    		byte[] pixelsOut) {
    	
    	adjustedWidthOut[0] = ccNextPOT(adjustedWidth);
    	adjustedHeightOut[0] = ccNextPOT(adjustedHeight);
        Paint           p =new Paint();    
        p.setTextSize(fontSize);
        p.setAntiAlias(true);
        // Only the low 24 bits of color are used, as red, green and blue; alpha is always 255.
        p.setARGB(255, (color >> 16) & 0xff, (color >> 8) & 0xff, (color) & 0xff);
        // With centerAdjust, adjustedWidth becomes the measured text width. This width is used
        // both to center the text and as the wrap width.
        if ( centerAdjust ) {
            Rect rt = new Rect();
            p.getTextBounds(string, 0, string.length(), rt);
            int textWidth = rt.width();
           	adjustedWidth = textWidth;
        	// Text wider than the texture is squeezed horizontally so that it fits. For example,
        	// 200 px of text in a 128 px texture gets a scale of 0.64.
        	if ( textWidth > adjustedWidthOut[0] ) {
        		p.setTextScaleX((float)adjustedWidthOut[0] / textWidth);
        		adjustedWidth = adjustedWidthOut[0];
        	}
        }
        Vector<String>	vecStrs;
        if ( breakString ) {
        	vecStrs = PerfectKickActivity.breakStringWithWidth(string,p,adjustedWidth);
        } else {
        	// Without wrapping or centering, text too wide for adjustedWidth is cut and ends with
        	// "...".
        	if ( !centerAdjust ) {
        		string = PerfectKickActivity.getStringByWidthLimit(string,fontSize, adjustedWidth);
        	}
        	vecStrs  = new Vector<String>();
        	vecStrs.add(string);
        }
        
        // The bitmap is erased to transparent so that pixels outside the glyphs have zero alpha.
        Bitmap bp = Bitmap.createBitmap(adjustedWidthOut[0], adjustedHeightOut[0], Config.ARGB_8888);
        Canvas c = new Canvas(bp);
		bp.eraseColor(0);
        Rect bounds = new Rect();

        // line spacing of the font
        float	fm = p.getFontMetrics(new FontMetrics());
        for ( int i = 0; i < vecStrs.size(); ++i) {
        	String	output = vecStrs.elementAt(i);
            // Every line uses the first line's bounds height as its baseline offset, so the
            // baselines are fm apart.
            p.getTextBounds(vecStrs.firstElement(), 0, vecStrs.firstElement().length(), bounds);
            if ( centerAdjust ) {
            	// Centered lines start at half the spare width. For example, a 128 px texture and
            	// 100 px of text start at x = 14.
            	c.drawText(output, (adjustedWidthOut[0] - adjustedWidth) / 2, i * fm + bounds.height(), p);
            } else {
            	c.drawText(output, 0 , i * fm + bounds.height(), p);
            }
        }
		// ByteBuffer.get copies exactly pixelsOut.length bytes and throws BufferUnderflowException
		// if that is more than width × height × 4.
		ByteBuffer	byteBuffer = ByteBuffer.allocate(adjustedWidthOut[0] * adjustedHeightOut[0] * 4);
		bp.copyPixelsToBuffer(byteBuffer);
		byteBuffer.rewind();
		byteBuffer.get(pixelsOut);	
    }
    
    /**
     * Wraps text greedily one character at a time. A character goes on the current line while the
     * running width stays within maxWidth; otherwise it starts a new line. For example, "abcde"
     * with 10 px per character and maxWidth 25 gives "ab", "cd" and "e".
     */
    static  Vector<String> breakStringWithWidth(String strText, Paint p, int maxWidth)
    {
    	Vector<String>	vecStrs = new Vector<String>();
        float[]	widthes = new float[strText.length()];
        p.getTextWidths(strText, widthes);
        String	output = new String();
        float	curWidth = 0;
        for (int i = 0; i < strText.length(); ++i ) {
        	if ( widthes[i] + curWidth <= maxWidth ) {
        		output = output + strText.charAt(i);
        		curWidth += widthes[i];
        	} else {
        		vecStrs.add(output);
        		curWidth = widthes[i];
        		output = "" + strText.charAt(i);
        	}
        }
        // Empty input produces no lines at all.
        if ( output.length() > 0 ) {
     		vecStrs.add(output);
        }
        return vecStrs;
    }
    
    /**
     * Returns the text unchanged if it fits. Otherwise it drops characters from the end one at a
     * time, adds "...", and returns the first result that fits within maxWidth.
     */
    static  String getStringByWidthLimit(String strText, float fontSize, int maxWidth)
    {
        Paint p =new Paint();    
        p.setTextSize(fontSize);
        p.setAntiAlias(true);
        float	measureWidth = p.measureText(strText);
        if ( measureWidth <= maxWidth ) {
        	return strText;
        }
    	int length = strText.length();
    	for (int i = 0; i < length; ++i) {
    		String	stringTest = strText.substring(0, length - i) + "...";
    		measureWidth = p.measureText(stringTest);
            if ( measureWidth <= maxWidth ) {
            	return stringTest;
            }    		
    	}
    	// Reached when even a single character followed by "..." is too wide.
    	return "...";
    }
    
    
    /**
     * Posts the dialog, because AlertDialog must be built and shown on the UI thread.
     */
    public static void askQuitGame(String title, String reviewContent, String btnYes,String btnNo)
    {
    	activityInst.runOnUiThread(new AskforQuit(activityInst,title,reviewContent,btnYes, btnNo));
    }
    /**
     * Created on the first show and then reused; closing only hides it.
     */
    WebView m_webView;
    /**
     * Set in onCreate. The web-view and screen-flag entry points run through it, so they need
     * onCreate to have run first.
     */
    public static PerfectKickActivity	s_inst;
    
    public static void createWebWindow(String url, int x, int y, int w,int h)
    {
    	s_inst.runOnUiThread(new ShowWebView(s_inst,url,x,y,w,h));
    }
    public static void closeWebWindow()
    {
    	s_inst.runOnUiThread(new Runnable () {
            public void run () {
            	s_inst.onCloseWebWindow();                                    
            }     
          }); 
    }
    /**
     * Must run on the UI thread. The first call builds the web view inside its own full-window
     * RelativeLayout; later calls make the existing view visible again. Both cases then apply the
     * margins and size and load the url.
     */
    public void onShowWebView(String 	url, int x, int y, int w,int h)
    {
    	if ( m_webView == null ) {
    		m_webView = new WebView(this);
    		RelativeLayout	layout = new RelativeLayout(this);
    		m_webView.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
    		layout.addView(m_webView);
    		WindowManager.LayoutParams lp = activityInst.getWindow().getAttributes();
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( lp.width, lp.height);
    		activityInst.addContentView(layout, params);
    		Log.i(TAG,"create web view on " + Integer.toString(x) + " " + Integer.toString(y) + " " + 
    				Integer.toString(w) + " " + Integer.toString(h));
    	} else {
    		Log.i(TAG,"move web view on " + Integer.toString(x) + " " + Integer.toString(y) + " " + 
    				Integer.toString(w) + " " + Integer.toString(h));
    		m_webView.setVisibility(View.VISIBLE);
    	}
    	RelativeLayout.LayoutParams params =   
                (RelativeLayout.LayoutParams) m_webView.getLayoutParams();
    	
        params.leftMargin = x;
        params.topMargin = y;
        params.width = w;
        params.height = h;
    	m_webView.setLayoutParams(params);
    	m_webView.loadUrl(url);    
    }           
    /**
     * Hides the view but keeps it and its page for the next onShowWebView.
     */
    public void onCloseWebWindow()
    {
    	if ( m_webView != null ) {
    		m_webView.setVisibility(View.INVISIBLE);
    	} 
    }
    /**
     * Keeps the screen on while this window is showing; nothing here clears the flag.
     */
    public static void setKeepUnlockScreen()
    {
    	s_inst.runOnUiThread(new Runnable () {
            public void run () {
            	s_inst.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);                                    
            }     
          }); 
    }
    
    /**
     * Joins the names of the running processes, each preceded by a comma, so two processes give
     * ",a,b" and none give "".
     */
    static String	getAllAndroidActivity()
    {
        String  retval = new String();
		ActivityManager mActivityManager = (ActivityManager)s_inst.getSystemService(Context.ACTIVITY_SERVICE);  
		List<RunningAppProcessInfo> mRunningProcess = mActivityManager.getRunningAppProcesses();  
		for(int i = 0 ; i < mRunningProcess.size() ; i++)  
		{  
			retval = retval + "," + mRunningProcess.get(i).processName;
		}          
		return retval;
    }

	/**
	 * Rounds up to the next power of two by copying the highest set bit into all lower bits and
	 * adding 1. For example, 100 becomes 99 (1100011), then 127, then 128. A power of two stays
	 * the same: 64 goes to 63 and back to 64. An input of 0 returns 0.
	 */
	static int ccNextPOT(int x)
	{
		x = x - 1;
	    x = x | (x >> 1);
	    x = x | (x >> 2);
	    x = x | (x >> 4);
	    x = x | (x >> 8);
	    x = x | (x >> 16);
	    return x + 1;
	}
}
