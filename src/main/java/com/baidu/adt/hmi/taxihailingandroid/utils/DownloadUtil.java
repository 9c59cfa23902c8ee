/*
 * Downloads a URL into a local file through one shared OkHttp client, resuming from a given byte
 * offset and appending to the file. download() sends a Range request asynchronously and reports
 * progress, success or failure through OnDownloadListener on OkHttp's callback thread. Failure
 * code 1 means a network or socket error, and 0 means an unsuccessful response or another I/O
 * error. The latest call is kept in downloadCall so that cancel() can abort it.
 */
package com.baidu.adt.hmi.taxihailingandroid.utils;

import android.util.Log;

import com.baidu.adt.hmi.taxihailingandroid.log.HLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class DownloadUtil {

    public static DownloadUtil downloadUtil;
    public final OkHttpClient okHttpClient;

    public static DownloadUtil get() {

        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public DownloadUtil() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        okHttpClient = new OkHttpClient.Builder()
                .build();
    }

    /**
     * @描述 @下载文件@
     */
    public void download(final String url, final String saveFile, final long finishQuantity, final long totalLength, final OnDownloadListener listener) {
        // Asks for the bytes from finishQuantity onward; a server that honours the range replies
        // 206 with only the rest of the file.
        Request request = new Request.Builder()
                .header("Range",
                        "bytes=" + finishQuantity + "-")
                .url(url).build();
        downloadCall = okHttpClient.newCall(request);
        downloadCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    HLog.i("http request:" + response.request().headers());
                    HLog.i("http request:" + response.headers());
                    is = response.body().byteStream();
                    if (!response.isSuccessful()) {
                        listener.onDownloadFailed(0);
                        return;
                    }
                    if (response.code() == 200 && finishQuantity > 0) {
                        // Server sent the whole file; drop the bytes already saved.
                        skip(is, finishQuantity);
                    }
                    File file = new File(saveFile);
                    // Opened in append mode, so the file must already hold exactly finishQuantity
                    // bytes for the result to be whole.
                    fos = new FileOutputStream(file, true);
                    long sum = finishQuantity;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Progress counts bytes already saved: with 500 done of 1000 and 250 more
                        // read, sum is 750 and progress is 75. totalLength must be positive for
                        // this figure to be meaningful.
                        int progress = (int) (sum * 1.0f / totalLength * 100);
                        Log.d("downloadtUtil", "download length:" + sum + ":" + progress);
                        listener.onDownloading(progress);
                    }
                    fos.flush();
                    listener.onDownloadSuccess();
                } catch (SocketException se) {
                    se.printStackTrace();
                    listener.onDownloadFailed(1);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onDownloadFailed(0);
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }

                }
            }
        });
    }


    /**
     * InputStream.skip may skip fewer bytes than asked, so the loop repeats on the remainder.
     * Skipping 5000 where the first call skips 2048 retries for 2952, and it stops when a call
     * skips all of that or returns 0.
     */
    private void skip(InputStream inputStream, long dataLength) throws IOException {
        long lastReadLength = 0;
        do {
            dataLength -= lastReadLength;
            lastReadLength = inputStream.skip(dataLength);
        }
        while (lastReadLength > 0 && lastReadLength != dataLength);
    }

    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess();

        /**
         * @param progress 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(int code);
    }

    public Call downloadCall;

    /**
     * Only the most recent download can be cancelled, because each download() call overwrites
     * downloadCall.
     */
    public void cancel() {
        if (downloadCall != null) {
            downloadCall.cancel();
        }

    }


}
