/*
 * Wraps an Android EditText as a single-line text input that native code creates, positions and
 * queries through a handle. The constructor builds and styles the EditText, limits input with a
 * LengthFilter plus UITextFieldFilter, adds it to the UIActivity and requests focus, which makes
 * the focus listener raise the soft keyboard. Each edit goes to the native onTextChanged callback
 * in two forms: as typed, and with line breaks removed and every 4-byte UTF-8 sequence replaced by
 * '?'. Setters post their view changes to the UI thread, while the Is* queries and GetText read
 * state directly on the calling thread, so a query right after a setter can see the old state.
 * m_bShowKeyboard is a flag kept up to date by focus changes, Enter, edits, Show and Hide; it is
 * not read back from the input method.
 */
package com.milevo.sk10375;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class UITextField implements View.OnKeyListener
{
	private static final String TAG = "SMAP_UI";
	private UIActivity		m_uiActivity;
	/**
	 * Handle received by the constructor and passed unchanged to the native callback, so native
	 * code can tell which field changed.
	 */
	private int				m_nativeHandle;
	private EditText		m_editText;
	private boolean			m_bShowKeyboard;
	/**
	 * Limit checked by IsOverLength. It starts at MAX_INPUT_LENGTH, the same 16 the constructor's
	 * LengthFilter enforces, and changes only through SetTextLength.
	 */
	private int				m_TextLength = MAX_INPUT_LENGTH;
	private boolean			m_bOverTextLength;

	private static final int MAX_INPUT_LENGTH = 16;
	/**
	 * Codes accepted by SetTextColor and SetTextAlign; any other value leaves the view unchanged.
	 */
	private static final int ColorWhite = 0;
	private static final int ColorBlack = 1;
	private static final int TextAlignLeft = 0;
	private static final int TextAlignCenter = 1;
	private static final int TextAlignRight = 2;
	
	
	public UITextField(Context context, int handle)
	{
		CommonUtilities.LOGD( TAG, "UITextField コンストラクタ" );
		// The context must be a UIActivity; any other Context fails this cast with
		// ClassCastException.
		this.m_uiActivity	= (UIActivity)context;
		this.m_nativeHandle	= handle;
		
		// EDIT_TEXTを作成
		this.m_editText	= new EditText(context);
		this.m_editText.setBackgroundColor( Color.TRANSPARENT );
		this.m_editText.setInputType( InputType.TYPE_CLASS_TEXT );
		this.m_editText.setTypeface( Typeface.DEFAULT );
		this.m_editText.setGravity( Gravity.CENTER_VERTICAL );
		this.m_editText.setPadding( 0, 0, 0, 0 );
		
		// LengthFilter counts UTF-16 chars, so a character above U+FFFF, such as an emoji, uses
		// two of the 16.
		InputFilter[] filters = new InputFilter[] 
		{
		    new InputFilter.LengthFilter( MAX_INPUT_LENGTH ),
		    new UITextFieldFilter()
		};
		this.m_editText.setFilters(filters);
		
		// フォーカス設定
		this.m_editText.setOnKeyListener( this );
		this.m_editText.setOnFocusChangeListener(
			new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					final InputMethodManager 	imm = (InputMethodManager)m_uiActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					if( hasFocus ) // フォーカスあり
					{
						CommonUtilities.LOGD( TAG, "onFocusChange キーボードを出す" );
						// The keyboard request waits 50 ms through a Handler on this thread's
						// looper, but m_bShowKeyboard is set straight away, so IsShow can return
						// true before the keyboard appears.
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
					else // フォーカスなし
					{
				    	imm.hideSoftInputFromWindow( v.getWindowToken(), 0 );
					}
					m_bShowKeyboard = hasFocus;
					CommonUtilities.LOGD( TAG, "Focus Keyboard "+m_bShowKeyboard );
				}
			});
		
		this.m_editText.addTextChangedListener(
			new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					try
					{
						CommonUtilities.LOGD( TAG, "onTextChanged("+s+")" );
						// Trace: "a😀b\n" loses the newline, then encodes to the bytes 61 F0 9F 98
						// 80 62. The loop turns these into 61 3F 62, and native code receives
						// "a?b" as the converted text.
						byte[]	utf8code = s.toString().replaceAll( "(\\r\\n|\\n\\r|\\n|\\r)", "" ).getBytes("UTF-8");
						ArrayList<Byte> convCode = new ArrayList<Byte>();
						
						for( int i=0 ; i<utf8code.length ; )
						{
							short val = (short) (utf8code[i] & 0xFF);
							CommonUtilities.LOGD( TAG, "    "+i+":"+String.format("%02X", val) );
							
							// A lead byte of 0xF0 or higher starts a 4-byte sequence. That
							// sequence becomes one '?' and all 4 bytes are skipped; bytes of
							// shorter sequences, continuation bytes included, are copied as they
							// are.
							if( val >= 0xf0 )
							{
								CommonUtilities.LOGD( TAG, "変換" );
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
						// Native code receives the raw text, newlines and 4-byte characters
						// included, as well as the converted string.
						textfield_callback_onTextChanged( m_nativeHandle, s.toString(), utf8Str );
					}
					catch(UnsupportedEncodingException e)
					{
						CommonUtilities.LOGE( TAG, "エンコード指定が不正" );
						e.printStackTrace();
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
					// Any edit is treated as proof that the keyboard is up.
					m_bShowKeyboard = true;
				}
				
				@Override
				public void afterTextChanged(Editable s){}
			});
	    // On API 14 and later, selection is turned off and onCreateActionMode returns false, which
	    // cancels the selection action mode, so no cut/copy/paste bar appears.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	    {
			m_editText.setTextIsSelectable( false );
			m_editText.setCustomSelectionActionModeCallback(
				new ActionMode.Callback()
				{
					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu)
					{
						return true;
					}
					
					@Override
					public void onDestroyActionMode(ActionMode mode)
					{
					}
					
					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu)
					{
						return false;
					}
					
					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item)
					{
						return false;
					}
				});
		}
		// X9007 では標準フォントを使用する
		if( Build.MODEL.equals("X9007") )
		{
			this.m_editText.setTypeface( Typeface.DEFAULT );
		}
		else
		{
			// All other models load this typeface through NativeActivitySmap.getTypeface, which
			// replaces the DEFAULT set earlier.
			Typeface fontFace = NativeActivitySmap.getTypeface( m_uiActivity, "asset/ttf/NotoSansCJK-Medium.otf" );
			this.m_editText.setTypeface(fontFace);
		}
		this.m_uiActivity.AddView( this.m_editText );
    	// Gaining focus here fires the focus listener above, which schedules the keyboard.
    	this.m_editText.requestFocus();
	}

	/**
	 * Implemented in native code and called from onTextChanged with m_nativeHandle.
	 */
	private native void textfield_callback_onTextChanged( int handle, String text, String utf8Text );

	/* (非 Javadoc)
	 * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		CommonUtilities.LOGD( TAG, "UITextField.onKey( keyCode:"+keyCode+")" );
		
		// Enter は特殊処理
		boolean ret = false;
		// Only a key-down Enter is consumed: it hides the keyboard and clears the flag. Every
		// other key, and Enter's key-up, returns false and goes on to the EditText.
		if( event.getAction() == KeyEvent.ACTION_DOWN )
		{
			if( keyCode == KeyEvent.KEYCODE_ENTER )
			{
				final InputMethodManager inputMethodManager = (InputMethodManager)m_uiActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow( m_editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
				m_bShowKeyboard = false;
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * @brief 描画矩形を設定
	 * @param x X座標
	 * @param y Y座標
	 * @param w 幅
	 * @param h 高さ
	 */
	public void SetRect( final int x, final int y, final int w, final int h )
	{
		CommonUtilities.LOGD( TAG, "UITextField.SetRect(x:"+x+" y:"+y+" w:"+w+" h:"+h+")[CallThread]" );
		// The width, height and AbsoluteLayout params are applied on the UI thread and place the
		// field at (x, y) in the activity's layout.
		m_uiActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					CommonUtilities.LOGD( TAG, "UITextField.SetRect(x:"+x+" y:"+y+" w:"+w+" h:"+h+")[UIThread]" );
					// The BOTTOM gravity set below replaces any alignment from SetTextAlign, so
					// call SetTextAlign after SetRect for it to take effect.
					m_editText.setWidth( w );
					m_editText.setHeight( h );
					// 下寄せ
			    	m_editText.setGravity( Gravity.BOTTOM );
			    	
					// Only the bottom padding depends on the model: -25 for Nexus 6, matched
					// ignoring case, and -20 for every other model.
					if( Build.MODEL.equalsIgnoreCase("Nexus 6") )
			    	{
			    		m_editText.setPadding( 0, 0, 0, -25 );
			    	}
			    	else
			    	{
			    		m_editText.setPadding( 0, 0, 0, -20 );
			    	}
					
					AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams( w, h, x, y );
					m_editText.setLayoutParams( params );
				}
			});
	}
	
	/**
	 * 文字数制限を設定する
	 * 
	 * @param textlength 文字数制限
	 */
	public void SetTextLength( int textlength )
	{
		CommonUtilities.LOGD( TAG, "UITextField.SetTextLength" );
		// IsOverLength uses the new limit at once, but the new filters reach the view only once
		// the posted runnable runs on the UI thread.
		m_TextLength = textlength;
		final InputFilter[] filters = new InputFilter[] 
				{
				    new InputFilter.LengthFilter( m_TextLength ),
				    new UITextFieldFilter()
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
	 * @brief プレースホルダーを設定
	 * @param placeholder プレースホルダー
	 */
	public void SetPlaceholder( final String placeholder )
	{
		CommonUtilities.LOGD( TAG, "UITextField.SetPlaceholder(CallThread)" );
		m_uiActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					CommonUtilities.LOGD( TAG, "UITextField.SetPlaceholder(UIThread)" );
					m_editText.setHint( placeholder );
				}
			});
	}
	
	/**
	 * @brief フォントサイズを設定
	 * @param size フォントサイズ
	 */
	public void SetFontSize( final float size )
	{
		CommonUtilities.LOGD( TAG, "UITextField.SetFontSize(CallThread) size:"+size );
		m_uiActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					CommonUtilities.LOGD( TAG, "UITextField.SetFontSize(UIThread)" );
					m_editText.setTextSize( TypedValue.COMPLEX_UNIT_PX, size );
				}
			});
	}
	
	/**
	 * @brief 表示
	 */
	public void Show()
	{
		CommonUtilities.LOGD( TAG, "UITextField.Show(CallThread)" );
		m_uiActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					CommonUtilities.LOGD( TAG, "UITextField.Show(UIThread)" );
					final InputMethodManager 	imm = (InputMethodManager)m_uiActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Flag 0 requests the keyboard without SHOW_FORCED, unlike the focus listener.
					imm.showSoftInput( m_editText, 0 );
					m_bShowKeyboard = true;
				}
			});
	}
	
	/**
	 * @brief 非表示
	 */
	public void Hide()
	{
		m_uiActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					CommonUtilities.LOGD( TAG, "UITextField.Hide(UIThread)" );
					final InputMethodManager 	imm = (InputMethodManager)m_uiActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow( m_editText.getWindowToken(), 0 );
					m_bShowKeyboard = false;
				}
			});
	}
	/**
	 * @brief キーボード表示判定
	 * @return true:表示 / false:非表示
	 */
	public boolean IsShow()
	{
		// Returns the tracked flag; the input method is not asked.
		return m_bShowKeyboard;
	}
	
	/**
	 * @brief 有効化
	 */
	public void Enable()
	{
		CommonUtilities.LOGD( TAG, "UITextField.Enable(CallThread)" );
		m_uiActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					CommonUtilities.LOGD( TAG, "UITextField.Enable(UIThread)" );
					m_editText.setVisibility( View.VISIBLE );
				}
			});
	}
	
	/**
	 * @brief 無効化
	 */
	public void Disable()
	{
		m_uiActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					CommonUtilities.LOGD( TAG, "UITextField.Disable(UIThread)" );
					m_editText.setVisibility( View.INVISIBLE );
				}
			});
	}
	
	/**
	 * @brief 有効/無効判定
	 * @return true:有効 / false:無効
	 */
	public boolean IsEnable()
	{
		// Visibility is read directly, so right after Enable or Disable this can return the old
		// value until the posted runnable has run.
		return m_editText.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * @brief 文字数を越えたか判定をする
	 * @return true:越えた / false:越えていない
	 */
	public boolean IsOverLength()
	{
		// Compares UTF-16 length with the limit.
		if( m_TextLength >= 0 )
		{
			// Example: with a limit of 16 and 17 chars, the flag is stored and true is returned. A
			// negative limit returns true without touching m_bOverTextLength.
			m_bOverTextLength = m_editText.length() > m_TextLength;
			return m_bOverTextLength;
		}
		return true;
	}
	
	/**
	 * @brief 文字数超過フラグを初期化
	 */
	public void ResetOverLength()
	{
		m_bOverTextLength = false;
	}
	
	public void DeleteText()
	{
		// Removes the EditText from the activity on the calling thread; unlike the setters, this
		// is not posted to the UI thread.
		m_uiActivity.RemoveView( this.m_editText );
	}
	
	/**
	 * @brief 入力文字列を取得
	 * @return 入力文字列
	 */
	public String GetText()
	{
		// Read on the calling thread, so the text from a SetText still queued on the UI thread is
		// not included yet.
		return m_editText.getText().toString();
	}
	
	/**
	 * @brief テキストオライメント設定
	 * @param align 位置
	 */
	public void SetTextAlign( final int align )
	{
		m_uiActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					switch( align )
					{
						// Left and Center also center vertically. Right sets only Gravity.RIGHT,
						// so the text falls back to the top vertically.
						case TextAlignLeft:		m_editText.setGravity( Gravity.CENTER_VERTICAL | Gravity.LEFT );	break;
						case TextAlignCenter:	m_editText.setGravity( Gravity.CENTER );							break;
						case TextAlignRight:	m_editText.setGravity( Gravity.RIGHT );	break;
					}
				}
			});
	}
	
	/**
	 * @brief テキストカラー設定
	 * @param color 色
	 */
	public void SetTextColor( final int color )
	{
		m_uiActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					switch( color )
					{
						case ColorWhite:	m_editText.setTextColor( Color.WHITE );	break;
						case ColorBlack:	m_editText.setTextColor( Color.BLACK );	break;
					}
				}
			});
	}
	
	/**
	 * @brief テキスト設定
	 * @param text テキスト
	 */
	public void SetText( final String text )
	{
		m_uiActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					// setText passes through the input filters and fires the text watcher, so
					// native code is notified. The cursor then goes to the end.
					m_editText.setText( text, TextView.BufferType.NORMAL );
					m_editText.setSelection( m_editText.getText().length() );
				}
			});
	}
	
	/**
	 * @brief キーボードタイプ設定
	 * @param type キーボードタイプ
	 */
	public void SetKeyboardType( final int type ){
		m_uiActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
				}
			});
		
	}
	
	/**
	 * @brief 戻るキータイプ
	 * @param type 種類
	 * 
	 */
	public void SetReturnKeyType( final int type )
	{
		
	}
	
	
	/**
	* @brief UIスレッド上で動作する
	*/
	public void callUIThread()
	{
		m_uiActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
				}
			});
	}
	
}
