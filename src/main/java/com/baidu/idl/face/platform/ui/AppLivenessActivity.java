/*
 * Runs a face liveness capture screen on top of the inherited liveness activity. It then uploads
 * the captured face as a PNG multipart form, with a JWT Authorization header, to a URL passed in
 * the launching intent. start launches it for a result, and onCreate hands permissions and SDK
 * setup to a manager whose onEnd callback starts init. After an OK completion, saveImage posts the
 * image, and the OkHttp callback routes the outcome through a main-thread handler to uploadSuccess
 * or uploadFail. Success sets isUploadSuccess, so the confirm button or back returns RESULT_OK;
 * failure and timeout dialogs either finish with RESULT_CANCELED or call resetStrategy for another
 * attempt.
 */
package com.baidu.idl.face.platform.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ILivenessStrategy;
import com.baidu.adt.hmi.taxihailingandroid.network.TLSSocketFactory;
import com.baidu.idl.face.platform.ui.widget.TimeoutDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AppLivenessActivity extends FaceLivenessActivity implements
        PermissionAndSDKInitManager.Listener {
    /**
     * Created in onCreate; it handles runtime permission requests and SDK setup, and reports back
     * to this activity through onEnd.
     */
    public PermissionAndSDKInitManager permissionAndSDKInitManager;
    /**
     * Intent extra keys written by start and read back in saveImage for the Authorization token
     * and the upload URL.
     */
    public static final String REQ_HEAD = "req_header";
    public static final String REQ_URL = "req_url";
    /**
     * Created in onCreate on the main thread, so runnables posted from OkHttp's background
     * callback threads touch views on the main thread.
     */
    public Handler handler;
    /**
     * Set only by uploadSuccess; onBackPressed reads it to decide whether the caller sees
     * RESULT_OK.
     */
    public boolean isUploadSuccess = false;

    /**
     * Returns null when the connectivity service is unavailable, which isConnected then treats as
     * offline.
     */
    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context
                .CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        } else {
            return connectivityManager.getActiveNetworkInfo();
        }
    }

    /**
     * The caller receives the outcome in onActivityResult under reqCode; authorization is the bare
     * token, which saveImage prefixes with "JWT ".
     */
    public static void start(Activity activity, PermissionAndSDKInitManager.InitType type,
                      int reqCode, String authorization, String updateUrl) {
        Intent intent = new Intent(activity, AppLivenessActivity.class);
        intent.putExtra("type", type);
        intent.putExtra(REQ_HEAD, authorization);
        intent.putExtra(REQ_URL, updateUrl);
        activity.startActivityForResult(intent, reqCode);
    }

    public boolean isConnected() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        // Without this the result stays at the platform default RESULT_CANCELED, so backing out
        // after a successful upload still reports success.
        if (isUploadSuccess) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_face_liveness_app);
        permissionAndSDKInitManager = new PermissionAndSDKInitManager(this, this);
        // The manager's work finishes asynchronously and arrives through onEnd, so liveness setup
        // does not start here.
        permissionAndSDKInitManager.actOnCreate();
        handler = new Handler();
    }

    @Override
    public void onEnd() {
        // Liveness initialisation is deferred until the manager has finished permissions and SDK
        // setup.
        init();
    }

    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message,
                                     HashMap<String, String> base64ImageMap) {
        super.onLivenessCompletion(status, message, base64ImageMap);
        // Only a finished OK run switches to the upload panel; the three timeout statuses get the
        // retry dialog, and other statuses change nothing here.
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            refreshUiStatusToUpload();
        } else if (status == FaceStatusEnum.Error_DetectTimeout
                || status == FaceStatusEnum.Error_LivenessTimeout
                || status == FaceStatusEnum.Error_Timeout) {
            showMessageDialog();
        }
    }

    @Override
    public void onRefreshTipsView(boolean isErrorMsg, String tips) {
        // Empty or null tips leave the previous text and background in place.
        if (TextUtils.isEmpty(tips)) {
            return;
        }

        mTipsTopView.setText(tips);
        if (isErrorMsg) {
            mTipsTopView.setBackgroundResource(R.drawable.bg_red_tip);
        } else {
            mTipsTopView.setBackgroundResource(R.drawable.bg_blue_tip);
        }
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Delegated so the manager can continue its permission flow with the user's answer.
        permissionAndSDKInitManager.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    /**
     * Gson fills these fields by name from the upload response JSON; onResponse decides success
     * from code alone.
     */
    public static class UploadResp {
        public String msg;
        public int code;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /**
     * 刷新上传成功结果ui
     */
    public void refreshSuccessUi() {
        findViewById(R.id.ll_upload_face).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_load_tip)).setText("人脸采集成功");
        ((ImageView) findViewById(R.id.tv_load_image))
                .setImageResource(R.drawable.img_face_success);
        findViewById(R.id.tv_confirm).setVisibility(View.VISIBLE);
        // Besides back after success, this button is the only way the screen returns RESULT_OK,
        // and it is made visible only here.
        findViewById(R.id.tv_confirm).setOnClickListener((v) -> {
            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    /**
     * Left empty so the inherited success view does nothing; the success state is shown by
     * refreshSuccessUi once the upload succeeds.
     */
    @Override
    public void onRefreshSuccessView(boolean isSuccess) {
    }

    /**
     * 刷新上传过程中ui
     */
    public void refreshUiStatusToUpload() {
        findViewById(R.id.ll_upload_face).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_load_tip)).setText("人脸采集中…");
        ((ImageView) findViewById(R.id.tv_load_image))
                .setImageResource(R.drawable.img_face_upload);
        // Hiding confirm while the upload runs stops the user from returning RESULT_OK before the
        // server answers; INVISIBLE keeps its layout space.
        findViewById(R.id.tv_confirm).setVisibility(View.INVISIBLE);
    }

    /**
     * 系统默认的证书校验
     */
    private static X509TrustManager defaultTrustManager()
            throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted certificate
        // authorities.
        factory.init((KeyStore) null);
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        // Reached only when the factory yields no X509 manager; saveImage catches this and reports
        // it as a failed upload.
        throw new NoSuchAlgorithmException("No X509TrustManager available");
    }

    /**
     * 上传照片
     *
     * @param base64ImageMap image base64
     */
    @Override
    public void saveImage(HashMap<String, String> base64ImageMap) {
        // Prefers "src_0"; otherwise key ends as the last key the loop visits, e.g. a map holding
        // only "x" gives "x", while an empty map keeps "src_0".
        String key = "src_0";
        if (base64ImageMap.get(key) == null) {
            for (Map.Entry<String, String> it : base64ImageMap.entrySet()) {
                key = it.getKey();
            }
        }
        final Bitmap bitmap = FaceLivenessActivity.base64ToBitmap(base64ImageMap.get(key));
        if (bitmap != null) {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The quality argument is ignored for PNG because it is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"),
                    bos.toByteArray());
            MultipartBody.Builder builder = new MultipartBody.Builder();
            String filename = "face.jpg";
            builder.addFormDataPart("file", filename, requestBody);
            builder.setType(MultipartBody.FORM);
            MultipartBody multipartBody = builder.build();

            try {
                // A new client is built for each upload; exceptions from the socket factory or
                // trust manager land in the catch below.
                OkHttpClient ok_http_client = new OkHttpClient.Builder()
                        .sslSocketFactory(new TLSSocketFactory(), defaultTrustManager()).build();

                Request requestPost = new Request.Builder().url(getIntent().getStringExtra(REQ_URL))
                        .post(multipartBody)
                        .header("Authorization", "JWT " + getIntent().getStringExtra(REQ_HEAD))
                        .build();
                // enqueue returns at once and the callbacks run on an OkHttp background thread, so
                // each UI step is posted through handler.
                ok_http_client.newCall(requestPost).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        try {
                            handler.post(() -> uploadFail());
                            // The stream is closed in both callbacks once the result has been
                            // posted.
                            bos.close();
                        } catch (IOException exception) {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        boolean isSuc = false;
                        // Only a successful HTTP status with a non-empty body parsed into
                        // UploadResp counts; a code of 0 or 101 is treated as success, and anything
                        // else, including an unreadable body, ends in uploadFail.
                        if (response != null && response.isSuccessful() && response.body() != null) {
                            String json = "";
                            try {
                                json = response.body().string();
                            } catch (Exception e) {
                            }
                            if (!TextUtils.isEmpty(json)) {
                                // If the body is not the expected JSON, the parse may throw here
                                // or return null; either is treated as a failure.
                                try {
                                    UploadResp resp = new Gson().fromJson(json,
                                            UploadResp.class);
                                    isSuc = resp != null
                                            && (resp.getCode() == 0 || resp.getCode() == 101);
                                } catch (Exception e) {
                                }
                            }
                        }
                        if (!isSuc) {
                            handler.post(() -> uploadFail());
                        } else {
                            handler.post(() -> uploadSuccess());
                        }
                        bos.close();
                    }
                });
            } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
                // These failures occur before any request is sent and are reported the same way as
                // a failed upload.
                e.printStackTrace();
                handler.post(() -> uploadFail());
            }
        } else {
            // An image that cannot be decoded also ends in uploadFail without any network call.
            handler.post(() -> uploadFail());
        }
    }

    /**
     * Hides the upload panel and drops the strategy; clearing mIsCompletion lets a later OK
     * completion pass the check in onLivenessCompletion again.
     */
    private void resetStrategy() {
        findViewById(R.id.ll_upload_face).setVisibility(View.GONE);
        if (mILivenessStrategy != null) {
            mILivenessStrategy.reset();
        }
        mIsCompletion = false;
        mILivenessStrategy = null;
    }

    private void uploadFail() {
        // With no network the single button only resets for a retry; otherwise the user chooses
        // between finishing with RESULT_CANCELED and retrying.
        if (!isConnected()) {
            new AlertDialog.Builder(this)
                    .setTitle("当前无网络")
                    .setMessage("请检测当前网络状态")
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                            resetStrategy();
                        }
                    }).setCancelable(false).create().show();
        } else {
            // Both dialogs are non-cancelable, so the user must pick a button and cannot leave the
            // screen stuck between states.
            AlertDialog.Builder ab = new AlertDialog.Builder(this)
                    .setTitle("人脸采集失败")
                    .setMessage("请尝试重新录入");
            ab.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }

            });
            ab.setNegativeButton("重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    resetStrategy();
                }

            }).setCancelable(false).create().show();
        }
    }

    private void uploadSuccess() {
        // Set before the UI changes so a back press from the success panel returns RESULT_OK.
        isUploadSuccess = true;
        refreshSuccessUi();
    }

    private void showMessageDialog() {
        // Offers the same two choices as a failed upload: the negative button finishes with
        // RESULT_CANCELED, the positive one resets for another capture.
        new TimeoutDialog.Builder(this)
                .setNegativeButtonClickListener((dialog, which) -> {
                    dialog.cancel();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                })
                .setPositiveButtonClickListener((dialog, which) -> {
                    dialog.cancel();
                    resetStrategy();
                }).create(false).show();
    }
}
