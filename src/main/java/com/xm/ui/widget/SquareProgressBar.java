package com.xm.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.XUtils;
import com.xm.ui.widget.data.PercentStyle;

import demo.xm.com.libxmfunsdk.R;

/**
 * Composite view built from widget_progressbarview: an image with a square progress outline drawn
 * over it, title and bottom text, a play indicator and slow, fast and normal speed buttons.
 */
public class SquareProgressBar extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * 播放状态:1-快放  2-慢放  0-正常播放
	 */
	public static final int SPEED_PLAY_NORMAL = 0;
	/**
	 * Speed codes passed to OnSpeedPlayBtnClickListener.onSpeedPlay; 0 is normal speed.
	 */
	public static final int SPEED_PLAY_FAST = 1;
	public static final int SPEED_PLAY_SLOW = 2;

	private ImageView image;
	private SquareProgressView progressView;
	private TextView bottomText;
	private TextView titleText;
	private boolean opacity = false;
	private boolean greyscale;
	private boolean inverted = false;
	RelativeLayout.LayoutParams mParams;

	// 慢放按钮
	private ImageButton slowPlayBtn;
	// 快放按钮
	private ImageButton fastPlayBtn;
	// 正常播放按钮
	private ImageButton normalPlayBtn;

	// 播放按钮
	private ButtonCheck playBtn;

	// 快放/慢放/正常播放按钮点击监听
	private OnSpeedPlayBtnClickListener speedPlayListener;

	public SquareProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public SquareProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SquareProgressBar(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_progressbarview, this, true);

		progressView = (SquareProgressView) findViewById(R.id.squareProgressBar1);
		// Moves the outline to the end of the child list so it draws on top of the image.
		progressView.bringToFront();
		image = (ImageView) findViewById(R.id.imageView1);
		bottomText = (TextView) findViewById(R.id.tv_file_list_media_type);
		playBtn = (ButtonCheck) findViewById(R.id.iv_file_list_play_state);
		titleText = (TextView) findViewById(R.id.tv_file_list_title_name);
		slowPlayBtn = (ImageButton) findViewById(R.id.iv_file_list_slow_play);
		fastPlayBtn = (ImageButton) findViewById(R.id.iv_file_list_fast_play);
		normalPlayBtn = (ImageButton) findViewById(R.id.iv_file_list_normal_play);

		slowPlayBtn.setImageResource(R.drawable.ic_video_slowplay);
		fastPlayBtn.setImageResource(R.drawable.ic_video_fastplay);
		normalPlayBtn.setImageResource(R.drawable.playback_play_normal);
		slowPlayBtn.setOnClickListener(this);
		fastPlayBtn.setOnClickListener(this);
		normalPlayBtn.setOnClickListener(this);

		// The play indicator is display-only: it is not clickable, so it does not consume taps.
		playBtn.setNormalBg(R.drawable.playback_play_sel);
		playBtn.setClickable(false);
	}

	/**
	 * @param opacity
	 *            on scale from 0-100
	 */
	private void setOpacity(int opacity) {
		// Maps 0-100 to an alpha of 0-255 with truncation, e.g. 50 gives 127 and 100 gives 255.
		image.setAlpha((int) (opacity * 2.55));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured with the real specs first; only this view's own size is overridden
		// below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Stays null until setViewWidth or setViewHeight is called. After that, both dimensions
		// come from the image's layout params, including whichever one was never set.
		if (mParams != null) {
			setMeasuredDimension(mParams.width, mParams.height);
		}
	}

	/**
	 * Use this method if you need to access the regular ImageView
	 */
	public ImageView getImageView() {
		return image;
	}

	/**
	 * Use this method to set the Bitmap of the ImageView
	 *
	 * @param bitmap
	 */
	public void setImageBitmap(Bitmap bitmap) {
		image = (ImageView) findViewById(R.id.imageView1);
		image.setImageBitmap(bitmap);
	}

	/**
	 * Use this method to set the image by using the ResourceID
	 *
	 * @param resourceID
	 */
	public void setImageResource(int resourceID) {
		image = (ImageView) findViewById(R.id.imageView1);
		image.setImageResource(resourceID);
	}

	public void setBackground(int resourceID) {
		image = (ImageView) findViewById(R.id.imageView1);
		image.setBackgroundResource(resourceID);
	}

	/**
	 * Only changes the params object; the new size is applied on the next measure pass.
	 */
	public void setViewWidth(int width) {
		if (image != null) {
			mParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
			mParams.width = width;
		}
	}

	public void setViewHeight(int height) {
		if (image != null) {
			mParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
			mParams.height = height;
		}
	}

	public void setImageScaleType(ImageView.ScaleType scaleType) {
		image.setScaleType(scaleType);
	}

	/**
	 * Use this method to set the progress; optional you can fade the
	 * imageResource in or out
	 *
	 * @param progress
	 *            on a scale from 0 to 100
	 */
	public void setProgress(double progress) {
		// Fractional progress is truncated for opacity, e.g. 30.9 fades as 30.
		progressView.setProgress(progress);
		if (opacity) {
			// Inverted fades out as progress grows, e.g. progress 30 gives opacity 70, which is
			// alpha 178.
			if (inverted) {
				setOpacity(100 - (int) progress);
			} else {
				setOpacity((int) progress);
			}
		} else {
			// With fading off, the image is always fully opaque.
			setOpacity(100);
		}
	}

	/**
	 * Use this method to set the line color of the outline and progress.
	 *
	 * @param resourceColorID
	 */
	public void setHoloColor(int resourceColorID) {
		progressView.setColor(getContext().getResources().getColor(
				resourceColorID));
	}

	/**
	 * Use this method to set the line color of the outline and progress.
	 *
	 * @param colorString
	 *            hexadecimal RGB color Code (f.E. #0000FF)
	 */
	public void setColor(String colorString) {
		progressView.setColor(Color.parseColor(colorString));
	}

	/**
	 * Use this method to set the line color of the outline and progress.
	 *
	 * @param red
	 * @param green
	 * @param blue
	 */
	public void setColorRGB(int red, int green, int blue) {
		progressView.setColor(Color.rgb(red, green, blue));
	}

	/**
	 * Use this method to set the line color of the outline and progress.
	 */
	public void setColorRGB(int rgbColor) {
		progressView.setColor(rgbColor);
	}

	/**
	 * Using this method you can control the width of the line and padding of
	 * the resource
	 *
	 * @param dp
	 */
	public void setWidth(int dp) {
		// Padding needs pixels, while the outline takes the width in dp.
		int px = XUtils.convertDpToPx(dp, getContext());
		image.setPadding(px, px, px, px);
		progressView.setWidthInDp(dp);
	}

	/**
	 * Set whether the resource fades in and out while progressing, default =
	 * false
	 *
	 * @param opacity
	 */
	public void setOpacity(boolean opacity) {
		this.opacity = opacity;
		// Reapplies the current progress so the new fade mode shows at once.
		setProgress(progressView.getProgress());
	}

	/**
	 * Set whether the resource fades in and out while progressing, default =
	 * false
	 *
	 * @param opacity
	 * @param inverted
	 *            true = resource fades out, false = resource fades in
	 */
	public void setOpacity(boolean opacity, boolean inverted) {
		this.opacity = opacity;
		this.inverted = inverted;

		// Reapplies the current progress so the new fade mode and direction show at once.
		setProgress(progressView.getProgress());
	}

	/**
	 * Defines if the resource is drawn in grey scale
	 *
	 * @param greyscale
	 *            default = false
	 */
	public void setImageGrayscale(boolean greyscale) {
		this.greyscale = greyscale;

		if (greyscale) {
			ColorMatrix matrix = new ColorMatrix();
			// Zero saturation removes all colour; passing false clears any colour filter instead.
			matrix.setSaturation(0);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			image.setColorFilter(filter);
		} else {
			image.setColorFilter(null);
		}
	}

	public boolean isOpacity() {
		return opacity;
	}

	public boolean isGreyscale() {
		return greyscale;
	}

	/**
	 * Defines if the outline color is drawn
	 *
	 * @param drawOutline
	 */
	public void drawOutline(boolean drawOutline) {
		progressView.setOutline(drawOutline);
	}

	public boolean isOutline() {
		return progressView.isOutline();
	}

	/**
	 * Defines if the start line is drawn
	 *
	 * @param drawStartline
	 */
	public void drawStartline(boolean drawStartline) {
		progressView.setStartline(drawStartline);
	}

	public boolean isStartline() {
		return progressView.isStartline();
	}

	/**
	 * Defines whether the progress text is drawn
	 *
	 * @param showProgress
	 */
	public void showProgress(boolean showProgress) {
		progressView.setShowProgress(showProgress);
	}

	public boolean isShowProgress() {
		return progressView.isShowProgress();
	}

	/**
	 * Method to set the style to display the percent str
	 *
	 * @param percentStyle
	 */
	public void setPercentStyle(PercentStyle percentStyle) {
		progressView.setPercentStyle(percentStyle);
	}

	public PercentStyle getPercentStyle() {
		return progressView.getPercentStyle();
	}

	/**
	 * Defines whether the resource is drawn after the progress loop has
	 * restarted
	 *
	 * @param clearOnHundred
	 */
	public void setClearOnHundred(boolean clearOnHundred) {
		progressView.setClearOnHundred(clearOnHundred);
	}

	public boolean isClearOnHundred() {
		return progressView.isClearOnHundred();
	}

	public void showBottomMsg() {
		bottomText.setVisibility(View.VISIBLE);
	}

	public void hideBottomMsg() {
		bottomText.setVisibility(View.GONE);
	}

	public void showTitleName() {
		titleText.setVisibility(View.VISIBLE);
	}

	public void hideTitleName() {
		titleText.setVisibility(View.GONE);
	}

	public void setTitleName(CharSequence sequence) {
		titleText.setText(sequence);
	}

	public void setTitleName(int res) {
		titleText.setText(res);
	}

	public CharSequence getTitleName() {
		return titleText.getText();
	}

	public void setBottomText(CharSequence sequence) {
		bottomText.setText(sequence);
	}

	public void setBottomText(int res) {
		bottomText.setText(res);
	}

	public CharSequence getBottomText() {
		return bottomText.getText();
	}

	public void showPlayBtn() {
		playBtn.setVisibility(View.VISIBLE);
	}

	public void hidePlayBtn() {
		playBtn.setVisibility(View.INVISIBLE);
	}

	public void setPlayBtnNormalSrc(int resId) {
		playBtn.setNormalBg(resId);
	}

	public void setPlayBtnSelectedSrc(int resId) {
		playBtn.setSelectedBg(resId);
	}

	public ButtonCheck getPlayBtn() {
		return playBtn;
	}

	public void showFastPlayBtn() {
		fastPlayBtn.setVisibility(View.VISIBLE);
	}

	public void hideFastPlayBtn() {
		fastPlayBtn.setVisibility(View.GONE);
	}

	public void showSlowPlayBtn() {
		slowPlayBtn.setVisibility(View.VISIBLE);
	}

	public void hideSlowPlayBtn() {
		slowPlayBtn.setVisibility(View.GONE);
	}

	public void showNormalPlayBtn(){
		normalPlayBtn.setVisibility(View.VISIBLE);
	}

	public void hideNormalPlayBtn(){
		normalPlayBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Without a listener, clicks do nothing, and the normal button's visibility is not toggled
		// either.
		if(speedPlayListener == null) return;
		if(v.getId() == R.id.iv_file_list_slow_play){
			speedPlayListener.onSpeedPlay(SPEED_PLAY_SLOW);
			// Slow or fast play shows the normal button so the user can return to normal speed;
			// choosing normal hides it again.
			showNormalPlayBtn();
		}else if(v.getId() == R.id.iv_file_list_fast_play){
			speedPlayListener.onSpeedPlay(SPEED_PLAY_FAST);
			showNormalPlayBtn();
		}else if(v.getId() == R.id.iv_file_list_normal_play){
			speedPlayListener.onSpeedPlay(SPEED_PLAY_NORMAL);
			hideNormalPlayBtn();
		}
	}

	public void setOnSpeedPlayBtnClickListener(OnSpeedPlayBtnClickListener listener){
		this.speedPlayListener = listener;
	}

	public interface OnSpeedPlayBtnClickListener {
		void onSpeedPlay(int type);
	}
}
