package com.milevo.sk10375;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("SetJavaScriptEnabled")
public class UIWebView {
	// *********************************************************************************
	// エラー表示用に使用
	// *********************************************************************************
	private boolean				m_bError = false;

	// *********************************************************************************
	// Web Linkカスタムスキーム処理
	// *********************************************************************************
	private WebLink				m_WebLink = new WebLink();

	
	/**
	 * Log tag for every CommonUtilities.LOGD call in this class.
	 */
	private static final String TAG="SMAP_UI";
    /**
     * No-op AnimationListener, so the anonymous listeners in Show, Hide and DeleteView override
     * only the callback they need.
     */
    public class AnimationListenerAdapter implements AnimationListener {

        public void onAnimationEnd(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
        
    }

    /**
     * The constructor's context cast to UIActivity; the layout is added to and removed from it,
     * and all view work is posted to its UI thread.
     */
    private UIActivity m_uiActivity;
    /**
     * Root of the overlay. Its visibility is what IsShow reports, and its LayoutParams, set by
     * SetRect, give the animation pivots and the spinner placement.
     */
    private AbsoluteLayout m_layout;
	private WebView m_webView;
	/**
	 * White view that SetRect sizes to the whole overlay; it is shown over the WebView together
	 * with the spinner while a page loads.
	 */
	private View m_coverView;
	private ImageButton m_backButton;
	private ProgressBar m_progress;
	/**
	 * Idle and pressed back-button images; each stays null if loading its asset failed.
	 */
	private Bitmap m_imgNormal;
    private Bitmap m_imgDown;
    
    private static final float PROGRESS_WIDTH_RATE = 0.2f; //進捗バーの幅(WebViewの横幅に対する割合)

    /**
     * Show scales the overlay from 10% to full size, and Hide and DeleteView scale it from full
     * size back to 10%, each over ANIMATION_DURATION milliseconds.
     */
    private static final float ANIMATION_SHOW_SCALE_FROM_X = 0.1f;
    private static final float ANIMATION_SHOW_SCALE_FROM_Y = 0.1f;
    private static final float ANIMATION_SHOW_SCALE_TO_X = 1.0f;
    private static final float ANIMATION_SHOW_SCALE_TO_Y = 1.0f;	
    private static final float ANIMATION_HIDE_SCALE_FROM_X = 1.0f;
    private static final float ANIMATION_HIDE_SCALE_FROM_Y = 1.0f;
    private static final float ANIMATION_HIDE_SCALE_TO_X = 0.1f;
    private static final float ANIMATION_HIDE_SCALE_TO_Y = 0.1f;
    private static final int ANIMATION_DURATION = 300;
    
    /**
     * Set by DeleteView on the calling thread before its UI work is posted; the back-button click
     * checks it, so no native callback follows a delete request.
     */
    private boolean m_bDispose = false;
    
    /**
     * Value from the caller, passed back unchanged to webview_callback_backButton_onClick.
     */
    private int m_nativeHandle;
	
	/**
	 * The context must be a UIActivity or the cast throws. All views are built and the layout is
	 * added to the activity right away, before any SetRect call.
	 */
	public UIWebView(Context context,int handle) {
        m_uiActivity = (UIActivity)context; 
        m_nativeHandle = handle;
        m_bDispose = false;

		m_layout = new AbsoluteLayout(context);
		
		m_webView = new WebView(context);

		m_coverView = new View(context);
		m_backButton = new ImageButton(context);
		m_progress = new ProgressBar(m_uiActivity, null, android.R.attr.progressBarStyleLarge);
		// Cover and spinner start hidden; onPageStarted reveals them.
		m_coverView.setVisibility(View.INVISIBLE);
		m_progress.setVisibility(View.INVISIBLE);
		
		m_uiActivity.AddView(m_layout);
        // Later children draw on top: the cover hides the WebView, and the back button and spinner
        // lie above the cover.
        m_layout.addView(m_webView);
        m_layout.addView(m_coverView);
        m_layout.addView(m_backButton);
        m_layout.addView(m_progress);
        
        m_coverView.setBackgroundColor(Color.WHITE);
        
        
        try {
        	// Reads the same preference file and key that WelcomeActivity reads; -1 means no value
        	// is stored.
        	SharedPreferences pref = m_uiActivity.getSharedPreferences("onebuild.pref.key", Context.MODE_PRIVATE);
        	int lang = pref.getInt("langtype", -1);
        	
        	// 未設定の場合は端末の言語から取得
        	if(lang == -1){
        		lang = CommonUtilities.getLang(m_uiActivity);
        	}
        	
        	String strLang;
        	// lang 0 gives "kr", 2 gives "tc", and any other value, 1 included, gives "sc"; for
        	// example, 0 yields asset/kr/native/web_back_normal.png.
        	if(lang == 0){
            	strLang = "kr";
            }else if(lang == 2){
            	strLang = "tc";
            }else{
            	strLang = "sc";
            }
        	String back_normal = "asset/"+strLang+"/native/web_back_normal.png";
        	String back_on = "asset/"+strLang+"/native/web_back_on.png";
            Log.e("back_normal","url = "+back_normal);
            
            // Assets are decoded in order. If the first open throws, both bitmaps stay null; if
            // only the second throws, just the pressed image stays null.
            InputStream inputStream = m_uiActivity.getResources().getAssets().open(back_normal);
            m_imgNormal = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            inputStream = m_uiActivity.getResources().getAssets().open(back_on);
            m_imgDown = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
		
        // レイアウトのタッチイベントを拾うようにする
        m_layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        CommonUtilities.LOGD(TAG,"UIWebView layout onTouch("+event.getAction()+")");
				// Returning true consumes touches that reach the layout itself, so taps on empty
				// overlay area do not pass to views behind it.
				return true;
			}
		});
        
		// initBackButton must come after the image loading above, because it sets m_imgNormal as
		// the idle image.
		initWebView();
		initBackButton();
	}
	
	// *********************************************************************************
	// WebViewを表示しているか
	// *********************************************************************************
	public boolean IsShow(){
		// True from the moment Show's posted work runs, and still true during Hide's animation
		// until that animation ends.
		return m_layout.getVisibility() == View.VISIBLE;
	}
	
	// *********************************************************************************
	// 表示
	// *********************************************************************************
	public void Show(final String url){
		
		
        CommonUtilities.LOGD(TAG,"UIWebView.Show(CallThread)");

		m_uiActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        CommonUtilities.LOGD(TAG,"UIWebView.Show(UIThread)");
				m_webView.loadUrl(url);
				
				m_layout.setVisibility(View.VISIBLE);
				m_layout.setBackgroundColor(Color.WHITE);
				
		        AnimationSet showAnimationSet = new AnimationSet(true);
		        // The pivot is the layout centre in its own coordinates; after SetRect(x, y, 800,
		        // 600) the overlay grows from (400, 300). The cast assumes the params are
		        // AbsoluteLayout.LayoutParams, as SetRect sets them.
		        LayoutParams rect = (LayoutParams)m_layout.getLayoutParams();
		        ScaleAnimation showScaleAnimation = new ScaleAnimation(
		        		ANIMATION_SHOW_SCALE_FROM_X, 
		        		ANIMATION_SHOW_SCALE_TO_X, 
		        		ANIMATION_SHOW_SCALE_FROM_Y, 
		        		ANIMATION_SHOW_SCALE_TO_Y, 
		                Animation.ABSOLUTE, 
		                rect.width / 2, 
		                Animation.ABSOLUTE, 
		                rect.height / 2);
		        // This listener adds nothing, since the layout is made visible before the
		        // animation starts.
		        showScaleAnimation.setAnimationListener(new AnimationListenerAdapter(){
		            public void onAnimationStart(Animation animation) {
		            }      
		        });
		        showAnimationSet.addAnimation(showScaleAnimation);
		        showAnimationSet.setDuration(ANIMATION_DURATION);
		        m_layout.startAnimation(showAnimationSet);   						
			}
		});
	}

	// *********************************************************************************
	// 隠す(viewはメモリにロードされたまま)
	// *********************************************************************************
	public void Hide(){
		
        CommonUtilities.LOGD(TAG,"UIWebView.Hide(CallThread)");

		m_uiActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        AnimationSet showAnimationSet = new AnimationSet(true);
		        LayoutParams rect = (LayoutParams)m_layout.getLayoutParams();
		        ScaleAnimation hideScaleAnimation = new ScaleAnimation(
		        		ANIMATION_HIDE_SCALE_FROM_X, 
		        		ANIMATION_HIDE_SCALE_TO_X, 
		        		ANIMATION_HIDE_SCALE_FROM_Y, 
		        		ANIMATION_HIDE_SCALE_TO_Y, 
		                Animation.ABSOLUTE, 
		                rect.width / 2, 
		                Animation.ABSOLUTE, 
		                rect.height / 2);
		        hideScaleAnimation.setAnimationListener(new AnimationListenerAdapter(){
		            public void onAnimationEnd(Animation animation) {
		    	        CommonUtilities.LOGD(TAG,"UIWebView.Hide(UIThread)");
		            	// Visibility changes only when the shrink ends, so the overlay stays
		            	// visible, and IsShow stays true, for the whole animation; the WebView and
		            	// its page stay loaded.
		            	m_layout.setVisibility(View.INVISIBLE);
		            }      
		        });
		        showAnimationSet.addAnimation(hideScaleAnimation);
		        showAnimationSet.setDuration(ANIMATION_DURATION);
		        m_layout.startAnimation(showAnimationSet);   						
			}
		});
	}
	
	// *********************************************************************************
	// View削除
	// *********************************************************************************
	public void DeleteView(){
		
        CommonUtilities.LOGD(TAG,"UIWebView.DeleteView(CallThread)");
		// Set before posting, so a back-button click handled before the animation finishes no
		// longer reaches native code.
		m_bDispose = true;

		m_uiActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        AnimationSet showAnimationSet = new AnimationSet(true);
		        LayoutParams rect = (LayoutParams)m_layout.getLayoutParams();
		        ScaleAnimation hideScaleAnimation = new ScaleAnimation(
		        		ANIMATION_HIDE_SCALE_FROM_X, 
		        		ANIMATION_HIDE_SCALE_TO_X, 
		        		ANIMATION_HIDE_SCALE_FROM_Y, 
		        		ANIMATION_HIDE_SCALE_TO_Y, 
		                Animation.ABSOLUTE, 
		                rect.width / 2, 
		                Animation.ABSOLUTE, 
		                rect.height / 2);
		        hideScaleAnimation.setAnimationListener(new AnimationListenerAdapter(){
		            public void onAnimationEnd(Animation animation) {
		    	        CommonUtilities.LOGD(TAG,"UIWebView.DeleteView(UIThread)");
		            	// Runs only after the shrink ends: it detaches the children, then removes
		            	// the layout from the activity, and nothing in this class adds them back.
		            	m_layout.clearAnimation();
		            	m_layout.removeAllViews();
		            	m_uiActivity.RemoveView(m_layout);
		    	        CommonUtilities.LOGD(TAG,"UIWebView.DeleteView( RemoveView )");
		            }      
		        });
		        showAnimationSet.addAnimation(hideScaleAnimation);
		        showAnimationSet.setDuration(ANIMATION_DURATION);
		        m_layout.startAnimation(showAnimationSet);   						
		    	// Logged when the animation is started, not when removal completes; completion is
		    	// logged by the end callback.
		    	CommonUtilities.LOGD(TAG,"UIWebView.DeleteView( End )");
			}
		});
	}
	
	// *********************************************************************************
	// サイズ・位置設定
	// *********************************************************************************
	public void SetRect(final int x,final int y,final int w,final int h){

		
        CommonUtilities.LOGD(TAG,"UIWebView.SetRect( x:"+x+" y:"+y+" w:"+w+" h:"+h+")[CallThread]");
		// 非同期呼び出し
		m_uiActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        CommonUtilities.LOGD(TAG,"UIWebView.SetRect(UIThread)");
		        // Only the layout gets the position (x, y). The cover gets the same w×h at (0, 0)
		        // inside the layout, so it spans the whole overlay. Values go straight into
		        // AbsoluteLayout params as pixels.
		        m_layout.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
		        m_coverView.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));
			}
		});
	}

	// *********************************************************************************
	// バックボタンの位置・サイズ変更
	// *********************************************************************************
	public void SetBackButtonRect(final int x,final int y,final int w,final int h){

		
        CommonUtilities.LOGD(TAG,"UIWebView.SetBackButtonRect( x:"+x+" y:"+y+" w:"+w+" h:"+h+")[CallThread]");
		
		// 非同期呼び出し
		m_uiActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        CommonUtilities.LOGD(TAG,"UIWebView.SetBackButtonRect(UIThread)");
				// x and y are relative to the overlay layout, because the button is its child.
				LayoutParams param = new AbsoluteLayout.LayoutParams(w, h, x, y);
				m_backButton.setLayoutParams(param);
			}
		});
	}
	
	
	
	
	
	// *********************************************************************************
	// Web View初期化
	// *********************************************************************************
	private void initWebView(){
		WebSettings settings = m_webView.getSettings();

		settings.setJavaScriptEnabled(true); //JavaScript 利用可能
		
		m_webView.setVerticalScrollbarOverlay(true);
        
        m_webView.setWebViewClient(new WebViewClient() {

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
		        CommonUtilities.LOGD(TAG,"UIWebView WebViewClient.onPageStarted");
				super.onPageStarted(view, url, favicon);
				// プログレス
				LayoutParams riprect = (LayoutParams)m_layout.getLayoutParams();
				// The spinner is square, 20% of the layout width, and centred; for an 800×600
				// layout it is 160 wide and placed at (320, 220).
				int size = (int)(riprect.width * PROGRESS_WIDTH_RATE);
				LayoutParams prect = new AbsoluteLayout.LayoutParams( size, size, riprect.width / 2 - size / 2,( riprect.height / 2 - size / 2));
				m_progress.setLayoutParams(prect);
				
				// プログレス表示
				m_coverView.setVisibility(View.VISIBLE);
				// Cover and spinner are shown for every page start this client receives, including
				// links that are not intercepted below.
				m_progress.setVisibility(View.VISIBLE);
			}

			public void onPageFinished(WebView view, String url) {
		        CommonUtilities.LOGD(TAG,"UIWebView WebViewClient.onPageFinished");
				super.onPageFinished(view, url);
				// After an error the cover and spinner stay up over whatever the WebView shows.
				// The flag is cleared either way, so the next load starts fresh.
				if(m_bError == false){
					// プログレス非表示
						m_coverView.setVisibility(View.INVISIBLE);
						m_progress.setVisibility(View.INVISIBLE);
				}
				m_bError = false;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
		        CommonUtilities.LOGD(TAG,"UIWebView WebViewClient.onReceivedError("+description+")");
				// Only records the error; whether to hide the cover is decided in onPageFinished.
				m_bError = true;
			}

			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
				if(m_WebLink.IsNativeScheme(urlStr) == true){
					//カスタムスキームとして処理済み
					return true;
				}
				
				// 通常通り遷移処理を行う
				return false;
			}

        });
	}
	
	// *********************************************************************************
	// backボタン初期化
	// *********************************************************************************
	private void initBackButton(){

		// A transparent background, zero padding and FIT_XY make the bitmap fill the whole
		// rectangle set by SetBackButtonRect.
		m_backButton.setBackgroundColor(Color.TRANSPARENT);
		m_backButton.setImageBitmap(m_imgNormal);
		m_backButton.setPadding(0, 0, 0, 0);
		m_backButton.setScaleType( ImageView.ScaleType.FIT_XY);

        m_backButton.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps to the pressed image on down and back to the idle image on up, cancel or
				// outside; ACTION_MOVE leaves the image as it is.
				int action = event.getAction(); 
				if (action == MotionEvent.ACTION_DOWN)
				{ 
					((ImageButton)v).setImageBitmap(m_imgDown);
				} 
				else if (action == MotionEvent.ACTION_OUTSIDE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ) 
				{ 
					((ImageButton)v).setImageBitmap(m_imgNormal); 
				}
				// falseで Click も呼び出す
				return false;
			}
        });
        m_backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 破棄されていない場合のみ発行する
				if(m_bDispose == false){
					// libへ通知
					webview_callback_backButton_onClick(m_nativeHandle);
				}
				// The button is disabled after every click, even one ignored because of disposal,
				// so native code is notified at most once; nothing in this class re-enables it.
				v.setEnabled(false);
			}
		});
	}
	
	/**
	 * Hands the URL to whichever app handles ACTION_VIEW, outside this overlay; startActivity
	 * throws ActivityNotFoundException when no app can handle it.
	 */
	public static void OpenURL(Activity activity,String url){
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
	}
	
	// *********************************************************************************
	// DLL関数
	// *********************************************************************************
	// Backボタン押下
    private native void webview_callback_backButton_onClick(int nativeHandle); 
}
