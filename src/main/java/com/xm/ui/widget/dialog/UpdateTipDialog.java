/*
 * Wraps an AlertDialog around an inflated layout with a title bar, an optional subtitle, a list of
 * content lines and two text buttons. The constructor inflates the root view, attaches
 * ContentAdapter to the list and only then creates DialogViews, so the setters that touch views
 * rely on construction having finished. A touch listener shows each button's overlay while it is
 * pressed. A click on either button dismisses the dialog and then reports to the
 * OnUpdateDialogClickListener.
 */
package com.xm.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import demo.xm.com.libxmfunsdk.R;

import java.util.ArrayList;
import java.util.List;

public class UpdateTipDialog implements View.OnClickListener {

	LayoutInflater mInflater;
	View rootView;
	DialogViews views;
	ListView contentList;
	ContentAdapter mAdapter;
	AlertDialog mDialog;
	/**
	 * The adapter reads this field on every getCount and getView call, so edits appear when the
	 * list next queries it. addContent(List) swaps in the caller's list rather than copying it.
	 */
	private List<String> contentItems;

	/**
	 * DialogViews reads this when it is built to set the subtitle's first visibility; true shows
	 * the subtitle.
	 */
	boolean subTitleEnable = true;
	private boolean contentTipEnable = false;
	
	/**
	 * Only the two buttons have overlays; any other view passed in is ignored.
	 */
	private void setOverlayVisible(View button, boolean visible){
		if(button == views.negativeButton)
			views.negativeOverlay.setVisibility(visible ? View.VISIBLE: View.INVISIBLE);
		else if(button == views.positiveButton)
			views.positiveOverlay.setVisibility(visible ? View.VISIBLE: View.INVISIBLE);
	}
	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Down and move show the overlay, while up and cancel hide it. Returning false leaves
			// the event unconsumed, so the button's click listener still fires.
			switch (event.getAction()) {
			//更换背景为按下效果
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				setOverlayVisible(v, true);
				break;
			//更换为默认效果
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setOverlayVisible(v, false);
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	public UpdateTipDialog(Context context){
		mInflater = LayoutInflater.from(context);
		rootView = mInflater.inflate(R.layout.update_tip_dlg, null);
		contentItems = new ArrayList<String>();
		init(context);
	}
	private void init(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(rootView);
		contentList = (ListView) rootView.findViewById(R.id.dlg_content_list);
		mAdapter = new ContentAdapter();
		contentList.setAdapter(mAdapter);
		// DialogViews is built last because its constructor needs rootView, subTitleEnable and
		// mTouchListener, which are all set by this point.
		mDialog = builder.create();
		views = new DialogViews();
	}
	public void addContent(String content){
		contentItems.add(content);
	}
	/**
	 * A null list shows no rows, because getCount then returns 0.
	 */
	public void addContent(List<String> content){
		this.contentItems = content;
	}
	public void setThemeColor(int color){
		views.line.setBackgroundColor(color);
		views.titleView.setTextColor(color);
	}
	public void setTitle(String title){
		views.titleView.setText(title);
	}
	public void setSubTitleEnable(boolean enable){
		this.subTitleEnable = enable;
		// GONE removes the subtitle from the layout instead of only hiding it.
		views.subTitleView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}
	public boolean getSubTitleEnable(){
		return subTitleEnable;
	}
	public void setContentTipEnable(boolean enable){
		this.contentTipEnable = enable;
		// Redraws the rows so each row's tip icon picks up the new flag.
		mAdapter.notifyDataSetChanged();
	}
	public boolean getContentTipEnable(){
		return contentTipEnable;
	}
	public void setPositiveButtonEnable(boolean enable){
		views.positiveButton.setEnabled(enable);
	}
	public void setNagetiveButton(String name){
		views.negativeButton.setText(name);
	}
	public void setPositiveButton(String name){
		views.positiveButton.setText(name);
	}

	public void show(){
		if(mDialog != null)
			mDialog.show();
	}
	public void dimiss(){
		if(mDialog != null)
			mDialog.dismiss();
	}
	
	public void setOnUpdateDialogClickListener(OnUpdateDialogClickListener l){
		mListener = l;
	}
	
	class DialogViews{
		TextView positiveButton;
		TextView negativeButton;
		
		TextView positiveOverlay;
		TextView negativeOverlay;
		
		RelativeLayout topLayout;
		TextView subTitleView;
		TextView titleView;
		View line;
		
		public DialogViews(){
			topLayout = (RelativeLayout) rootView.findViewById(R.id.dlg_top_rl);
			line = rootView.findViewById(R.id.dlg_top_line);
			titleView = (TextView) rootView.findViewById(R.id.dlg_top_title);
			subTitleView = (TextView) rootView.findViewById(R.id.dlg_subtitle);
			subTitleView.setVisibility(subTitleEnable ? View.VISIBLE : View.GONE);
			negativeButton = (TextView) rootView.findViewById(R.id.nagative_button);
			negativeOverlay = (TextView) rootView.findViewById(R.id.nagative_button_overlay);
			positiveButton = (TextView) rootView.findViewById(R.id.positive_button);
			positiveOverlay = (TextView) rootView.findViewById(R.id.positive_button_overlay);
			
			// Both buttons send clicks to the outer onClick, which tells them apart by identity.
			positiveButton.setOnClickListener(UpdateTipDialog.this);
			negativeButton.setOnClickListener(UpdateTipDialog.this);
			
			negativeButton.setOnTouchListener(mTouchListener);
			positiveButton.setOnTouchListener(mTouchListener);
			
		}
	}
	OnUpdateDialogClickListener mListener;
	class ContentAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return contentItems == null ? 0 : contentItems.size();
		}

		@Override
		public Object getItem(int position) {
			return contentItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView menuText;
			ImageView tip;
			// The row's two child views are cached as tags keyed by their own ids, so recycled
			// rows skip findViewById.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.dlg_content_item, null);
				menuText = (TextView) convertView.findViewById(R.id.dlg_content_item_text);
				tip = (ImageView) convertView.findViewById(R.id.dlg_content_tip);
				convertView.setTag(R.id.dlg_content_item_text, menuText);
				convertView.setTag(R.id.dlg_content_tip, tip);
			}else{
				menuText = (TextView) convertView.getTag(R.id.dlg_content_item_text);
				tip = (ImageView) convertView.getTag(R.id.dlg_content_tip);
			}
			menuText.setText(contentItems.get(position));
			tip.setVisibility(contentTipEnable ? View.VISIBLE : View.GONE);
			return convertView;
		}
		
	}
	public interface OnUpdateDialogClickListener{
		public void OnCommit();
		public void OnCanel();
	}
	
	@Override
	public void onClick(View v) {
		// The dialog is dismissed before any callback, even when no listener is set. The negative
		// button maps to OnCanel and the positive button to OnCommit.
		dimiss();
		if(mListener == null)
			return;
		if(v == views.negativeButton)
			mListener.OnCanel();
		if(v == views.positiveButton)
			mListener.OnCommit();
	}

}
