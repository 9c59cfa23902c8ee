package com.baidu.adt.hmi.taxihailingandroid.usercentermodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.common.web.DuWebView;
import com.baidu.adt.hmi.taxihailingandroid.common.web.H5CommonParser;
import com.baidu.adt.hmi.taxihailingandroid.utils.ShareUtils;
import com.baidu.adt.hmi.taxihailingandroid.utils.Util;
import com.baidu.adt.hmi.taxihailingandroid.widget.BottomShareDialog;
import com.blankj.utilcode.util.BusRegistrar;
import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.ClipboardUtils;

/**
 * A web page under the title bar, given by title and url. Opened with share, the title bar's right
 * action and the page's own share events (H5CommonParser) open the share sheet.
 */
public class WebViewActivity extends BaseActivity implements BottomShareDialog.OnItemClickListener {

    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
    public static final String KEY_SHARE = "share";

    static {
        // What utilcode's bus plugin would write for the two @Bus methods below.
        String name = WebViewActivity.class.getName();
        // Arguments: tag, class, method name, parameter type, parameter name, thread. Empty type
        // and name mean onShare takes none. They must match the @Bus methods exactly; renaming or
        // changing a parameter breaks delivery.
        BusRegistrar.registerBus(H5CommonParser.TAG_SHARE, name, "onShare", "", "", "MAIN");
        BusRegistrar.registerBus(H5CommonParser.TAG_SHARE_URL, name, "onShareUrl", "java.lang.String", "url", "MAIN");
    }

    public DuWebView webView;
    public String title;
    /** The link that sharing sends: the page's, or the one the page asked to share. */
    public String shareUrl;
    public BottomShareDialog shareDialog;

    /**
     * A context that is not an activity (H5CommonParser passes the web view's) starts a new task.
     */
    public static void startNewActivity(Context context, String title, String url) {
        context.startActivity(intent(context, title, url));
    }

    public static void startNewActivityWithShare(Context context, String title, String url) {
        context.startActivity(intent(context, title, url).putExtra(KEY_SHARE, true));
    }

    private static Intent intent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        if (!(context instanceof Activity)) {
            // The platform requires NEW_TASK to start an activity from a context that is not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra(KEY_TITLE);
        // The page's url is both what loads and what sharing sends, until the page asks to share
        // another link.
        shareUrl = getIntent().getStringExtra(KEY_URL);
        setTitle(title);
        webView = findViewById(R.id.web_view);
        webView.loadUrl(shareUrl);
        // titleBar is set here since this screen keeps the default title bar. Without the share
        // extra the right action stays unset.
        if (getIntent().getBooleanExtra(KEY_SHARE, false)) {
            titleBar.setRightAction(v -> showShare());
        }
    }

    /**
     * Only the page in front takes the share events that its web page posts.
     */
    @Override
    public void onResume() {
        super.onResume();
        BusUtils.register(this);
    }

    @Override
    public void onPause() {
        // Paired with the register in onResume, so a screen in the background takes no share
        // events.
        BusUtils.unregister(this);
        super.onPause();
    }

    @BusUtils.Bus(tag = H5CommonParser.TAG_SHARE, threadMode = BusUtils.ThreadMode.MAIN)
    public void onShare() {
        showShare();
    }

    @BusUtils.Bus(tag = H5CommonParser.TAG_SHARE_URL, threadMode = BusUtils.ThreadMode.MAIN)
    public void onShareUrl(String url) {
        // The page's link replaces shareUrl for the rest of this screen's life; later shares and
        // copy link send it too.
        shareUrl = url;
        showShare();
    }

    private void showShare() {
        // Created once and reused for every share.
        if (shareDialog == null) {
            shareDialog = new BottomShareDialog(this, this);
        }
        shareDialog.show();
    }

    @Override
    public void onItemClick(int itemType) {
        // Closed first, so the sheet goes away whatever was chosen.
        shareDialog.dismiss();
        switch (itemType) {
            case BottomShareDialog.TYPE_WECHAT:
            case BottomShareDialog.TYPE_FRIEND_ZONE:
                // Title from the intent, description from the page's current title, link from
                // shareUrl; the chosen item picks chat or moments.
                ShareUtils.share(this, new ShareUtils.ShareEntity(title, webView.getTitle(), shareUrl,
                        R.drawable.icon_share, itemType == BottomShareDialog.TYPE_WECHAT
                        ? ShareUtils.ShareType.WeChat : ShareUtils.ShareType.WeChatCircle));
                break;
            case BottomShareDialog.TYPE_COPY_LINK:
                ClipboardUtils.copyText(shareUrl);
                Util.showToast(getString(R.string.link_copied));
                break;
            case BottomShareDialog.TYPE_REFRESH:
                // Reloads the page now shown, which can differ from shareUrl.
                webView.reload();
                break;
            default:
                break;
        }
    }
}
