/*
 * Sends form fields and files to a server as one multipart/form-data POST on the AsyncTask thread
 * pool, reports write progress, and maps the JSON reply to a numeric code. A caller's
 * OnUploadProcessListener gets onPrepareUpload once per file before the request and
 * onProcessUpload as each chunk is written. It then gets onFinishUpload with the code, the reply
 * body, and the caller's currentIndex and length handed back unchanged. Listener calls arrive
 * through AsyncTask's main-thread callbacks. One shared instance from getInstance runs each upload
 * as its own task, and all requests reuse the same BOUNDARY.
 */
package com.bridera.jingluoys.cloud;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bridera.jingluoys.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 文件上传工具类
 * 实现异步操作
 */
public class CloudUploadUtils {

    /**
     * Generated once when the class loads, so every request in the process uses the same value; it
     * separates the parts in the body and is named in the Content-Type header.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
    private static final String PREFIX = "--";
    private static final String LINE_END = "\r\n";
    private static final String CONTENT_TYPE = "multipart/form-data"; // 内容类型
    private static final String CHARSET = "utf-8"; //设置编码

    private static CloudUploadUtils uploadUtils;

    /**
     * Both values are in milliseconds: 20 s to connect and 20 s of waiting while reading the
     * reply.
     */
    private int readTimeOut = 20 * 1000; // 读取超时
    private int connectTimeout = 20 * 1000; // 超时时间

    /**
     * 请求返回状态吗
     */
    public static final int RESPONSE_SUCCESS = 1001;//服务器返回成功
    public static final int RESPONSE_FAIL = 1002;//失败
    public static final int RESPONSE_INEXIST = 1003;//服务器返回不存在
    public static final int RESPONSE_EXIST = 1004;//服务器返回已存在
    public static final int RESPONSE_ERROR = 1005;//服务器返回异常---失败

    /**
     * Values of the reply's message field that map to 1001, 1003 and 1004. FAIL is not matched
     * below, so "failed" falls under RESPONSE_ERROR.
     */
    public static final String SUCCESS = "success";
    public static final String FAIL = "failed";
    public static final String INEXIST = "no";
    public static final String EXIST = "exist";

    /**
     * 上传回调接口
     */
    public interface OnUploadProcessListener {
        /**
         * 上传响应
         *
         * @param responseCode
         * @param message
         */
        void onFinishUpload(int currentIndex, int length, int responseCode, String message, File parentFile);

        /**
         * 准备上传
         *
         * @param size
         */
        void onPrepareUpload(long size);

        /**
         * 上传进度响应
         *
         * @param percent
         */
        void onProcessUpload(int percent);
    }

    /**
     * 获取UploadUtils 的单例
     *
     * @return UploadUtils
     */
    public static CloudUploadUtils getInstance() {
        // Created lazily on first call and kept for the life of the process.
        if (null == uploadUtils) {
            uploadUtils = new CloudUploadUtils();
        }
        return uploadUtils;
    }

    /**
     * 构造方法
     */
    private CloudUploadUtils() {
    }

    /**
     * Same as uploadFileData. currentIndex and length play no part in the request; they are only
     * handed back in onFinishUpload so a caller uploading in a loop knows which item finished.
     */
    public void uploadData(int currentIndex,int length,Map<String,File> fileMap,String fileFieldName,String requestURL,Map<String,String> paramMap,OnUploadProcessListener listener){
        uploadFileData(currentIndex,length,fileMap,fileFieldName,requestURL,paramMap,listener);
    }

    /**
     * 以multipart/form-data方式异步上传参数和文件
     *
     * @param requestURL
     * @param paramMap
     * @param listener
     */
    public void uploadFileData(final int currentIndex,final int length,final Map<String,File> fileMap,final String fileFieldName,final String requestURL, final Map<String, String> paramMap, final OnUploadProcessListener listener) {
        // Runs on THREAD_POOL_EXECUTOR, so several uploads can be in flight at once instead of
        // queuing one after another.
        new AsyncTask<Void, Integer, List<String>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A null fileMap skips this step. Each file's size is reported separately, so two
                // files of 10 and 20 bytes give two calls.
                if(fileMap!=null){
                    Set<String> keys = fileMap.keySet();
                    for (String key : keys) {
                        File file = fileMap.get(key);
                        if (listener != null) {
                            listener.onPrepareUpload(file.length());
                        }
                    }
                }

            }

            @Override
            protected List<String> doInBackground(Void... params) {
                HttpURLConnection connection = null;
                DataOutputStream outputStream = null;
                InputStream inputStream = null;
                String response = null;
                int responseCode = 0;
                try {
                    // 获取URL
                    URL url = new URL(requestURL);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(readTimeOut);
                    connection.setConnectTimeout(connectTimeout);
                    connection.setDoInput(true);  // 允许输入流
                    connection.setDoOutput(true); // 允许输出流
                    connection.setUseCaches(false);  // 不允许使用缓存
                    connection.setRequestMethod("POST");  // 请求方式
                    connection.setRequestProperty("Charset", CHARSET);  // 设置编码
                    connection.setRequestProperty("connection", "keep-alive");
                    connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                    // The boundary named here must match the one written between the parts below.
                    connection.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

                    outputStream = new DataOutputStream(connection.getOutputStream());
                    // 发送请求参数
                    if (paramMap != null) {
                        // Each field is written as the boundary line, its Content-Disposition line
                        // with the key as name, an empty line, the value, and a CRLF, all before
                        // any file part.
                        StringBuffer buffer = new StringBuffer();
                        for (String k : paramMap.keySet()) {
                            String v = paramMap.get(k);
                            buffer.append(PREFIX).append(BOUNDARY).append(LINE_END);
                            buffer.append("Content-Disposition: form-data; name=\"").append(k).append("\"")
                                    .append(LINE_END);
                            buffer.append(LINE_END);
                            buffer.append(v);
                            buffer.append(LINE_END);
                        }
                        outputStream.write(buffer.toString().getBytes());
                        outputStream.flush();
                    }

                    if(fileMap!=null) {

                        Set<String> keySet = fileMap.keySet();
                        // Each file part takes its form name from fileFieldName, not from the map key.
                        for (String key : keySet) {
                            File file = fileMap.get(key);
                            // Every file part uses the same image/pjpeg type and carries its own
                            // file name.
                            String contentDisposition = "Content-Disposition:form-data; " +
                                    "name=\"" + fileFieldName + "\"; filename=\"" + file.getName() + "\"" + LINE_END;
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(PREFIX);
                            stringBuilder.append(BOUNDARY);
                            stringBuilder.append(LINE_END);
                            stringBuilder.append(contentDisposition);
                            stringBuilder.append("Content-Type:image/pjpeg");
                            stringBuilder.append(LINE_END);
                            stringBuilder.append(LINE_END);
                            outputStream.write(stringBuilder.toString().getBytes());

                            inputStream = new FileInputStream(file);
                            int progress = 0;
                            byte[] buffer = new byte[1024];
                            int size;
                            publishProgress(0);
                            while ((size = inputStream.read(buffer)) != -1) {
                                progress += size;
                                outputStream.write(buffer, 0, size);
                                // Progress is per file and counts only that file's bytes. A
                                // 2048-byte file reports 0, 50, then 100; an empty file reads -1
                                // at once and reports only 0.
                                Integer percent = (int) ((progress / (float) file.length()) * 100);
                                publishProgress(percent);
                            }
                            inputStream.close();
                            // This CRLF ends the file part before the next boundary or the closing
                            // one.
                            outputStream.write(LINE_END.getBytes());
                        }

                    }

                    // The closing boundary ends the body once, after all parts; with no params and
                    // no files it is the whole body.
                    outputStream.write((PREFIX + BOUNDARY + "--" + LINE_END).getBytes());
                    outputStream.flush();
                    // getResponseCode sends the body and waits for the status. For statuses of 400
                    // and above, getInputStream throws, and the catch turns that into
                    // RESPONSE_ERROR.
                    responseCode = connection.getResponseCode();
                    inputStream = connection.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1)
                        bytes.write(buffer, 0, read);
                    response = bytes.toString(CHARSET);
                    // Only HTTP 200 parses the body, and its message decides the code. Any other
                    // message, or a body without message, gives RESPONSE_ERROR.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        JSONObject object = new JSONObject(response);
                        String message = object.getString("message");
                        if (message.equals(SUCCESS)) {
                            responseCode = RESPONSE_SUCCESS;
                        } else if (message.equals(INEXIST)) {
                            responseCode = RESPONSE_INEXIST;
                        } else if (message.equals(EXIST)) {
                            responseCode = RESPONSE_EXIST;
                        } else {
                            responseCode = RESPONSE_ERROR;
                        }
                    } else {
                        responseCode = RESPONSE_ERROR;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    responseCode = RESPONSE_ERROR;
                    Utils.i("上传file异常"+e.toString());
                } finally {
                    // Closes what is still open, also after an exception: file or reply stream, body, connection.
                    try {
                        if (inputStream != null) inputStream.close();
                        if (outputStream != null) outputStream.close();
                    } catch (IOException e) {
                    }
                    if (connection != null) connection.disconnect();
                }
                // The result slots hold the code as text, the reply body or null, and an empty
                // third slot, so onFinishUpload always receives a null file.
                List<String> result = new ArrayList<>();
                result.add("" + responseCode);
                result.add(response);
                result.add("");
                return result;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // Each published percent reaches the listener on the main thread, starting with 0
                // for every file.
                if (listener != null)
                    listener.onProcessUpload(values[0]);
            }

            @Override
            protected void onPostExecute(List<String> result) {
                super.onPostExecute(result);
                if (listener != null) {
                    String filePath = result.get(2);
                    // parseInt cannot fail here because slot 0 always holds an int written as
                    // text.
                    listener.onFinishUpload(currentIndex,length,Integer.parseInt(result.get(0)), result.get(1), TextUtils.isEmpty(filePath)?null:new File(filePath));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
