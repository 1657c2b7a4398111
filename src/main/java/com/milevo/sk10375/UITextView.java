/*
 * Wraps a multi-line EditText for native code, together with a TextView that shows how many
 * characters remain under the limit. The constructor builds both views and adds them to the
 * UIActivity. The EditText's watcher keeps the text under six newlines, updates the remaining
 * count and the over-length flag, and passes the text to native code both raw and converted, in
 * the same way as the single-line field. A key-down Enter sets m_isDone, which stays set until
 * ResetDone. The width comes from resize, which measures m_lineNum copies of a reference character
 * at the current font size; SetFontSize and SetLineNum call it, while SetDrawRect sets the width
 * straight from its argument.
 */
package com.milevo.sk10375;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class UITextView
{
	private static final String TAG				= "SMAP_UI";
	/**
	 * Reference character that resize repeats m_lineNum times to measure the width of one line.
	 */
	private static final String TEXT_WIDTH_BASIS_CHAR	= "\uac04";
	private static final int TEXTVIEW_MAX		= 22;	// 文字上限
	private static final int TEXTVIEW_OVER_MAX	= 10;	// 限界値（文字数上限＋この値になるとダメ）
	private static final int TEXTVIEW_LINE_MAX	= 22;	// 行上限

	private UIActivity	m_uiActivity;
	private int			m_nativeHandle;
	private EditText	m_editText;
	private TextView	m_textView;
	
	/**
	 * Limit behind the remaining count. After SetTextLength, the filter lets up to
	 * TEXTVIEW_OVER_MAX more chars in, so the count can drop to -10.
	 */
	private int		m_TextLength		= TEXTVIEW_MAX;
	
	/**
	 * Characters per line measured by resize, not a count of text lines.
	 */
	private int		m_lineNum			= TEXTVIEW_LINE_MAX;
	
	private boolean	m_bOverLength;
	
	/**
	 * Set by a key-down Enter and cleared only by the constructor and ResetDone.
	 */
	private boolean		m_isDone;
	
	public int getLineNumbers( String str )
	{
		// Counts '\n' by comparing the length before and after removing them: "a\nb\nc" gives 5 -
		// 3 = 2. '\r' is not counted.
		return str.length() - str.replaceAll("\n","").length();
	}
	
	public UITextView( Context context, int handle )
	{
		CommonUtilities.LOGD( TAG, "UITextView.UITextView コンストラクタ" );
		this.m_uiActivity	= (UIActivity)context;
		this.m_nativeHandle	= handle;
		
		// EditView初期化
		this.m_editText	= new EditText(context);
		this.m_editText.setBackgroundColor( Color.TRANSPARENT );
		if( Build.MODEL.equals("X9007") )
		{
			this.m_editText.setTypeface( Typeface.DEFAULT );
		}
		else
		{
			Typeface fontFace = NativeActivitySmap.getTypeface( m_uiActivity, "asset/ttf/NotoSansCJK-Medium.otf" );
			this.m_editText.setTypeface( fontFace );
		}
		this.m_editText.setPadding( 0, 0, 0, 0 );
		
		this.m_editText.setOnKeyListener(
			new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					boolean ret = false;
					if( event.getAction() == KeyEvent.ACTION_DOWN )
					{
						// Consuming the key-down means this key event adds no newline. It hides
						// the keyboard and sets m_isDone.
						if( keyCode == KeyEvent.KEYCODE_ENTER )
						{
							final InputMethodManager 	imm = (InputMethodManager)m_uiActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow( v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
							ret = true;
							m_isDone = true;
						}
					}
					return ret;
				}
			});
		
		this.m_editText.setOnFocusChangeListener(
			new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					final InputMethodManager 	imm = (InputMethodManager)m_uiActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					if( hasFocus )
					{
						Handler handler = new Handler();
						handler.postDelayed(
							new Runnable()
							{
								@Override
								public void run()
								{
									imm.showSoftInput( v, InputMethodManager.SHOW_FORCED );
								}
								
							}, 50 );
					}
					else
					{
				    	imm.hideSoftInputFromWindow( v.getWindowToken(), 0 );
					}
				}
			});

		// Initial size, used until SetDrawRect or resize sets the real one.
		this.m_editText.setWidth(128);
		this.m_editText.setHeight(128);
    	this.m_editText.setGravity( Gravity.TOP );
    	
    	m_isDone	= false;
    	
		this.m_uiActivity.AddView( this.m_editText );
		
		// TextView初期化
		this.m_textView	= new TextView(context);
		// Copies the EditText's visibility so both views start the same; Show and Hide change them
		// together.
		this.m_textView.setVisibility( this.m_editText.getVisibility() );
		this.m_textView.setBackgroundColor( Color.TRANSPARENT );
		this.m_uiActivity.AddView( this.m_textView );
		
		this.m_editText.addTextChangedListener(
			new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					CommonUtilities.LOGD( TAG, "UITextView.onTextChanged" );
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after){}
				
				@Override
				public void afterTextChanged(Editable s)
				{
					// 改行が6つ以上になったら直前の1文字を取り消す
					if( getLineNumbers( s.toString() ) >= 6 )
					{
						// With a collapsed cursor inside the text, the character before the cursor
						// is removed: in "ab\ncd" with the cursor at 3, the '\n' goes. With a
						// selection, or with the cursor at position 0 or at the end, the last
						// character is removed instead. Six newlines mean at least six chars, so
						// both substrings stay in range.
						String str = s.toString();
						int cursorStart = m_editText.getSelectionStart();
						int cursorEnd = m_editText.getSelectionEnd();
						
						if( ( cursorStart == cursorEnd ) && (cursorStart < str.length()) && ( cursorStart >= 1 ) )
						{
							str = str.substring ( 0, cursorStart - 1 ) + str.substring( cursorStart );
						}
						else
						{
							str = str.substring( 0, s.length() - 1 );
						}
						
						
						// setText re-enters this watcher with the shorter text, so trimming
						// repeats while six or more newlines remain. Once fewer remain, the else
						// branch updates the count and notifies native code.
						m_editText.setText ( str );
						m_editText.setSelection ( m_editText.getText ().length () );
					}
					else
					{
						// Remaining = limit minus UTF-16 length, newlines included. Example: a
						// limit of 22 with 25 chars shows -3 in the second color and sets
						// m_bOverLength.
						int count = m_TextLength-s.toString().length();
						m_textView.setText( ""+count );
						
						if( count >= 0 )
						{
							m_textView.setTextColor( 0xffbfbfbf );
							m_bOverLength = false;
						}
						else
						{
							m_textView.setTextColor( 0xffff4000 );
							m_bOverLength = true;
						}
						
						try
						{
							// Newlines are stripped and each 4-byte UTF-8 sequence becomes one
							// '?', exactly as in the single-line field.
							byte[]	utf8code = s.toString().replaceAll( "(\\r\\n|\\n\\r|\\n|\\r)", "" ).getBytes("UTF-8");
							ArrayList<Byte> convCode = new ArrayList<Byte>();
							
							for( int i=0 ; i<utf8code.length ; )
							{
								short val = (short) (utf8code[i] & 0xFF);
								if( val >= 0xf0 )
								{
									// 4バイト
									convCode.add( (byte) '?' );
									// 4バイト分飛ばす
									i+=4;
								}
								else
									convCode.add( utf8code[i++] );
							}
							
							byte[] convText = new byte[convCode.size()];
							for( int i=0;i<convCode.size();++i )
							{
								convText[i] = convCode.get(i).byteValue();
							}
							
							String utf8Str = new String(convText,"UTF-8");
							textview_callback_onTextChanged( m_nativeHandle, s.toString(), utf8Str );
						}
						catch(UnsupportedEncodingException e)
						{
							CommonUtilities.LOGE( TAG, "エンコード指定が不正" );
							e.printStackTrace();
						}
					}
				}
			});
	}
	
	private native void textview_callback_onTextChanged( int handle, String text, String utf8Text );
	
	public void Create()
	{
		// Only logs; both views are already built by the constructor.
		CommonUtilities.LOGD( TAG, "UITextView.Create" );
	}
		
	/**
	 * @brief 表示
	 */
	public void Show()
	{
		CommonUtilities.LOGD( TAG, "UITextView.Show(CallThread)" );
		this.m_uiActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					CommonUtilities.LOGD( TAG, "UITextView.Show(UIThread)" );
					m_editText.setVisibility( View.VISIBLE );
					m_textView.setVisibility( View.VISIBLE );
				}
			});
	}
	
	/**
	 * @brief 非表示
	 */
	public void Hide()
	{
		CommonUtilities.LOGD( TAG, "UITextView.Hide(CallThread)" );
		this.m_uiActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					CommonUtilities.LOGD( TAG, "UITextView.Hide(UIThread)" );
					m_editText.setVisibility( View.INVISIBLE );
					m_textView.setVisibility( View.INVISIBLE );
				}
			});
	}
	
	/**
	 * @brief 表示判定
	 * @return true:表示 / false:非表示
	 */
	public boolean IsShow()
	{
		CommonUtilities.LOGD( TAG, "UITextView.IsShow("+m_editText.getVisibility()+")" );
		// Only the EditText's visibility is checked, and it is read on the calling thread.
		return m_editText.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * @brief 入力文字列を取得
	 * @return 入力文字列
	 */
	public String GetText()
	{
		return m_editText.getText().toString();
	}
	
	/**
	 * @brief 入力文字列を設定
	 * @param text 入力文字列
	 * 
	 * */
	public void SetText( final String text )
	{
		CommonUtilities.LOGD( TAG, "UITextView.SetText(CallThread)" );
		m_uiActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					CommonUtilities.LOGD( TAG, "UITextView.SetText(UIThread)" );
					// A null text becomes "". setText fires the watcher, so the count and the
					// native callback follow.
					m_editText.setText( text == null ? "" : text, TextView.BufferType.NORMAL );
					m_editText.setSelection( m_editText.getText().length() );
				}
			});
	}
	
	
	/**
	 * @brief 文字数制限を設定
	 * @param length 文字数上限
	 */
	public void SetTextLength( int length )
	{
		// The constructor installs no filters, so input length is unbounded until this runs.
		// Afterwards the filter accepts m_TextLength + TEXTVIEW_OVER_MAX chars, for example 22 +
		// 10 = 32.
		m_TextLength = length;
		final InputFilter[] filters = new InputFilter[] 
				{
				    new InputFilter.LengthFilter( m_TextLength + TEXTVIEW_OVER_MAX ),
				    new UITextViewFilter()
				};
		m_uiActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					m_editText.setFilters(filters);
				}
			});
	}
	
	
	/**
	 * @brief 文字数制限を越えたか判定
	 * @return ture:制限を越えた / false:制限内
	 */
	public boolean IsEndTextEditting()
	{
		// Returns true while the text is within m_TextLength, the inverse of m_bOverLength as the
		// watcher last set it.
		return !m_bOverLength;
	}
		
	/**
	 * @brief 描画矩形を指定
	 * @param x X座標
	 * @param y Y座標
	 * @param w 幅
	 * @param h 高さ
	 */
	public void SetDrawRect( final int x, final int y, final int w, final int h )
	{
		this.m_uiActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					CommonUtilities.LOGD( TAG, "UITextView.SetDrawRect(x:"+x+" y:"+y+" w:"+w+" h:"+h+")" );
					// The width becomes w, replacing any width from resize; a later SetFontSize or
					// SetLineNum measures it again.
					m_editText.setWidth( w );
					m_editText.setHeight( h );
					AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams( w, h, x, y );
					m_editText.setLayoutParams( params );
				}
			});
	}
	
	/**
	 * @brief フォントサイズを設定
	 * @param size フォントサイズ
	 */
	public void SetFontSize( final float size )
	{
		CommonUtilities.LOGD( TAG, "UITextView.SetFontSize(CallThread) size:"+size );
		m_uiActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					CommonUtilities.LOGD( TAG, "UITextView.SetFontSize(UIThread)" );
					// resize runs after setTextSize in the same runnable, so it measures with the
					// new size.
					m_editText.setTextSize( TypedValue.COMPLEX_UNIT_PX, size );
					
					// サイズを変更する
					resize();
				}
			});
	}
	
	// 1行の文字数を設定し、それに合わせて幅を計算する
	public void SetLineNum( int line )
	{
		CommonUtilities.LOGD( TAG, "UITextView.SetLineNum("+line+")" );
		m_lineNum = line;
		// Unlike SetFontSize, this resize runs on the calling thread.
		resize();
	}
	
	// ログ出力のみ
	public void ChangeWidth( int newWidth )
	{
		CommonUtilities.LOGD( TAG, "UITextView.ChangeWidth("+newWidth+")" );
		
	}
	
	public void SetRestNumPos( final int x, final int y )
	{
		CommonUtilities.LOGD( TAG, "UITextView.SetRestNumPos(CallThread) x:"+x+"y:"+y );
		m_uiActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					CommonUtilities.LOGD( TAG, "UITextView.SetRestNumPos(UIThread)" );
					// Places the remaining-count view at (x, y), sized to its content.
					AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, x, y );
					m_textView.setLayoutParams( params );
				}
			});
	}
	
	public void SetAutoResizeViewableArea( boolean resize )
	{
		CommonUtilities.LOGD( TAG, "UITextView.SetAutoResizeViewableArea" );
		
	}
	
	public boolean IsNoLength()
	{
		// Counts UTF-16 chars, so a text made only of newlines is not empty.
		return m_editText.length() == 0;
	}
	
	public boolean IsDone(){
		return m_isDone;
	}
	
	public void ResetDone(){
    	m_isDone	= false;
	}
	
	

	/**
	 * 画面上から追加したViewを削除する
	 */
	public void DeleteView()
	{
		// Removes both views from the activity on the calling thread.
		m_uiActivity.RemoveView( this.m_editText );
		m_uiActivity.RemoveView( this.m_textView );
	}
	
	
	public void resize()
	{
		Paint p = m_editText.getPaint ();
		float fontSize = m_editText.getTextSize ();
		p.setTextSize ( fontSize );
		
		StringBuilder strLineMax	= new StringBuilder();
		// 1行分でいくぞ
		for( int i = 0; i < m_lineNum; ++i )
		{
			strLineMax.append ( TEXT_WIDTH_BASIS_CHAR );
		}
		// The width is the measured run rounded up: 22 chars measuring 470.4 px give 471.
		float bodyWidth = p.measureText ( strLineMax.toString () );
		
		CommonUtilities.LOGD( TAG, "resize("+bodyWidth+")" );
		
		// The cast needs AbsoluteLayout.LayoutParams, which SetDrawRect installs. Only the width
		// changes; the height and position stay as they were.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) m_editText.getLayoutParams ();
		lp.width = (int) Math.ceil ( bodyWidth );
		m_editText.setLayoutParams ( lp );
	}
	 
}
