package com.milevo.sk10375;

// 外部リンク処理クラス
public class WebLink {

	static final String cNativeScheme = "native://";
	
	// スキームを解析しNativeスキームの場合処理を行う
	public boolean IsNativeScheme(String url_scheme){
		
		boolean isNativeScheme = false;
		//前方一致でNativeスキームかどうか
		if(url_scheme.startsWith(cNativeScheme)){
			isNativeScheme = true;
		}
		//Nativeスキームの場合、通知し処理を取る
		if(isNativeScheme == true){
			//プロトコルを削除
			String src = url_scheme.replaceAll(cNativeScheme, "");
			//Nativeに実処理を行わせる(プロトコル以外のパス部分は、Nativeに解析させる)
			native_callback_web_link(src);
		}
		
		return isNativeScheme;
	}
	
	
	// *********************************************************************************
	// DLL関数
	// *********************************************************************************
    private native void native_callback_web_link(String linkPath); 
	
}
