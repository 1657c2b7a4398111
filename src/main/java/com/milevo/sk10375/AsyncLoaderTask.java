/*
 * Downloads the URL in params[0] with an HTTP GET in the background and reports each stage to
 * native code through callbacks that carry m_nativeHandle. On a 200 status, receiveResponse gets
 * the declared length, then receiveData gets each chunk size while the body is read and gunzipped
 * if needed. A missing network or any exception triggers native_callback_error. onPostExecute then
 * passes the bytes, or null on any failure or non-200 status, to native_callback_finish.
 */
package com.milevo.sk10375;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

class AsyncLoaderTask extends AsyncTask<String, Integer, byte[]> {
	private static final String TAG = "AsyncLoaderTask";
	/**
	 * Read chunk size, so each receiveData length is at most 4096 bytes.
	 */
	private static final int BUFFER_SIZE = 4096;
	private Context m_context;
	private int m_nativeHandle = 0;

	private static final int kURLRequestResult_None = 0;
    private static final int kURLRequestResult_Success = 1;
    private static final int kURLRequestResult_RequestError = 2;
    private static final int kURLRequestResult_ConnectionError = 3;
    private static final int kURLRequestResult_HttpError = 4;
	
	public AsyncLoaderTask(Context context,int nPtr) {
		this.m_context = context;
		m_nativeHandle = nPtr;
	}

	/**
	 * Returns false when there is no active network at all, as in airplane mode.
	 */
	boolean isConnected() {
		ConnectivityManager manager = (ConnectivityManager) this.m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if(info == null)
			return false;
		else
			return info.isConnected();
	}

	/**
	 * Decides whether to gunzip by checking whether the Content-Encoding header contains "gzip".
	 * For example, "gzip" gives true, while "identity" or a missing header gives false. The
	 * request asks for gzip, but the server may still send plain bytes.
	 */
	private boolean isGZipResponse(HttpResponse response) {
		String content_encode = "";
		Header headerValue = response.getEntity().getContentEncoding();
		if (headerValue == null) {
			CommonUtilities.LOGD(TAG,"GZIP:false(header==null)");
			return false;
		}

		content_encode = headerValue.getValue();
		CommonUtilities.LOGD(TAG,"GZIP:" + content_encode.contains("gzip"));
		if (!TextUtils.isEmpty(content_encode) && content_encode.contains("gzip")) {
			return true;
		}

		return false;
	}
	
	// バックグラウンド処理する前に呼ばれる
	@Override
	protected void onPreExecute() {
		CommonUtilities.LOGD(TAG, "onPreExecute");
	}
        
	// バックグランド処理
	@Override
	protected byte[] doInBackground(String... params) {
		CommonUtilities.LOGD(TAG,"doInBackground");

		// ネット接続確認
		if(!isConnected()){
			native_callback_error(m_nativeHandle, kURLRequestResult_ConnectionError);
			return null;
		}

		byte[] result = null;
		DefaultHttpClient client = null;
		try{
			client = new DefaultHttpClient();
			// Sets only the connect timeout (5000 ms), so a stalled read is not bounded here.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			HttpGet methodGet = new HttpGet(params[0]);
			
			// gzip圧縮を要求するヘッダ
			methodGet.addHeader("Accept-Encoding", "gzip");
			HttpResponse response = client.execute(methodGet);
			int statusCode = response.getStatusLine().getStatusCode();
            
			CommonUtilities.LOGD(TAG,"HttpStatusCode = "+statusCode);

			if(statusCode == HttpStatus.SC_OK){
				HttpEntity entity = response.getEntity();
			    // getContentLength is negative when the length is unknown (for example, chunked
			    // transfer), and that value is passed to native code as is.
			    int contentLength = (int)entity.getContentLength();

				CommonUtilities.LOGD(TAG, "コンテンツサイズ:"+contentLength+"byte");
				// Sent before any body bytes, so native code can size its buffer before
				// receiveData arrives.
				native_callback_receiveResponse(m_nativeHandle, statusCode, contentLength);
		
				final byte[] byteBuffer = new byte[BUFFER_SIZE];
				BufferedInputStream bis = null;
				ByteArrayOutputStream bos = null;
				try{
					CommonUtilities.LOGD(TAG, "ストリーム作成"+byteBuffer);
					// Gunzipping here means native code receives, and is told the counts of,
					// decompressed bytes rather than bytes on the wire.
					if (isGZipResponse(response)) {
						bis = new BufferedInputStream(new GZIPInputStream(entity.getContent()));
					} else
						bis = new BufferedInputStream(entity.getContent());
					bos = new ByteArrayOutputStream();
			
					// 全て読み込んでByteArrayOutputStreamに収める
					for (int readBytes; (readBytes = bis.read(byteBuffer)) != -1;) {
						// プログレス通知
						native_callback_receiveData(m_nativeHandle, readBytes);
			
						bos.write(byteBuffer, 0, readBytes);
					}
					// result is set only after the whole stream has been read, so a failure
					// partway leaves it null even though receiveData calls have already happened.
					result = bos.toByteArray();
				}catch(Exception e){
					e.printStackTrace();
					native_callback_error(m_nativeHandle, kURLRequestResult_RequestError);
				}finally{
					// An IOException from close escapes this finally and reaches the outer catch,
					// which reports RequestError.
					if(bis != null)
						bis.close();
					
					if(bos != null)
						bos.close();
				}
			}else{
				// Any non-200 status, such as 404, reports length 0 and no error code, so native
				// code must use statusCode and the null result from finish to detect the failure.
				native_callback_receiveResponse(m_nativeHandle, statusCode, 0);
			}
		}catch(Exception e){
			e.printStackTrace();
			native_callback_error(m_nativeHandle, kURLRequestResult_RequestError);
		}finally{
			// Every path shuts the client down, so no connection outlives this task.
			if(client != null)
				client.getConnectionManager().shutdown();
		}
		
		// null on every failure path and for non-200 responses.
		return result;
	}

	// バックグラウンド処理中の更新処理
	@Override
	protected void onProgressUpdate(Integer... message) {
	}
	
	// バックグラウンド処理完了後
	@Override
	protected void onPostExecute(byte[] result) {
		CommonUtilities.LOGD(TAG, "onPostExecute");
		// Runs on the UI thread only if the task was not cancelled; a cancelled task calls
		// onCancelled instead, so native code gets no finish callback.
		native_callback_finish(m_nativeHandle,result);
	}

	// キャンセルされたとき
	@Override
	protected void onCancelled() {
		CommonUtilities.LOGD(TAG, "onCancelled");
	}
    
	private native void native_callback_receiveResponse(int nativeHandle,
			int statusCode,int fileLength);

	private native void native_callback_receiveData(int nativeHandle,int length);
	
	private native void native_callback_finish(int nativeHandle,byte[] result);
	
	private native void native_callback_error(int nativeHandle,int nCode);
}
