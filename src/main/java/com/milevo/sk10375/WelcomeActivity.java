/*
 * Shows a login choice screen with g_btn, fb_btn and a guest link, labelled in the language stored
 * under "langtype". It ends by returning result code 1 with an Intent whose "type" extra records
 * the choice. g_btn returns 2 and fb_btn returns 1; the guest link returns 0, but only after the
 * confirm dialog's positive button. Back is ignored, so the screen closes only through a choice.
 */
package com.milevo.sk10375;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WelcomeActivity extends Activity implements View.OnClickListener {

	RelativeLayout g_btn;
	TextView googlep_tv;
	RelativeLayout fb_btn;
	TextView faceb_tv;
	TextView guest_tv;
	String title;
	String positiveTxt;
	String negativeTxt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		g_btn = (RelativeLayout)findViewById(R.id.g_btn);
		g_btn.setOnClickListener(this);
		googlep_tv = (TextView)findViewById(R.id.g_btn_txt);
		fb_btn = (RelativeLayout)findViewById(R.id.fb_btn);
		fb_btn.setOnClickListener(this);
		faceb_tv = (TextView)findViewById(R.id.fb_btn_txt);
		guest_tv = (TextView) findViewById(R.id.guest_tv);
		guest_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		guest_tv.setOnClickListener(this);
		int lang = getSharedPreferences("onebuild.pref.key",
                Context.MODE_PRIVATE).getInt("langtype", -1);
		// Values 0, 1 and 2 select the plain, _sc and _tc string resources. For -1 (nothing
		// stored) or any other value, the layout's own texts stay, and title, positiveTxt and
		// negativeTxt stay null.
		switch (lang) {
		case 0:
			googlep_tv.setText(R.string.go_txt);
			faceb_tv.setText(R.string.fb_txt);
			guest_tv.setText(R.string.gu_txt);
			title = getResources().getString(R.string.dialog_title);
			positiveTxt = getResources().getString(R.string.positive_btn_txt);
			negativeTxt = getResources().getString(R.string.negative_btn_txt);
			break;
		case 1:
			googlep_tv.setText(R.string.go_sc_txt);
			faceb_tv.setText(R.string.fb_sc_txt);
			guest_tv.setText(R.string.gu_sc_txt);
			title = getResources().getString(R.string.dialog_sc_title);
			positiveTxt = getResources().getString(R.string.positive_btn_sc_txt);
			negativeTxt = getResources().getString(R.string.negative_btn_sc_txt);
			break;
		case 2:
			googlep_tv.setText(R.string.go_tc_txt);
			faceb_tv.setText(R.string.fb_tc_txt);
			guest_tv.setText(R.string.gu_tc_txt);
			title = getResources().getString(R.string.dialog_tc_title);
			positiveTxt = getResources().getString(R.string.positive_btn_tc_txt);
			negativeTxt = getResources().getString(R.string.negative_btn_tc_txt);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.g_btn:
			setLoginResult(2);
			break;
		case R.id.fb_btn:
			setLoginResult(1);
			break;
		case R.id.guest_tv:
			showConfirmDialog();
			break;
		default:
			break;
		}

	}

	public void setLoginResult(int id) {
		// The Intent is only the result payload for setResult; the named class is not started from
		// here.
		Intent i = new Intent(this, NativeActivitySmap.class);
		i.putExtra("type", id);
		setResult(1, i);
		finish();
	}
	@Override
	public void onBackPressed() {
		
	}

	public void showConfirmDialog() {

		// The dialog is not cancelable, so the user must press a button; the negative button only
		// closes it and leaves this screen open.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(title)
				.setCancelable(false)
				.setPositiveButton(positiveTxt,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								setLoginResult(0);

							}
						})
				.setNegativeButton(negativeTxt,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();

	}
}
