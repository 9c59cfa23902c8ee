/*
 * Stand-in for the search box SDK's AlphaVideo, a view that renders a video with an alpha channel.
 * The renderer can't be had, so this is a plain View that draws nothing: play() opens the asset
 * named by setSourceAssets, and an asset it can't open reaches the error listener.
 */
package com.baidu.searchbox.afx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class AlphaVideo extends View {

    /** Why a video could not be played. */
    public static class ErrorInfo {
        public final String message;

        public ErrorInfo(String message) {
            this.message = message;
        }
    }

    public interface OnVideoErrorListener {
        boolean onError(ErrorInfo errorInfo);
    }

    private String assetPath;
    private OnVideoErrorListener errorListener;

    public AlphaVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSourceAssets(String path) {
        assetPath = path;
    }

    public void setOnVideoErrorListener(OnVideoErrorListener listener) {
        errorListener = listener;
    }

    public void play() {
        try (InputStream in = getContext().getAssets().open(assetPath)) {
            in.read();
        } catch (IOException e) {
            if (errorListener != null) {
                errorListener.onError(new ErrorInfo(assetPath + ": " + e.getMessage()));
            }
        }
    }
}
