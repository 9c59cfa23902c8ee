/*
 * Shares a web page link to WeChat through its open SDK, optionally with a thumbnail. share checks
 * that the app is installed, registers the app id, and builds a WXMediaMessage from a ShareEntity.
 * It then either sends at once or first loads an image with Glide. In that case the image goes
 * through drawableToBitmap, is scaled to a THUMB_SIZE square and is encoded by bmpToByteArray
 * before sendShareReq posts it. The request is sent only from onResourceReady on that path, so a
 * failed image load ends without sending anything.
 */
package com.baidu.adt.hmi.taxihailingandroid.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.baidu.adt.hmi.taxihailingandroid.constant.MainConstant;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class ShareUtils {
    /**
     * Side length in pixels of the square thumbnail. Images are stretched to 150x150 whatever
     * their aspect ratio.
     */
    public static final int THUMB_SIZE = 150;

    /**
     * Selects the target scene in sendShareReq: WeChat means a chat session, and any other value,
     * null included, means the timeline.
     */
    public enum ShareType{
        WeChat,
        WeChatCircle
    }

    /**
     * Encodes as PNG. Recycling happens only after compress has written every byte to the stream,
     * so the caller must not touch bmp afterwards when needRecycle is true.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Makes a request id from the type prefix plus the current millisecond count, such as
     * "webpage" followed by the digits. A null type yields the digits alone.
     */
    public static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Renders the drawable at its intrinsic size. A drawable with no intrinsic size reports -1,
     * and createBitmap rejects non-positive sizes. Non-opaque drawables get ARGB_8888 so their
     * alpha survives, while opaque ones use the smaller RGB_565.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, height);
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * The message must already carry its thumbData, if any, because it is sent as is. The
     * transaction id is prefixed "webpage" to match the WXWebpageObject payload.
     */
    public static void sendShareReq(IWXAPI api, WXMediaMessage msg, ShareEntity shareEntity, Context context) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = shareEntity.type == ShareType.WeChat ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        api.sendReq(req);
    }

    /**
     * The Glide builders are not kept; each load reports back only through its listener.
     */
    @SuppressLint("CheckResult")
    public static void share(Context context, ShareEntity shareEntity) {
        // Passing false skips the SDK's signature check when the API object is created.
        IWXAPI api = WXAPIFactory.createWXAPI(context, MainConstant.APP_ID, false);
        if (!api.isWXAppInstalled()) {
            Util.showToast("您还没有安装微信");
            return;
        }
        // Registration has to come before sendReq so the SDK links the request to this app id.
        api.registerApp(MainConstant.APP_ID);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareEntity.webUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareEntity.title;
        msg.description = shareEntity.content;

        // A positive resource id takes precedence over imgSrc. The imgSrc constructor leaves
        // imgRes at 0, which falls through to the URL branch.
        if(shareEntity.imgRes > 0){
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(Integer.valueOf(shareEntity.imgRes))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The full-size bitmap is recycled once the scaled copy exists. The thumbnail
                    // itself is recycled inside bmpToByteArray after encoding.
                    Bitmap bitmap = drawableToBitmap(resource);
                    Bitmap thumb = Bitmap.createScaledBitmap(bitmap, ShareUtils.THUMB_SIZE, ShareUtils.THUMB_SIZE, true);
                    bitmap.recycle();
                    msg.thumbData = bmpToByteArray(thumb, true);

                    sendShareReq(api, msg, shareEntity, context);
                    return false;
                }
            });
            // preload starts the load without a view. The listener above is what drives the actual
            // send.
            requestBuilder.preload();
        } else if (!TextUtils.isEmpty(shareEntity.imgSrc)) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(shareEntity.imgSrc)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Same thumbnail pipeline as the resource branch, fed from the imgSrc string
                    // instead.
                    Bitmap bitmap = drawableToBitmap(resource);
                    Bitmap thumb = Bitmap.createScaledBitmap(bitmap, ShareUtils.THUMB_SIZE, ShareUtils.THUMB_SIZE, true);
                    bitmap.recycle();
                    msg.thumbData = bmpToByteArray(thumb, true);

                    sendShareReq(api, msg, shareEntity, context);
                    return false;
                }
            });
            requestBuilder.preload();
        } else {
            // With no image source the share goes out at once, without thumbData.
            sendShareReq(api, msg, shareEntity, context);
        }
    }

    /**
     * Holds what one share needs. The two constructors differ only in the image source, so exactly
     * one of imgSrc or imgRes is set and the other stays null or 0.
     */
    public static class  ShareEntity{
        public String title;
        public String content;
        public String webUrl;
        public String imgSrc;
        public int imgRes;
        public ShareType type;

        public ShareEntity(String title, String content, String url, String imgSrc, ShareType type){
            this.title = title;
            this.content = content;
            this.webUrl = url;
            this.imgSrc = imgSrc;
            this.type = type;
        }

        public  ShareEntity(String title, String content, String url, int imgRes, ShareType type){
            this.title = title;
            this.content = content;
            this.webUrl = url;
            this.imgRes = imgRes;
            this.type = type;
        }
    }
}
