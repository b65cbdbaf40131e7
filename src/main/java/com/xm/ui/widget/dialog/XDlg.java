/*
 * Shows one static progress or message dialog at a time. Each show call dismisses the previous
 * dialog, inflates a fresh layout and points the static view fields at it, so every static setter
 * acts on the newest dialog. The shorter show variants pass an empty button text to hide the
 * button and choose whether the progress bar is visible. Dismiss clears the reference.
 */
package com.xm.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import demo.xm.com.libxmfunsdk.R;

public class XDlg extends Dialog{
	
	private Context context;
	private static XDlg dlg;
	private static  TextView title;
	private static  ProgressBar mProgress;
	private static  TextView msg1;
	private static  TextView msg2;
	private static  Button btn;
	private static  View view;
	
    /**
     * This divisor is shared by all dialogs and persists after Dismiss. Only setProgressTotal with
     * a positive value changes it.
     */
    private static int progress_total = 100;
	
	public XDlg(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
	}
	
	@SuppressWarnings("unused")
	public static XDlg show(Context context, String maintitle, String msg1, String msg2){
		return show(context, maintitle, msg1, msg2, "", null, true);
	}
	
	/**设置一个按钮的提示框。
	 * 
	 */
	public static XDlg showNoProgressBar(Context context , String maintitle, String msg1, String btntxt ,View.OnClickListener click){
		return show(context , maintitle, msg1, "", btntxt ,click, false);
	}
	
	/**设置一个按钮的提示框。
	 * 
	 */
	@SuppressWarnings("unused")
	public static XDlg showProgressBar(Context context ,String maintitle, String msg1, String msg2, String btntxt ,View.OnClickListener click){
		
		return show(context , maintitle, msg1, msg2, btntxt ,click, true);
	}
	
	public static XDlg show(Context context ,String maintitle, String msg1, String msg2, String btntxt ,View.OnClickListener click, boolean isProgress){
		// dissmis on the old instance dismisses whatever dlg currently holds, which here is that
		// same old dialog.
		if(dlg!=null)
    		dlg.dissmis();
    		
    	dlg = new XDlg(context,R.style.CustomDialog);
    	LayoutInflater inflater = LayoutInflater.from(context);
    	view = inflater.inflate(R.layout.dlg_progress, null);
    	
    	title = (TextView)view.findViewById(R.id.dlg_title);
    	
    	mProgress = (ProgressBar)view.findViewById(R.id.progressBar1);
    	
    	XDlg.msg1 = (TextView)view.findViewById(R.id.dlg_msg1);
    	XDlg.msg2 = (TextView)view.findViewById(R.id.dlg_msg2);
    	 
        btn = (Button)view.findViewById(R.id.dlg_btn);
        
        dlg.setContentView(view);		
		// setTitle(String) is this class's overload, so it writes to the layout's title view
		// rather than the window title, which FEATURE_NO_TITLE removes.
		dlg.setTitle(maintitle);		
		dlg.setProgressState(msg1);		
		dlg.setProgressPercent(msg2);		
		dlg.setProgress(isProgress);		
		dlg.setButton(btntxt, click);
    	
		dlg.setCanceledOnTouchOutside(false);
		
		
    	dlg.show();
		return dlg;
	}
	
	public static void Dismiss(){
		// Clearing dlg turns the later guarded setters into no-ops until the next show.
		if(dlg!=null){
			dlg.dissmis();
			dlg = null;
		}
	}
	
	public static void setProgressState(String state){
		if(dlg==null)
			return;
		msg1.setText(state);
	}
	
    public static void setSecondaryProgress(int second) {
    	if(dlg==null)
			return;  
	    // Converts the remaining amount into a percentage of progress_total using integer
	    // division. For example, a total of 200 and second = 50 give (200-50)*100/200 = 75.
	    mProgress.setSecondaryProgress( (progress_total - second) * 100 /progress_total );  
    }
    
    public static void setProgressTotal(int total){
    		
		if(dlg==null)
			return;
    		// Zero and negative totals are ignored, so the division above never has a zero
    		// divisor.
    		if( total > 0 )
    			progress_total = total;
    	
    }
    
	public static void setProgressPercent(String percentage){
		if(dlg==null)
			return;
		msg2.setText(percentage);
	}
	
	public static void setProgress(boolean isProgress){
		if(isProgress)
			mProgress.setVisibility(ProgressBar.VISIBLE);
		else
			mProgress.setVisibility(ProgressBar.GONE);
	}
	
	public static void setButton(String text, View.OnClickListener click){
		// An empty text hides the button. The text must not be null, because equals is called on
		// it.
		if(text.equals(""))
			btn.setVisibility(Button.GONE);
		else {
			btn.setVisibility(Button.VISIBLE);
			btn.setText(text);
			btn.setOnClickListener(click);
		}
	}
	
	public void setTitle(String text){
		if(dlg==null)
    		return;
		title.setText(text);
	}
	
	public void dissmis(){
		// Dismisses the current static dialog, which is not necessarily this instance.
		if(dlg!=null)
    		dlg.dismiss();
	}
	
}
