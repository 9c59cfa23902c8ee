/*
 * Hooks setWebViewClient calls so each WebView gets a CalledByWebview JavaScript interface named
 * "qapmjs", built from the current page title, and a DeviceInfo wrapped around the caller's
 * client. The typed overload always wraps; the Object overload does the same for WebView instances
 * but avoids wrapping a client that is already a DeviceInfo and falls back to the raw client if
 * wrapping throws. Any other object gets its own setWebViewClient invoked by reflection with the
 * unwrapped client, and failures there are only logged.
 */
package com.baidu.xray.agent.instrument;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.web.CalledByWebview;
import com.baidu.xray.agent.web.DeviceInfo;

import java.lang.reflect.Method;

/**
 * WebView instrumentation hooks.
 */

public class XrayWebViewInstrument {

	public static void setWebViewClient(WebView webView, WebViewClient client) {
        webView.addJavascriptInterface(new CalledByWebview(webView.getTitle()), "qapmjs");
		webView.setWebViewClient(new DeviceInfo(client));
	}

	/**
	 * A null obj fails the instanceof test and reaches the reflective branch, where the exception
	 * from getClass is caught and logged.
	 */
	public static void setWebViewClient(Object obj, final WebViewClient client) {
       if(obj !=null && obj instanceof WebView)
       {
           WebView webView = (WebView) obj;
           webView.addJavascriptInterface(new CalledByWebview(webView.getTitle()), "qapmjs");

           // Wrapping a client that is already a DeviceInfo would nest one wrapper inside another,
           // so such a client is set as is.
           if(!(client instanceof DeviceInfo)) {
               try {
                   ((WebView) obj).setWebViewClient(new DeviceInfo(client));
               } catch (Exception e) {
                   // If creating or setting the wrapper throws, the caller's client is still
                   // installed, just without the wrapper.
                   webView.setWebViewClient(client);
               }
           }else{
               webView.setWebViewClient(client);
           }

       }else{

           try {
               Class[] setWebViewClientParams =
                       new Class[] {WebViewClient.class};
               Method setWebViewClientMethod;
               try {
                   // getDeclaredMethod finds a method of any visibility declared on the runtime
                   // class itself; an inherited public one is found by getMethod instead.
                   setWebViewClientMethod = obj.getClass().getDeclaredMethod("setWebViewClient", setWebViewClientParams);
               } catch (NoSuchMethodException notDeclared) {
                   setWebViewClientMethod = obj.getClass().getMethod("setWebViewClient", setWebViewClientParams);
               }
               // Needed so a non-public declared method can be invoked.
               setWebViewClientMethod.setAccessible(true);
               setWebViewClientMethod.invoke(obj, new Object[] {client});

           } catch (Exception e) {
               // Every failure in this branch, including a missing method, is logged and
               // swallowed, so the caller's call goes on without error.
               Logger.error("XrayWebViewInstrument Error!", e);
           }
       }
	}

}
