/*
 * Provides two kinds of dialog, chosen by constructor. The layout constructors run Init to build a
 * message dialog whose cancel button closes it; its setters return this for chaining. The
 * DalmeRaUDP constructor builds a spinning progress dialog that counts seconds on each turn of the
 * animation and, at maxSecond, shows a timeout toast, cancels the UDP sends and closes. Each mode
 * fills different fields, so methods that use confirmBtn or main_content need an Init-built
 * dialog, and showrotation and cancelRotation need the rotation one.
 */
package cn.dalmera.weiget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalmera.api.R;
import cn.dalmera.function.DalmeRaUDP;

public class CustomDialog extends Dialog implements View.OnClickListener {
	private TextView titleTextView;
	private TextView messageTextView;
	private Button confirmBtn;
	private Button cancelBtn;
	private LinearLayout main_content;
	Context context;
	int layoutRes;
	private RotateAnimation mAnimation;
	private ImageView mImageView;
	/**
	 * Seconds counter shown in rotation mode; showrotation resets it to 1.
	 */
	private int second = 1;
	/**
	 * Number of animation repeats before the timeout; at 1000 ms per turn, the default of 90 is
	 * about 90 s.
	 */
	private int maxSecond = 90;

	public CustomDialog(Context context) {
		super(context, R.style.mystyle);
		this.context = context;
		layoutRes = R.layout.customdialog;
		Init();
	}

	public CustomDialog(Context context, int layout) {
		super(context, R.style.mystyle);
		this.context = context;
		layoutRes = layout;
		Init();
	}

	/**
	 * In this mode titleTextView is the seconds label and cancelBtn gets no listener; confirmBtn
	 * and main_content stay null.
	 */
	public CustomDialog(Context context, final DalmeRaUDP mDalmeRaUDP) {
		super(context, R.style.RotationDialog);
		this.context = context;
		setContentView(R.layout.rotationlayout);
		mImageView = (ImageView) findViewById(R.id.rotation_image);
		messageTextView = (TextView) findViewById(R.id.rotation_text);
		titleTextView = (TextView) findViewById(R.id.rotation_second);
		cancelBtn = (Button) findViewById(R.id.rotation_btn1);
		messageTextView.setText("");
		setCancelable(false);

		// Rotates about the image centre, one turn per second, repeating without end.
		mAnimation = new RotateAnimation(0, 355, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
				0.5f);
		mAnimation.setDuration(1000);
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				// Traced with maxSecond 90: each repeat shows the current second and then
				// increments it, so the 90th repeat shows 90 and triggers the timeout.
				titleTextView.setText(second + "");
				if (second >= maxSecond) {
					second = 0;
					titleTextView.setText(second + "");
					Toast.makeText(getContext(), "操作超时,请重试", Toast.LENGTH_SHORT).show();
					// Stops queued sends so that no reply arrives after the dialog is gone.
					mDalmeRaUDP.CancelSend();
					cancel();
				} else {
					second++;
				}				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}
	
	public void showrotation(){
		// The counter is reset on every call, so the dialog can be shown again after a timeout.
		mImageView.startAnimation(mAnimation);
		second = 1;
		titleTextView.setText(second + "");
		show();
	}
	
	/**
	 * The layout must contain the customdialog button, title, message and dialog_content ids; the
	 * confirm button has no listener until setconfirmBtnclick.
	 */
	private void Init(){
		setCancelable(false);
		setContentView(layoutRes);
		confirmBtn = (Button) findViewById(R.id.customdialog_confirm_btn);
		cancelBtn = (Button) findViewById(R.id.customdialog_cancel_btn);
		main_content = (LinearLayout) findViewById(R.id.dialog_content);
		confirmBtn.setTextColor(0xff1e90ff);
		cancelBtn.setTextColor(0xff1e90ff);
		titleTextView = (TextView) findViewById(R.id.customdialog_title);
		messageTextView = (TextView) findViewById(R.id.customdialog_message);
		cancelBtn.setOnClickListener(this);
	}
	
	public CustomDialog setTitle(String title){
		// In rotation mode this overwrites the seconds label.
		if(titleTextView != null){
			titleTextView.setText(title);
		}
		return this;
	}
	
	public CustomDialog setMessage(String message){
		if(messageTextView != null){
			messageTextView.setText(message);
		}
		return this;
	}
	
	public CustomDialog setconfirmBtnclick(View.OnClickListener mClickListener){
		confirmBtn.setOnClickListener(mClickListener);
		return this;
	}
	public CustomDialog setcancelbtnclick(View.OnClickListener mClickListener){
		cancelBtn.setOnClickListener(mClickListener);
		return this;
	}
	public CustomDialog setconfirmbtnText(String Name){
		confirmBtn.setText(Name);
		return this;
	}
	public CustomDialog setcancelBtnText(String Name){
		cancelBtn.setText(Name);
		return this;
	}
	
	/**
	 * Hides the message, blanks the confirm button text and appends the view at full width into
	 * dialog_content.
	 */
	public CustomDialog addView(View view){
		setCanceledOnTouchOutside(false);
		messageTextView.setVisibility(View.GONE);
		setconfirmbtnText("");
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(mParams);
		main_content.addView(view);
		return this;
	}

	@Override
	public void onClick(View v) {
		// Init registers this listener only on the cancel button, so that click closes the dialog.
		CustomDialog.super.cancel();
	}
	//取消旋转
	public void cancelRotation(){
		mImageView.clearAnimation();
	}
	/**
	 * Converts dp using the screen density, truncated to an int; 10 dp at density 2.0 gives 20 px.
	 */
	public static int dipToPX(Context ctx, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, ctx.getResources().getDisplayMetrics()); 
   }
	
	/**
	 * Height is in dp; the cast needs main_content's parent to be a LinearLayout.
	 */
	public CustomDialog setHeiight(float height){
		LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) main_content.getLayoutParams();
		mLayoutParams.height = dipToPX(context, height);
		main_content.setLayoutParams(mLayoutParams);
		return this;
	}
	
	/**
	 * Read on each animation repeat, so a change applies to the running countdown.
	 */
	public CustomDialog setmaxSecond(int time){
		maxSecond = time;
		return this;
	}
	
	public void setButtonVisibility(boolean isVisible){
		if (isVisible) {
			cancelBtn.setVisibility(View.VISIBLE);
		}else{
			cancelBtn.setVisibility(View.GONE);
		}
	}
}
