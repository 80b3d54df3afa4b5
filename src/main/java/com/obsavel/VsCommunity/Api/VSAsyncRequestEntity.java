/*
 * Runs one community request off the UI thread with AsyncTask. doInBackground takes the first
 * VsCommunityRequestParam. When its method code is 0, it encrypts the parameter string with
 * DesCrypto under a key from KeyHelper. It then POSTs the bytes to the URL that VSCommunityConfig
 * maps from the action id. The response body, the error body or a fixed error text is returned and
 * handed to the ResponseListener on the UI thread. An optional VSCommunityUI is notified before
 * the task starts and on each progress update.
 */
package com.obsavel.VsCommunity.Api;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import app.security.crypto.des.KeyHelper;
import app.security.crypto.des.DesCrypto;

import com.obsavel.videoeditor.tool.LogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The request param is the input, progress is an Integer forwarded to VSCommunityUI, and the
 * result is the raw response text.
 */
public class VSAsyncRequestEntity extends AsyncTask<VsCommunityRequestParam, Integer, String> {

    /**
     * Receives the response string; when null, onPostExecute only logs and the result is dropped.
     */
    private ResponseListener _responseListener;

    private static final String TAG = "VideoShowAsyncRequestEntity";

    /**
     * Optional; when null, no pre-execute or progress callbacks happen.
     */
    private VSCommunityUI _VideoShowUpdateUI;

    public VSCommunityUI get_VideoShowUpdateUI() {
        return _VideoShowUpdateUI;
    }

    public void set_VideoShowUpdateUI(VSCommunityUI _VideoShowUpdateUI) {
        this._VideoShowUpdateUI = _VideoShowUpdateUI;
    }

    public VSAsyncRequestEntity(ResponseListener responseListener) {
        this._responseListener = responseListener;
    }


    public VSAsyncRequestEntity(VSCommunityUI updateUI, ResponseListener responseListener) {
        this._VideoShowUpdateUI = updateUI;
        this._responseListener = responseListener;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
    }

    /**
     * AsyncTask runs this on the UI thread after doInBackground, passing its return value
     * unchanged.
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (_responseListener == null) {
            LogUtil.debug(TAG, "_ActionApiInterFace OnVideoShowInitUI error by not init");
            return;
        }
        _responseListener.ResponseCallBack(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (_VideoShowUpdateUI != null) {
            _VideoShowUpdateUI.OnVideoShowInitUI();
            LogUtil.debug(TAG, "VSCommunityUI OnVideoShowInitUI error by  callback");
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (_VideoShowUpdateUI == null) {
            LogUtil.debug(TAG, "VSCommunityUI _VideoShowUpdateUI  error by  not init");
            return;
        }
        _VideoShowUpdateUI.OnVideoShowUpdateUI(values[0]);

    }

    @Override
    protected String doInBackground(VsCommunityRequestParam... params) {
        // The listener receives this empty string for any method code other than 0.
        String result = "";
        // Only the first param is used; executing with no params would throw on this index.
        VsCommunityRequestParam param = params[0];
        // 0 means POST; other methods are not sent
        if (param.getHttpMothod() == 0) {
            result = doPost(param);
        }
        return result;
    }

    public static final String METHOD_POST = "POST";
    /**
     * Applied only as the connect timeout; no read timeout is set, so waiting for the response is
     * not bounded here.
     */
    public static final int TIME_OUT = 30000;  //超时时间
    public static final int HTTP_OK = 200;

    private String doPost(VsCommunityRequestParam param) {

        // The full URL comes from VSCommunityConfig using the request's action id.
        String strUrl = VSCommunityConfig.getserveurlByActionID(param.getActionID());
        LogUtil.debug(TAG, "post =====>" + strUrl);
        String resultStr = "";
        try {

            // The key is recomputed for every request from the same seed, count 3 and UTF-8
            // charset, so each request uses an identical key.
            String privateKey = KeyHelper.generateKey("YOUR_REQUEST_KEY_SEED", 3, "UTF-8");

            String paraJson = param.getDataToString();
            System.out.println("paraJson length["+paraJson.length()+"]");

            // Key and JSON are both turned into UTF-8 bytes before encryption, so the ciphertext
            // length, not the JSON length, later becomes Content-Length.
            byte[] threeDesValue = DesCrypto.encrypt(privateKey.getBytes("UTF-8"),paraJson.getBytes("UTF-8"));
            System.out.println("threeDesValue["+new String(threeDesValue,"utf-8")+"]");

            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoOutput(true);//允许输出
            conn.setDoInput(true);
            conn.setUseCaches(false);  //不允许使用缓存
            conn.setRequestMethod(METHOD_POST);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Length", String.valueOf(threeDesValue.length));
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // The body is written after connect and before getResponseCode, because
            // getResponseCode completes the request and reads the status line.
            conn.connect();
            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            outStream.write(threeDesValue);
            outStream.flush();
            outStream.close();
            // A non-200 reply still returns its body from the error stream, so the listener cannot
            // tell success from failure by the string alone. If getErrorStream returns null,
            // getResponse throws and the catch below supplies the fixed text.
            if (conn.getResponseCode() == HTTP_OK) {
                String response = getResponse(conn.getInputStream());
                resultStr =  response;

                System.out.println("连接成功，response["+response+"]");
            } else {
                String response = getResponse(conn.getErrorStream());
                resultStr =  response;
                System.out.println("连接失败，response["+response+"]");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure (bad URL, encryption error or I/O error) yields this fixed string rather
            // than null, so onPostExecute passes the listener a non-null value from doPost.
            resultStr = "Exception error post is my";
        }
        return resultStr;
    }

    /**
     * Buffers the whole stream in 1 KB chunks and decodes all bytes at once with the platform
     * default charset, so a multibyte character split across two chunks is still decoded
     * correctly.
     */
    private String getResponse(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            bout.write(buffer, 0, len);
        }
        byte[] data = bout.toByteArray();
        return new String(data);
    }

    
    private void doGet(VsCommunityRequestParam param) { 
		String strUrl = VSCommunityConfig.getserveurlByActionID(param.getActionID());
		LogUtil.debug(TAG, "get =====>" + strUrl);
		HttpGet httpget = new HttpGet(strUrl);
		HttpResponse httpResponse = null;
		HttpClient httpClient = new DefaultHttpClient();
        // 开始执行请求，doGet请求方式
        try {
			httpResponse = httpClient.execute(httpget);
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }		
		makeCallBack(httpResponse);
	}
    
	private void makeCallBack(HttpResponse httpResponse){
		// A null response, from a failed execute, is only logged and the listener is not called.
		if (httpResponse == null) {
            LogUtil.debug(TAG, "httpResponse is null");
        } else {
            String result = "";
            BufferedReader in = null;
            InputStream instream = null;
            HttpEntity entity = httpResponse.getEntity();
            try {
                instream = entity.getContent();
                in = new BufferedReader(new InputStreamReader(instream));
                String line = null;
                while ((line = in.readLine()) != null) {
                    // Lines are joined with no separator, so line breaks in the body do not appear
                    // in the result.
                    result += line;
                }
            } catch (Exception e) {
                // a failed read delivers no result
                return;
            } finally {
                closeInput(instream, in);
            }

            if (_responseListener == null) {
                LogUtil.debug(TAG, "_ActionApiInterFace OnVideoShowInitUI error by not init");
                return;
            }

            _responseListener.ResponseCallBack(result);
            LogUtil.debug(TAG, "result ============>" + result);

        }
	}
	
    /**
     * onPostExecute calls this once per finished task, on the UI thread.
     */
    public interface ResponseListener {

        /** 请求返回时回调方法
         * @param result 返回信息
         */
        void ResponseCallBack(String result);
    }

    /**
     * Each close is attempted separately, so a failure closing the stream does not skip closing
     * the reader.
     */
    private void closeInput(InputStream instream, BufferedReader in) {
        if (instream != null) {
            try {
                instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
