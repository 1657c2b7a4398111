/*
 * Runs one HTTP GET or POST on a background thread and reports its progress and outcome to native
 * code, which is identified by an int handle. doInBackground checks connectivity and builds the
 * request from params[0] (the URI) and params[1] (the parameter string). On status 200 it streams
 * the body, gunzipping it when Content-Encoding says gzip, and queues a copy of each chunk before
 * publishing its size. onProgressUpdate runs on the UI thread, takes the chunks off the queue in
 * the same order and passes them on. onPostExecute then reports either the whole body or the code
 * left in m_error. A native callback is made only while the handle is nonzero.
 */
package com.milevo.sk10375;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

class HttpTask extends AsyncTask<String, Integer, byte[]> {

    private static final String TAG = "AccessServerAndroid";
    private static final int BUFFER_SIZE = 1024;
    
    /**
     * Codes handed to native_callback_accessFailed. doInBackground sets NONE,
     * NOT_CONNECTED_INTERNET, TIMED_OUT, BAD_URL, SERVER or UNKOWN, and onCancelled uses
     * CANCELLED.
     */
    public final int NETWORK_ERROR_NONE                                  = 0;
    public final int NETWORK_ERROR_UNKOWN                                = 1;
    public final int NETWORK_ERROR_CANCELLED                             = 2;
    public final int NETWORK_ERROR_BAD_URL                               = 3;
    public final int NETWORK_ERROR_TIMED_OUT                             = 4;
    public final int NETWORK_ERROR_UNSUPPORTED_URL                       = 5;
    public final int NETWORK_ERROR_CANNOT_FIND_HOST                      = 6;
    public final int NETWORK_ERROR_CANNOT_CONNETCT_TO_HOST               = 7;
    public final int NETWORK_ERROR_CONNECTION_LOST                       = 8;
    public final int NETWORK_ERROR_DNS_LOCKUP_FAILD                      = 9;
    public final int NETWORK_ERROR_HTTP_TO_MANY_REDIRECTS                = 10;
    public final int NETWORK_ERROR_RESOURCE_UNAVAILABLE                  = 11;
    public final int NETWORK_ERROR_NOT_CONNECTED_INTERNET                = 12;
    public final int NETWORK_ERROR_REDIRECT_TO_NON_EXISTENT_LOCATION     = 13;
    public final int NETWORK_ERROR_SERVER_RESPONSE                       = 14;
    public final int NETWORK_ERROR_SERVER                                = 15;

    private boolean m_isPost = false;
    /**
     * Volatile because setNativeInstance may rewrite it from another thread while the worker
     * thread reads it. Zero means there is no native receiver, so every callback is skipped.
     */
    private volatile int m_nativeHandle = 0;
    private byte[] m_buf;
    // A copy of each chunk, taken in order by onProgressUpdate on the UI thread
    private final Queue<byte[]> m_chunks = new ConcurrentLinkedQueue<byte[]>();
    private Context m_context = null;
    private String m_machine = null;
    /**
     * Written on the worker thread and read in onPostExecute. AsyncTask runs onPostExecute only
     * after doInBackground has returned, so the reader sees the final value.
     */
    private int m_error = 0;

    public HttpTask(Context context, String machine, int handle, boolean isPost) {
        m_context = context;
        m_machine = machine;
        m_nativeHandle = handle;
        m_isPost = isPost;
        CommonUtilities.LOGD(TAG, "AccessServerAndroid handle=" + handle + " isPost=" + isPost);
    }

    /**
     * Needs a non-null context. It returns false when there is no active network at all, and
     * otherwise reports whether that network is connected.
     */
    boolean isConnected(){
        ConnectivityManager conMan = (ConnectivityManager) m_context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        if(null == netInfo){
            return false;
        }
        return netInfo.isConnected();
    }

    /**
     * Needs a response entity. The match is a case-sensitive substring test, so any
     * Content-Encoding value containing "gzip" counts, and a missing header counts as not
     * compressed.
     */
    private boolean isGZipResponse(final HttpResponse responce){
		boolean isGZip = false;

		Header header = responce.getEntity().getContentEncoding();
		if (header == null) {
	    	CommonUtilities.LOGD(TAG, "GZIP:false(header==null)");
		} else {
			String value = header.getValue();
        	CommonUtilities.LOGD(TAG, "GZIP:" + value.contains("gzip"));
			isGZip = !TextUtils.isEmpty(value) && value.contains("gzip");
		}
		return isGZip;
	}
    
    @Override
    protected void onPreExecute() {
        CommonUtilities.LOGD(TAG, "onPreExecute");
    }

    /**
     * The POST body is param encoded as UTF-8 bytes, sent unchanged as a form body. The User-Agent
     * is the device name, not m_machine.
     */
    HttpPost getHttpPost(String uri, String param) throws UnsupportedEncodingException{
    	CommonUtilities.LOGD(TAG, "getHttpPost : uri = " + uri + " param = " + param);
        HttpPost postMethod = new HttpPost(uri);

        postMethod.addHeader("Content-Type", "application/x-www-form-urlencoded");
        String userAgent = Build.DEVICE;
        // Device names longer than 50 characters are cut to their first 49; a name of exactly 50
        // characters is kept whole.
        if (userAgent.length() > 50)
        {
           userAgent = userAgent.substring(0, 49);
        }
        postMethod.addHeader("User-Agent", userAgent);
        postMethod.addHeader("Accept-Encoding", "gzip");
        postMethod.setEntity(new ByteArrayEntity(param.getBytes("UTF-8")));

        return postMethod;
    }

    /**
     * param is appended after "?" as given, with no encoding. An empty param leaves the URI ending
     * in "?". Unlike POST, the User-Agent is m_machine.
     */
    HttpGet getHttpGet(String uri, String param){
        CommonUtilities.LOGD(TAG, "getHttpGet : uri = " + uri + "?" + param);
        HttpGet getMethod = new HttpGet(uri + "?" + param);

        getMethod.addHeader("Content-Type", "application/x-www-form-urlencoded");
        getMethod.addHeader("User-Agent", m_machine);
        getMethod.addHeader("Accept-Encoding", "gzip");

        return getMethod;
    }

    @Override
    protected byte[] doInBackground(String... params) {
        byte[] respBody = null;
        DefaultHttpClient client = null;

        CommonUtilities.LOGD(TAG, "doInBackground");
        m_error = NETWORK_ERROR_NONE;

        // When offline it returns before the try block, so no client is created and the finally
        // block is not reached.
        if(!isConnected()){
        	m_error = NETWORK_ERROR_NOT_CONNECTED_INTERNET;
        	return respBody;
        }
        
        try {
            client = new DefaultHttpClient();
            // Only the connect timeout is set, at 5000 ms. A timeout shows up as an exception and
            // ends as UNKOWN, not TIMED_OUT.
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);

            HttpResponse httpResponse = null;
            // params must hold at least two elements. With fewer, the index error is caught below
            // and reported as UNKOWN.
            if (m_isPost) {
                httpResponse = client.execute(getHttpPost(params[0], params[1]));
            }
            else {
                httpResponse = client.execute(getHttpGet(params[0], params[1]));
            }
            int responceCode = httpResponse.getStatusLine().getStatusCode();
            CommonUtilities.LOGD(TAG, "HttpStatusCode = " + responceCode);

            if (responceCode == HttpStatus.SC_OK) {

            	HttpEntity entity = httpResponse.getEntity();
            	// getContentLength gives -1 when the length is unknown. For a gzip response it is
            	// the compressed size, so it can differ from the bytes actually delivered.
            	int respBodySize = (int)entity.getContentLength();

            	CommonUtilities.LOGD(TAG, "コンテンツサイズ(byte):" + respBodySize);
            	
            	// accessStart is sent before the first chunk, so the native side learns the status
            	// and size first.
            	if (0 != m_nativeHandle) {
            		native_callback_accessStart(m_nativeHandle, responceCode, respBodySize);
            	}

            	InputStream is = null;
            	if(isGZipResponse(httpResponse)){
            		is = new GZIPInputStream(entity.getContent());
            	}else{
            		is = entity.getContent();
            	}
                // onProgressUpdate runs later on the UI thread, after the next read may have
                // overwritten m_buf, so each chunk goes to it as a copy.
                m_buf = new byte[BUFFER_SIZE];
            	BufferedInputStream bis = new BufferedInputStream(is, BUFFER_SIZE);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int readSize = 0;
                // Each read takes up to 1024 bytes. The same bytes are also gathered in baos,
                // which makes up the whole body for accessFinished.
                while (true) {
                    readSize = bis.read(m_buf);
                    if (-1 == readSize) {
                        break;
                    }
                    baos.write(m_buf, 0, readSize);
                    // The copy is always BUFFER_SIZE long, and only its first readSize bytes come
                    // from this read. readSize goes along as the progress value, so the native
                    // side knows how many bytes count.
                    m_chunks.add(Arrays.copyOf(m_buf, BUFFER_SIZE));
                    publishProgress(readSize);
                }
                bis.close();
                baos.close();
                respBody = baos.toByteArray();
            }
            else {
            	CommonUtilities.LOGE(TAG, "request was failure : " + responceCode);
            	// A status of 408 or 504 maps to TIMED_OUT and 404 maps to BAD_URL. Any other
            	// non-200 status, 204 included, maps to SERVER; for example, 500 gives code 15.
            	switch (responceCode) {
        		case HttpStatus.SC_REQUEST_TIMEOUT:
            	case HttpStatus.SC_GATEWAY_TIMEOUT:
            		m_error = NETWORK_ERROR_TIMED_OUT;
            		break;
        		case HttpStatus.SC_NOT_FOUND:
            		m_error = NETWORK_ERROR_BAD_URL;
            		break;
        		default:
        			m_error = NETWORK_ERROR_SERVER;
        			break;
            	}
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            m_error = NETWORK_ERROR_UNKOWN;
        }
        finally {
            // Runs on every path once the client exists and releases its connections.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return respBody;
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Each publishProgress call is preceded by exactly one queued chunk, and both keep FIFO
        // order, so poll returns the chunk that matches this size. The poll runs even when the
        // handle is zero, which keeps later updates paired correctly.
        byte[] chunk = m_chunks.poll();
        if (0 != m_nativeHandle) {
            native_callback_accessing(m_nativeHandle, chunk, progress[0]);
        }
    }

    @Override
    protected void onPostExecute(byte[] responce) {
        CommonUtilities.LOGD(TAG, "onPostExecute");
    	// A null body with no recorded error is turned into UNKOWN, so the native side always gets
    	// a nonzero failure code.
    	if (NETWORK_ERROR_NONE != m_error || null == responce) {
    		CommonUtilities.LOGE(TAG, "通信エラーが発生しました");
    		if (NETWORK_ERROR_NONE == m_error) {
        		CommonUtilities.LOGE(TAG, "エラーが無いのにデータがnull・・・？");
    			m_error = NETWORK_ERROR_UNKOWN;
    		}
    		if (0 != m_nativeHandle) {
    			native_callback_accessFailed(m_nativeHandle, m_error);
    		}
    	} else {
    		if (0 != m_nativeHandle) {
    			// On success the whole gathered body and its length go to native code in a single
    			// call.
    			native_callback_accessFinished(m_nativeHandle, responce, responce.length);
    		}
    	}
    }
    
    @Override
    protected void onCancelled() {
        CommonUtilities.LOGD(TAG, "onCancelled");
    	if (0 != m_nativeHandle) {
    		native_callback_accessFailed(m_nativeHandle, NETWORK_ERROR_CANCELLED);
    	}
    }
    
    /**
     * Setting it to 0 silences every callback made after this point. Callbacks already running are
     * not affected.
     */
    public void setNativeInstance(int handle){
        CommonUtilities.LOGD(TAG, "setNativeInstance:" + Integer.toString(handle));
    	m_nativeHandle = handle;
    }
    
    /**
     * Implemented in native code. The first argument is always the handle the task holds at the
     * moment of the call.
     */
    private native void native_callback_accessStart(int nativeHandle, int responseCode, int responseBodySize);
    private native void native_callback_accessing(int nativeHandle, byte[] respBody, int readSize);
    private native void native_callback_accessFinished(int nativeHandle, byte[] responseBody, int responseBodySize);
    private native void native_callback_accessFailed(int nativeHandle, int error);
}
