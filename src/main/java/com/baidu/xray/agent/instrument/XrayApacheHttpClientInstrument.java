/*
 * Times Apache HttpClient requests for monitoring. Each execute overload builds a TransactionState
 * stamped with the calling thread and start time. It resolves the request's host itself to measure
 * DNS time, tags the request with trace headers, and then hands it to the real client unchanged. A
 * successful call returns the client's result as is; on ClientProtocolException or IOException the
 * state is finished through httpClientError and stored once as an "er" event before the exception
 * is rethrown. DNS times also go into EventCache.dnsTimeMap keyed by host, which other code can
 * read. The lookup must come before the headers are set, because its duration is written into
 * them.
 */
package com.baidu.xray.agent.instrument;

import android.os.Looper;
import android.text.TextUtils;

import com.baidu.xray.agent.cache.ErrorCodeResolver;
import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.cache.TransactionState;
import com.baidu.xray.agent.util.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Has only static members and no fields, so each request's data lives in the TransactionState its
 * execute call creates and in EventCache.
 */
public class XrayApacheHttpClientInstrument
{
  // Resolves the request's host and returns the DNS lookup time in milliseconds, or 0.
  public static int dispatchHttpClientRequest(HttpRequest paramHttpRequest, TransactionState paramTransactionState)
  {
    // With a null host, new URL(uri) below needs an absolute URI on the request line; the execute
    // overloads taking an HttpUriRequest come this way.
    return dispatchHttpClientRequest(null, paramHttpRequest, paramTransactionState);
  }

  // Same as above, but a relative request URI is resolved against the given host when there is one.
  private static int dispatchHttpClientRequest(HttpHost paramHttpHost, HttpRequest paramHttpRequest, TransactionState paramTransactionState)
  {
    // On the main thread it returns 0 before parsing, so the state gets no URL, no lookup runs and
    // dnsTimeMap is untouched; the blocking InetAddress lookup is thus done only on other threads.
    if (Looper.getMainLooper() == Looper.myLooper())
    {
      return 0;
    }

    String uri = paramHttpRequest.getRequestLine().getUri();
    String host = null;
    try
    {
      // Without a host, a relative request URI such as "/path" throws MalformedURLException here.
      // The host then stays null, the URL is never set on the state and the method returns 0.
      URL localURL = paramHttpHost != null ? new URL(new URL(paramHttpHost.toURI()), uri) : new URL(uri);
      paramTransactionState.setUrl(localURL.toString());
      host = localURL.getHost();
    }
    catch (MalformedURLException localMalformedURLException)
    {
      Logger.error("dispatchHttpClientRequest MalformedURLException error!", localMalformedURLException);
    }
    catch (Exception localException)
    {
      Logger.error("dispatchHttpClientRequest error!", localException);
    }
    // An empty host covers both failed parsing and URLs with no host part, such as "file:/x"; no
    // lookup is tried then.
    if (TextUtils.isEmpty(host)) {
      return 0;
    }

    try
    {
      // The measured time is wall-clock milliseconds around resolving all addresses of the host,
      // so a repeat lookup answered from InetAddress's cache can come out as 0.
      long lookupStart = System.currentTimeMillis();
      InetAddress.getAllByName(host);
      int dnsTime = (int)(System.currentTimeMillis() - lookupStart);
      // The key is the bare host name, without scheme or port, so requests to different ports of
      // one host write the same entry.
      EventCache.dnsTimeMap.put(host, Integer.valueOf(dnsTime));
      return dnsTime;
    }
    catch (UnknownHostException localUnknownHostException)
    {
      // A failed lookup is only logged and gives 0; the request still goes on to the real client,
      // which resolves the host on its own.
      Logger.error("dispatchHttpClientRequest error ! getByName the hostName is " + host, localUnknownHostException);
    }
    catch (Exception localException)
    {
      Logger.error("dispatchHttpClientRequest getAllByName error!", localException);
    }
    return 0;
  }

  /**
   * All eight execute overloads take these steps and differ only in the HttpClient.execute
   * overload they call and whether a host reaches the DNS step. The client's own result is
   * returned, and on success the state is not passed to httpClientError or EventCache here.
   */
  public static <T> T execute(HttpClient paramHttpClient, HttpHost paramHttpHost, HttpRequest paramHttpRequest, ResponseHandler<? extends T> paramResponseHandler)
  {
    try
    {
      // startTime is read before the DNS step, so the header's start time and the state's
      // timestamp, from which httpClientError measures response time, both include the lookup.
      long startTime = System.currentTimeMillis();
      TransactionState localTransactionState = new TransactionState();
      localTransactionState.setThreadId(Thread.currentThread().getId());
      localTransactionState.setTimestamp(startTime);
      int dnsTime = dispatchHttpClientRequest(paramHttpHost, paramHttpRequest, localTransactionState);
      try
      {
        // The lookup must finish before this call, since its duration is written into the header.
        setHttpClientCrossProcessHeader(paramHttpRequest, startTime, dnsTime);
        return paramHttpClient.execute(paramHttpHost, paramHttpRequest, paramResponseHandler);
      }
      catch (ClientProtocolException localClientProtocolException)
      {
        // ClientProtocolException extends IOException, so its catch has to come first; Java
        // rejects a subclass catch placed after its superclass. Both handlers do the same work.
        Logger.error("ClientProtocolException error!", localClientProtocolException);
        httpClientError(localTransactionState, localClientProtocolException);
        // Rethrowing the same object keeps its type and stack trace; the outer catch then passes
        // it on through rethrow.
        throw localClientProtocolException;
      }
      catch (IOException localIOException)
      {
        Logger.error("IOException error!", localIOException);
        httpClientError(localTransactionState, localIOException);
        throw localIOException;
      }
    }
    catch (Throwable localThrowable)
    {
      // The method declares no checked exceptions, yet rethrow lets an IOException reach the
      // caller unchanged; the throw keyword is only for the compiler, since rethrow never returns.
      throw rethrow(localThrowable);
    }
  }

  /**
   * Same steps as the overload above, with the context also handed to the client.
   */
  public static <T> T execute(HttpClient paramHttpClient, HttpHost paramHttpHost, HttpRequest paramHttpRequest, ResponseHandler<? extends T> paramResponseHandler, HttpContext paramHttpContext) {
    try
    {
      long startTime = System.currentTimeMillis();
      TransactionState localTransactionState = new TransactionState();
      localTransactionState.setThreadId(Thread.currentThread().getId());
      localTransactionState.setTimestamp(startTime);
      int dnsTime = dispatchHttpClientRequest(paramHttpHost, paramHttpRequest, localTransactionState);
      try
      {
        setHttpClientCrossProcessHeader(paramHttpRequest, startTime, dnsTime);
        return paramHttpClient.execute(paramHttpHost, paramHttpRequest, paramResponseHandler, paramHttpContext);
      }
      catch (ClientProtocolException localClientProtocolException)
      {
        Logger.error("ClientProtocolException error!", localClientProtocolException);
        httpClientError(localTransactionState, localClientProtocolException);
        throw localClientProtocolException;
      }
      catch (IOException localIOException)
      {
        Logger.error("IOException error!", localIOException);
        httpClientError(localTransactionState, localIOException);
        throw localIOException;
      }
    }
    catch (Throwable localThrowable)
    {
      throw rethrow(localThrowable);
    }
  }

  /**
   * The request carries its own target here, so the DNS step gets no host and needs an absolute
   * URI on the request line.
   */
  public static <T> T execute(HttpClient paramHttpClient, HttpUriRequest paramHttpUriRequest, ResponseHandler<? extends T> paramResponseHandler)
  {
    try
    {
      long startTime = System.currentTimeMillis();
      TransactionState localTransactionState = new TransactionState();
      localTransactionState.setThreadId(Thread.currentThread().getId());
      localTransactionState.setTimestamp(startTime);
      int dnsTime = dispatchHttpClientRequest(paramHttpUriRequest, localTransactionState);
      try
      {
        setHttpClientCrossProcessHeader(paramHttpUriRequest, startTime, dnsTime);
        return paramHttpClient.execute(paramHttpUriRequest, paramResponseHandler);
      }
      catch (ClientProtocolException localClientProtocolException)
      {
        Logger.error("ClientProtocolException error!", localClientProtocolException);
        httpClientError(localTransactionState, localClientProtocolException);
        throw localClientProtocolException;
      }
      catch (IOException localIOException)
      {
        Logger.error("IOException error!", localIOException);
        httpClientError(localTransactionState, localIOException);
        throw localIOException;
      }
    }
    catch (Throwable localThrowable)
    {
      throw rethrow(localThrowable);
    }
  }

  public static <T> T execute(HttpClient paramHttpClient, HttpUriRequest paramHttpUriRequest, ResponseHandler<? extends T> paramResponseHandler, HttpContext paramHttpContext) {
    try
    {
      long startTime = System.currentTimeMillis();
      TransactionState localTransactionState = new TransactionState();
      localTransactionState.setThreadId(Thread.currentThread().getId());
      localTransactionState.setTimestamp(startTime);
      int dnsTime = dispatchHttpClientRequest(paramHttpUriRequest, localTransactionState);
      try
      {
        setHttpClientCrossProcessHeader(paramHttpUriRequest, startTime, dnsTime);
        return paramHttpClient.execute(paramHttpUriRequest, paramResponseHandler, paramHttpContext);
      }
      catch (ClientProtocolException localClientProtocolException)
      {
        Logger.error("ClientProtocolException error!", localClientProtocolException);
        httpClientError(localTransactionState, localClientProtocolException);
        throw localClientProtocolException;
      }
      catch (IOException localIOException)
      {
        Logger.error("IOException error!", localIOException);
        httpClientError(localTransactionState, localIOException);
        throw localIOException;
      }
    }
    catch (Throwable localThrowable)
    {
      throw rethrow(localThrowable);
    }
  }

  /**
   * Returns the client's HttpResponse instead of a handler's result; the steps are the same.
   */
  public static HttpResponse execute(HttpClient paramHttpClient, HttpHost paramHttpHost, HttpRequest paramHttpRequest)
  {
    try
    {
      long startTime = System.currentTimeMillis();
      TransactionState localTransactionState = new TransactionState();
      localTransactionState.setThreadId(Thread.currentThread().getId());
      localTransactionState.setTimestamp(startTime);
      int dnsTime = dispatchHttpClientRequest(paramHttpHost, paramHttpRequest, localTransactionState);
      try
      {
        setHttpClientCrossProcessHeader(paramHttpRequest, startTime, dnsTime);
        return paramHttpClient.execute(paramHttpHost, paramHttpRequest);
      }
      catch (ClientProtocolException localClientProtocolException)
      {
        Logger.error("ClientProtocolException error!", localClientProtocolException);
        httpClientError(localTransactionState, localClientProtocolException);
        throw localClientProtocolException;
      }
      catch (IOException localIOException)
      {
        Logger.error("IOException error!", localIOException);
        httpClientError(localTransactionState, localIOException);
        throw localIOException;
      }
    }
    catch (Throwable localThrowable)
    {
      throw rethrow(localThrowable);
    }
  }

  public static HttpResponse execute(HttpClient paramHttpClient, HttpHost paramHttpHost, HttpRequest paramHttpRequest, HttpContext paramHttpContext)
  {
    try
    {
      long startTime = System.currentTimeMillis();
      TransactionState localTransactionState = new TransactionState();
      localTransactionState.setThreadId(Thread.currentThread().getId());
      localTransactionState.setTimestamp(startTime);
      int dnsTime = dispatchHttpClientRequest(paramHttpHost, paramHttpRequest, localTransactionState);
      try
      {
        setHttpClientCrossProcessHeader(paramHttpRequest, startTime, dnsTime);
        return paramHttpClient.execute(paramHttpHost, paramHttpRequest, paramHttpContext);
      }
      catch (ClientProtocolException localClientProtocolException)
      {
        Logger.error("ClientProtocolException error!", localClientProtocolException);
        httpClientError(localTransactionState, localClientProtocolException);
        throw localClientProtocolException;
      }
      catch (IOException localIOException)
      {
        Logger.error("IOException error!", localIOException);
        httpClientError(localTransactionState, localIOException);
        throw localIOException;
      }
    }
    catch (Throwable localThrowable)
    {
      throw rethrow(localThrowable);
    }
  }

  public static HttpResponse execute(HttpClient paramHttpClient, HttpUriRequest paramHttpUriRequest)
  {
    try
    {
      long startTime = System.currentTimeMillis();
      TransactionState localTransactionState = new TransactionState();
      localTransactionState.setThreadId(Thread.currentThread().getId());
      localTransactionState.setTimestamp(startTime);
      int dnsTime = dispatchHttpClientRequest(paramHttpUriRequest, localTransactionState);
      try
      {
        setHttpClientCrossProcessHeader(paramHttpUriRequest, startTime, dnsTime);
        return paramHttpClient.execute(paramHttpUriRequest);
      }
      catch (ClientProtocolException localClientProtocolException)
      {
        Logger.error("ClientProtocolException error!", localClientProtocolException);
        httpClientError(localTransactionState, localClientProtocolException);
        throw localClientProtocolException;
      }
      catch (IOException localIOException)
      {
        Logger.error("IOException error!", localIOException);
        httpClientError(localTransactionState, localIOException);
        throw localIOException;
      }
    }
    catch (Throwable localThrowable)
    {
      throw rethrow(localThrowable);
    }
  }

  public static HttpResponse execute(HttpClient paramHttpClient, HttpUriRequest paramHttpUriRequest, HttpContext paramHttpContext)
  {
    try
    {
      long startTime = System.currentTimeMillis();
      TransactionState localTransactionState = new TransactionState();
      localTransactionState.setThreadId(Thread.currentThread().getId());
      localTransactionState.setTimestamp(startTime);
      int dnsTime = dispatchHttpClientRequest(paramHttpUriRequest, localTransactionState);
      try
      {
        setHttpClientCrossProcessHeader(paramHttpUriRequest, startTime, dnsTime);
        return paramHttpClient.execute(paramHttpUriRequest, paramHttpContext);
      }
      catch (ClientProtocolException localClientProtocolException)
      {
        Logger.error("ClientProtocolException error!", localClientProtocolException);
        httpClientError(localTransactionState, localClientProtocolException);
        throw localClientProtocolException;
      }
      catch (IOException localIOException)
      {
        Logger.error("IOException error!", localIOException);
        httpClientError(localTransactionState, localIOException);
        throw localIOException;
      }
    }
    catch (Throwable localThrowable)
    {
      throw rethrow(localThrowable);
    }
  }

  /**
   * Closes out a failed request's state: the response time is now minus the state's timestamp, and
   * the exception is then turned into an error code. For example, a start of 1000 and a failure at
   * 1450 give 450 ms. A null state is ignored.
   */
  public static void httpClientError(TransactionState paramTransactionState, Exception paramException)
  {
    if (paramTransactionState == null) {
      return;
    }

    // A failure here is only printed, and the state is still saved below with whatever fields were
    // set.
    try
    {
      paramTransactionState.updateResponseTime(System.currentTimeMillis() - paramTransactionState.getTimeStamp());
      ErrorCodeResolver.setErrorCodeFromException(paramTransactionState, paramException);
    } catch (Exception exception) {
      exception.printStackTrace();
    }

    // The isSaved flag limits storage to one event per state: a second call for the same state
    // still updates response time and error code above but inserts nothing.
    if (!paramTransactionState.isSaved()) {
      paramTransactionState.setSaved(true);
      // The state is marked saved and COMPLETE before insertion, so the stored event already
      // carries both.
      paramTransactionState.setState(TransactionState.State.COMPLETE);

      EventCache.insertEvent(paramTransactionState, "er");
      Logger.info("error 保存数据成功：\n" + paramTransactionState.toJsonArray().toString());
    }
  }

  /**
   * Renders headers as "Name: Value" lines, each ending in a newline, and skips null entries.
   * Host: a and Accept: b give "Host: a\nAccept: b\n", and a null or empty array gives an empty
   * string. On an exception the text built so far is returned.
   */
  public static String paramHeaders(Header[] paramArrayOfHeader)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    try
    {
      if ((paramArrayOfHeader != null) && (paramArrayOfHeader.length > 0))
        for (int i = 0; i < paramArrayOfHeader.length; i++) {
          Header localHeader = paramArrayOfHeader[i];
          if (localHeader != null) {
            localStringBuilder.append(localHeader.getName()).append(": ").append(localHeader.getValue()).append("\n");
          }
        }
    }
    catch (Exception localException)
    {
      Logger.error("paramHeaders error!!", localException);
    }
    return localStringBuilder.toString();
  }

  /**
   * Adds two headers: a new random UUID on every call as the trace id, and the client name, start
   * time and DNS time joined by semicolons. For example, startTime 1000 and dnsTime 35 give
   * "ApacheHttpClient;1000;35". setHeader replaces an existing header of the same name, so a
   * request sent through here again carries only the latest values. A null request is ignored.
   */
  public static void setHttpClientCrossProcessHeader(HttpRequest paramHttpRequest, long startTime, int dnsTime)
  {
    if (paramHttpRequest == null) {
      return;
    }

    paramHttpRequest.setHeader("XRAY-TRACEID", UUID.randomUUID().toString());
    paramHttpRequest.setHeader("XRAY-REQ-FUNC-ST-DNS", "ApacheHttpClient;" + startTime + ";" + dnsTime);
  }

  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable) throws T
  {
    // Because T is erased, the cast is not checked at runtime, and at call sites T is inferred as
    // RuntimeException, so callers need no throws clause.
    throw (T) paramThrowable;
  }
}
