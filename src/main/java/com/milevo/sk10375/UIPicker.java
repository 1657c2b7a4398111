/*
 * Shows a bottom-anchored, single-choice list dialog for code that holds a native handle, and
 * reports the picked row back through a native callback. Setters store the row count, number base,
 * type, title, strings and preselected row. Show reads these on the UI thread and builds a new
 * list and dialog. A click stores the row and dismisses the dialog, and the dismiss listener
 * passes the handle and row to native code. GetSelectNum then turns the row into base plus
 * position.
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
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class UIPicker
{
    private static final String TAG                = "SMAP_UI";

    /**
     * Width and height factors of the display. For example, a 1080x1920 display gives a dialog
     * 1080 pixels wide and 864 high.
     */
    private static final float  DIALOG_SCALE_WIDTH  = 1.0f;
    private static final float  DIALOG_SCALE_HEIGHT = 0.45f;
    
    /**
     * With TYPE_NUMBER, Show builds the labels itself. With any other type it uses the AddString
     * list, unless that list is empty.
     */
    private static final int    TYPE_NUMBER = 0;
    private static final int    TYPE_STRING = 1;
    
    private UIActivity          m_uiActivity;
    private int                 m_nativeHandle;
    private Dialog              m_dialog;
    /**
     * A zero-based row position, not the label's value. Show checks this row, a click overwrites
     * it, and the dismiss callback reports it.
     */
    private int                 m_selected   = 0;
    private int                 m_numBase    = 0;
    private int                 m_dataNum    = 0;
    private int                 m_type       = 0;
    /**
     * Becomes true only after the UI-thread build has shown the dialog, and false on cancel,
     * dismiss or Hide, so a Hide before the build has run does nothing.
     */
    private boolean             m_bShow      = false;
    private TextView            m_titleText  = null;
    private String              m_title      = "";
    private ArrayList<String>   m_strings;

    /**
     * Forwards window focus changes to the activity after the base handling. Until SetUIActivity
     * is called, nothing is forwarded.
     */
    public class UILocalDialog extends Dialog
    {
        private UIActivity m_uiActivity = null;

        public UILocalDialog(Context context, int theme)
        {
            super(context, theme);
        }

        @Override
        public void onWindowFocusChanged(boolean bFocus)
        {
            CommonUtilities.LOGD(TAG, "UILocalDialog.onWindowFocusChanged(" + bFocus + ")");
            super.onWindowFocusChanged(bFocus);

            if (m_uiActivity != null) {
                m_uiActivity.onWindowFocusChanged(bFocus);
            }
        }

        public void SetUIActivity(UIActivity uiActivity)
        {
            m_uiActivity = uiActivity;
        }
    }

    public UIPicker(Context context, int handle)
    {
        // The context must be a UIActivity, or the cast throws ClassCastException.
        m_uiActivity = (UIActivity) context;
        m_nativeHandle = handle;
        m_strings = new ArrayList<String>();
    }

    public void Show()
    {
        CommonUtilities.LOGD(TAG, "UIPicker.Show(CallThread)");
        m_uiActivity.runOnUiThread (new Runnable() {       
            @Override
            public void run() {
                CommonUtilities.LOGD(TAG, "UIPicker.Show(UIThread)");
                ListView lv = new ListView(m_uiActivity);
                // In number mode any added strings are discarded and replaced, so base 5 and count
                // 3 give "5", "6", "7". In string mode an empty list falls back to numbers, and
                // those labels stay in m_strings for later Shows.
                if(m_type == TYPE_NUMBER || m_strings.isEmpty()) {
                    m_strings.clear();
                    for(int i=m_numBase; i<m_numBase + m_dataNum; i++) {
                        m_strings.add(""+i);
                    }
                    // A count of zero or less still gives one row holding the base value.
                    if(m_strings.isEmpty()) {
                        m_strings.add(""+m_numBase);
                    }
                }
                String[] in_strings = new String[m_strings.size()];
                m_strings.toArray(in_strings);
            
                lv.setAdapter(new ArrayAdapter<String>(m_uiActivity, R.layout.simple_list_item_single_choice, in_strings ));
                lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                lv.setBackgroundColor(Color.BLACK);
                lv.setItemChecked(m_selected, true);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position must be stored before dismiss, because the dismiss listener
                        // reads m_selected.
                        m_selected = position;
                        m_dialog.dismiss();
                    }
                });
                
                m_titleText = (TextView)m_uiActivity.getLayoutInflater().inflate(R.layout.dialog_title, null);
                m_titleText.setText(m_title);
                LinearLayout layout = new LinearLayout(m_uiActivity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(m_titleText);
                layout.addView(lv);
                
                // Each Show creates a new dialog, and m_dialog refers only to the latest one.
                m_dialog = new UILocalDialog(m_uiActivity, android.R.style.Theme_Black);
                ((UILocalDialog)m_dialog).SetUIActivity(m_uiActivity);
                // Android requires window features to be requested before setContentView.
                m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                m_dialog.setContentView(layout);

                DisplayMetrics displayMetric = m_uiActivity.getResources().getDisplayMetrics();
                int windowWidth = (int) (displayMetric.widthPixels * DIALOG_SCALE_WIDTH);
                int windowHeight = (int) (displayMetric.heightPixels * DIALOG_SCALE_HEIGHT);

                WindowManager.LayoutParams lParam = m_dialog.getWindow().getAttributes();
                lParam.width = windowWidth;
                lParam.height = windowHeight;
                lParam.gravity = Gravity.BOTTOM;
                m_dialog.getWindow().setAttributes(lParam);
                // Android's cancel, for example from the back key, also dismisses the dialog, so
                // the native callback still runs, with m_selected unchanged.
                m_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        m_bShow = false;
                    }
                    
                });
                m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This runs for every dismissal, whether from a row click, a cancel or
                        // Hide.
                        picker_callback_onDissmiss(m_nativeHandle,m_selected); 
                        m_bShow = false;
                    } 
                });

                m_dialog.show();
                m_bShow = true;
            }
        });
    }

    public void Hide()
    {
        if(m_bShow) {
            m_bShow = false;
            m_dialog.dismiss();
        }
    }

    public boolean IsShow()
    {
        return m_bShow;
    }

    public int GetSelectNum()
    {
        // If the base is 5 and row 1 was picked, this returns 6. This holds in string mode too,
        // even though the label may not be a number.
        return m_numBase + m_selected;
    }

    public void SetType(final int type)
    {
        CommonUtilities.LOGD(TAG, "UIPicker.SetType(" + type + ")");
        m_type = type;
    }

    /**
     * These only log. Position and size come from the display metrics and bottom gravity in Show.
     */
    public void SetCenter(final int x,final int y)
    {
        CommonUtilities.LOGD(TAG, "UIPicker.SetCenter(x:" + x + " y:" + y + ")");
    }

    public void SetRectSize(final int w,final int h)
    {
        CommonUtilities.LOGD(TAG, "UIPicker.SetRectSize(w:" + w + " h:" + h + ")");
    }

    public void SetDataNum(final int num)
    {
        CommonUtilities.LOGD(TAG, "UIPicker.SetDataNum(" + num + ")");
        m_dataNum = num;
    }

    public void SetNumBase(final int num)
    {
        CommonUtilities.LOGD(TAG, "UIPicker.SetNumBase(" + num + ")");
        m_numBase = num;
    }

    /**
     * Only used by a non-number Show. A number-mode Show clears the list.
     */
    public void AddString(final String str)
    {
        CommonUtilities.LOGD(TAG, "UIPicker.AddString(" + str + ")");
        m_strings.add(str);
    }

    public void ClearStrings()
    {
        CommonUtilities.LOGD(TAG, "UIPicker.ClearStrings");
        m_strings.clear();
    }

    public void SetTitle(final String title)
    {
        CommonUtilities.LOGD(TAG, "UIPicker.SetTitle(" + title + ")[CallThread]");
        // The title is stored for the next Show's build. After the first Show it is also
        // applied to the live view on the UI thread.
        if(m_titleText == null) {
            m_title = title;
        }
        else {
            m_title = title;
            m_uiActivity.runOnUiThread (new Runnable() {       
                @Override
                public void run() {
                    CommonUtilities.LOGD(TAG, "UIPicker.SetTitle[UIThread]");
                    m_titleText.setText(title);          
                }
            });
        }
    }

    /**
     * Only applies to the row checked on the next Show. An open list is not changed.
     */
    public void SetSelectedIndex(final int n)
    {
        m_selected = n;
    }
    
    /**
     * Receives the handle from the constructor and the zero-based row.
     */
    private native void picker_callback_onDissmiss(int nativehandle, int select);
    
}
