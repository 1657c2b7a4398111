/*
 * Shows a bottom-anchored dialog listing mail addresses taken from NativeActivitySmap's tables and
 * reports the chosen address, or a cancel, to native code under a handle. Show rebuilds the title,
 * list and layout on the UI thread each time, reusing one dialog. Row positions index into a
 * static address list filled at the same time, so a clicked or selected position maps straight to
 * its address. Choosing or cancelling hides the dialog and clears the mail parameters. The
 * dialog's focus changes are passed on to the owning UIActivity.
 */
package com.milevo.sk10375;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIAddressBook implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
{
	private static final String TAG = "smap mail";
	private static final float DIALOG_SCALE_WIDTH = 1.0f;
	private static final float DIALOG_SCALE_HEIGHT = 0.45f;

	private TextView			m_textView = null;
	private UIActivity			m_uiActivity = null;
	private int					m_nativeHandle = 0;
	private Dialog				m_dialog = null;
	private boolean				m_bShow = false;
	/**
	 * Static, so shared by all instances; entry i is the address shown in list row i.
	 */
	static ArrayList<String> m_dataListArray = new ArrayList<String>();
	
	/**
	 * Lets the activity's focus handling, and so native pause and resume, follow the dialog's
	 * focus.
	 */
	public void CallonWindowFocusChanged(boolean hasFocus)
	{
		if (m_uiActivity != null)
		{
			m_uiActivity.onWindowFocusChanged(hasFocus);
		}
	}
	
	public class UILocalDialog extends Dialog
	{
		UIAddressBook m_parent = null;

		public UILocalDialog(Context context, int theme)
		{
			super(context, theme);
		}
		
		
		@Override
	    public void onWindowFocusChanged(boolean hasFocus)
		{
	        CommonUtilities.LOGD(TAG, "UILocalDialog.onWindowFocusChanged(" + hasFocus + ")");

	        super.onWindowFocusChanged(hasFocus);
	        if (m_parent != null)
	        {
		        m_parent.CallonWindowFocusChanged(hasFocus);
	        }
	    }
		
		public void SetParent(UIAddressBook parent)
		{
			m_parent = parent;
		}
	}

	
	/**
	 * The context must be a UIActivity; otherwise the failed cast is logged and both the activity
	 * and the handle stay at their defaults.
	 */
	public UIAddressBook(Context context, int handle)
	{
		try
		{
			m_uiActivity = (UIActivity)context;
			m_nativeHandle = handle;
		}
		catch (Exception ex)
		{
			CommonUtilities.LOGE(TAG, ex.toString());
		}
	}
	
	private String getAddress(int no)
	{
		return m_dataListArray.get(no);
	}

	/**
	 * Native code gets the address before the dialog is hidden.
	 */
	private void SelectedItem(int no)
	{
		String address = getAddress(no);
		callback_onClick(m_nativeHandle, address);
		hideDialog();
	}

	/**
	 * Keys are walked in the order of the key list; keys absent from the address table are
	 * skipped. For key A with two addresses and key B with one, three rows are built and the
	 * address list becomes a1, a2, b1. A key missing from the name table gets a null display name.
	 */
	private void setupListView(ListView v)
	{
		ArrayList<String> mailarray = NativeActivitySmap.GetMailKeyHash();
		HashMap<String, ArrayList<String>> mailhash = NativeActivitySmap.GetMailHash();
		HashMap<String, String> nametable = NativeActivitySmap.GetMailTargetHash();

		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		// Cleared before refilling so row positions line up with indexes starting at 0.
		m_dataListArray.clear();
		int i,j;
		for ( i = 0; i < mailarray.size(); i++)
		{
			String key = mailarray.get(i);

			if ( mailhash.containsKey(key))
			{
				String name = nametable.get(key);
				ArrayList<String> addrs = mailhash.get(key);
				for (j = 0; j < addrs.size(); j++)
				{
					String addr = addrs.get(j);

					HashMap<String, String> data = new HashMap<String, String>();
					data.put("displayname", name);
					data.put("address", addr);
					m_dataListArray.add(addr);
					dataList.add(data);
				}
			}

		}

		// create SimpleAdapter
		SimpleAdapter sa = new SimpleAdapter(
			m_uiActivity,
			dataList,
			android.R.layout.simple_list_item_2,
			new String[]{"displayname", "address"},
			new int[]{android.R.id.text1, android.R.id.text2}
		);

		// set SimpleAdapter
		v.setAdapter(sa);

		v.setOnItemClickListener(
			new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
				{
					CommonUtilities.LOGI(TAG, "onItemClick");
					SelectedItem(position);
				}
			}
		);

		// select item
        v.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parents, View view, int position, long id) {
				CommonUtilities.LOGI(TAG, "onItemSelected");
				SelectedItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parents) {
				CommonUtilities.LOGI(TAG, "onNothingSelected");
                // dialog dismiss, reported to native code as a cancel
                callback_onCancel(m_nativeHandle);
                hideDialog();
            }
        });

	}
	
	private void createDialog(LinearLayout layout)
	{
		// The dialog and its size are fixed on first Show; each Show puts its own layout in it.
		if (m_dialog == null)
		{
			// Built once: e.g. a 1080x1920 display gives a 1080x864 window (1920 x 0.45), pinned
			// to the bottom.
			m_dialog = new UILocalDialog(m_uiActivity, android.R.style.Theme_Black);
			((UILocalDialog)m_dialog).SetParent(this);
			m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// アプリケーションのリソースからサイズを取得
			DisplayMetrics displayMetrics = m_uiActivity.getResources().getDisplayMetrics();
			
			int displayWidth = (int) (displayMetrics.widthPixels * DIALOG_SCALE_WIDTH);
			int displayHigth = (int) (displayMetrics.heightPixels * DIALOG_SCALE_HEIGHT);

			WindowManager.LayoutParams lp = m_dialog.getWindow().getAttributes();
			lp.width = displayWidth;
			lp.height = displayHigth;
			lp.gravity = Gravity.BOTTOM;
			m_dialog.getWindow().setAttributes(lp);

			m_dialog.setOnCancelListener(this);
		}
		// Each call replaces the previous content with the new layout.
		m_dialog.setContentView(layout);
	}
	
	private void showDialog()
	{
		// m_bShow keeps show and dismiss from running twice in a row.
		if (m_dialog != null)
		{
			if (!m_bShow)
			{
				m_dialog.show();
				m_bShow = true;
			}
		}
	}
	
	private void hideDialog()
	{
		if (m_dialog != null)
		{
			if (m_bShow)
			{
				m_bShow = false;
				m_dialog.dismiss();
				// Mail parameters are cleared only when a visible dialog is actually dismissed.
				NativeActivitySmap.ClearMailParam();
			}
		}
	}

	private ListView CreateListView()
	{
		ListView listView = new ListView(m_uiActivity);
		setupListView(listView);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setBackgroundColor(Color.BLACK);
		return listView;
	}

	private TextView CreateTextViewTitle()
	{
		TextView textView = (TextView)m_uiActivity.getLayoutInflater().inflate(R.layout.dialog_title, null);
		// The title starts empty; setTitle fills it in later.
		textView.setText("");
		return textView;
	}

	private LinearLayout CreateLinearLayout(final TextView textView, final ListView listView)
	{
		LinearLayout layout = new LinearLayout(m_uiActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(textView);
		layout.addView(listView);
		return layout;
	}
	
	/**
	 * Builds the address list dialog on the UI thread and shows it.
	 */
	public void Show()
	{
		CommonUtilities.LOGD(TAG, "Show(CallThread)");
		// m_textView is replaced on every Show, so a later setTitle updates the newest title.
		m_uiActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				CommonUtilities.LOGD(TAG, "Show(UIThread)");
				m_textView = CreateTextViewTitle();
				ListView listView = CreateListView();
				LinearLayout layout = CreateLinearLayout(m_textView, listView);
				createDialog(layout);
				showDialog();
			}
		});
	}
	
	public void Hide()
	{
		hideDialog();
	}
	
	public boolean IsShow()
	{
		return m_bShow;
	}
	
	/**
	 * If called right after Show, both runnables run in posting order, so the title lands on the
	 * new view; before any Show the text is dropped.
	 */
	public void setTitle(final String title)
	{
		CommonUtilities.LOGD(TAG, "setTitle(CallThread) = " + title);
		m_uiActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_textView != null)
				{
					CommonUtilities.LOGD(TAG, "setTitle(UIThread) = " + title);
					m_textView.setText(title);
				}
			}
		});
	}

	/**
	 * The item index is used as a list position.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		SelectedItem(which);
	}

	/**
	 * Reported to native code first, then the dialog is hidden.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		callback_onCancel(m_nativeHandle);
		
		hideDialog();
	}

	private native void callback_onClick(int nativeHandle, String url);
	private native void callback_onCancel(int nativeHandle);
}
