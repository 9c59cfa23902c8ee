/*
 * Buffers monitoring data as AES-encrypted rows in an event store and uploads them by HTTP POST
 * after UrlUtils.compress. saveData stores a data row (type 0) or a log row (type 1). When storage
 * is short, it instead hands a data batch straight to the shared executor. Each timer tick runs
 * under the instance lock. flushPending then sends one type-0 row per pass through sendWithRetry
 * and deletes the rows up to the highest sent id after a success. Log rows and files take a
 * separate path: they are AES-encrypted with a key that travels RSA-wrapped in a request header
 * and are posted to the log endpoint. The database, the executor and the instance are static and
 * are created once.
 */
package com.baidu.xray.agent.harvest;

import android.content.Context;
import android.os.Build;

import com.baidu.xray.agent.AgentState;
import com.baidu.xray.agent.UploadFileCallback;
import com.baidu.xray.agent.UploadLogCallback;
import com.baidu.xray.agent.XraySDK;
import com.baidu.xray.agent.collect.CrashReportBuilder;
import com.baidu.xray.agent.collect.DeviceIdUtil;
import com.baidu.xray.agent.collect.MemoryUtil;
import com.baidu.xray.agent.collect.NetworkUtil;
import com.baidu.xray.agent.collect.AppInfo;
import com.baidu.xray.agent.events.EventRecord;
import com.baidu.xray.agent.events.EventStore;
import com.baidu.xray.agent.harvest.model.BaseInfo;
import com.baidu.xray.agent.lifecycle.AppState;
import com.baidu.xray.agent.util.AesUtil;
import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.util.RsaUtil;
import com.baidu.xray.agent.util.UrlUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * collect and upload thread.
 */
public final class DataUploader implements Runnable {

    /**
     * Each call reads AgentState.baseUrl again, so a change to the base URL takes effect on the
     * next send.
     */
    public String uploadDataUrl() { return AgentState.baseUrl + "/api/mobile/upload-data"; }
    public String uploadLogUrl() { return AgentState.baseUrl + "/api/mobile/upload-user-log"; }
    /**
     * Stays null until the first constructor runs; until then saveData does nothing.
     */
    public static EventStore database;
    /**
     * A fixed pool with one thread per available processor. It runs direct sends, file uploads and
     * stored-log uploads, none of which hold the lock.
     */
    public static ExecutorService executor; // 提交新发送消息的任务
    public static DataUploader instance;
    /**
     * Both run and cancelScheduled take this lock. A cancel therefore waits for an upload cycle
     * that is already running to finish.
     */
    public Lock lock = new ReentrantLock();


    /**
     * Sends a batch without storing it first. If all three attempts fail, the data is gone,
     * because no row exists for the timer to retry.
     */
    public class DirectSendTask implements Runnable {
        public JSONArray data;

        public DirectSendTask(JSONArray data) {
            this.data = data;
        }

        @Override
        public void run() {
            JSONArray sendArr = new JSONArray();
            // Base info goes first, matching the layout uploadPending builds, where element 0 is
            // base info and the event arrays follow.
            sendArr.put(BaseInfo.getInstance().toJsonArray());
            sendArr.put(data);
            Logger.info("send data directly!!!!" + sendArr.toString());
            // encodeArray returns null when compression fails; sendData then rejects each of the
            // three attempts.
            byte[] encodeBuffer = encodeArray(sendArr);
            try {
                // A null key makes sendWithRetry use the data endpoint.
                sendWithRetry(encodeBuffer, null);
            } catch (Exception ex) {
                Logger.error("DirectThread Send Error!!", ex);
            }
        }
    }

    public static EventStore getDatabase() {
        return database;
    }

    /**
     * Initializes the singleton.
     *
     * @param context context.
     */
    public static void initInstance(Context context) {
        // Later calls keep the first instance and ignore their context.
        if (instance == null) {
            instance = new DataUploader(context);
        }
    }

    /**
     * Stores data encrypted in the database, or sends it directly when storage is short.
     *
     * @param uebArr   data array.
     * @param epTime   curr time.
     * @param saveType save type.
     */
    public void saveData(JSONArray uebArr, long epTime, int saveType) {
        // With no database open, the data is silently dropped.
        if (database != null) {
            try {
                // The value is in bytes, compared against the byte thresholds below.
                long availableStorage = MemoryUtil.getDataAvailable();
                // 表明是log数据
                if (saveType == 1) {
                    // 获得数据库大小
                    long dbSize = database.getDbSizeMb();
                    Logger.debug("数据库大小：" + dbSize + "M");
                    // 有待验证
                    if (dbSize * 1024 * 1024 > availableStorage) {
                        Logger.severe("插入的日志大小大于可用磁盘空间");
                        return;
                    }
                }
                // The 5 MB threshold (5242880 bytes) applies to both save types; only data rows
                // have a fallback below it.
                if (availableStorage >= 5 * 1024 * 1024) { // 可用存储 大于 5M
                    long availableMemory = MemoryUtil.getAvailableMemory();
                    // Encryption also needs at least 1 MB (1048576 bytes) of free memory,
                    // otherwise nothing is stored.
                    if (availableMemory >= 1 * 1024 * 1024) {
                        try {
                            // The key comes from the timestamp. The readers re-derive it from the
                            // row's stored timestamp, so the epTime passed to addEvent must be the
                            // one the store keeps for the row.
                            String key = UrlUtils.deriveKey(epTime + "");
                            String json = AesUtil.encryptToBase64(uebArr.toString(), key);
                            database.addEvent(json, epTime, saveType);
                            Logger.info("Data is collected successfully.");
                        } catch (Exception ex) {
                            Logger.error("Insert Database Error!", ex);
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                            if (database != null) {
                                database.clearTable(1);
                            }
                            if (AgentState.uploadLogCallback != null) {
                                AgentState.uploadLogCallback.onOomError(error.toString());
                            }
                        }
                    } else {
                        Logger.warn("There is not enough available memory.");
                    }
                } else if (saveType == 0) { // 数据库的数据
                    long availableMemory = MemoryUtil.getAvailableMemory();
                    if (availableMemory >= 1 * 1024 * 1024) {
                        Logger.warn("There is not enough available internal storage, but memory is enough.");
                        // Sent on the executor, so saveData returns before the network call
                        // finishes.
                        DirectSendTask directSendTask = new DirectSendTask(uebArr);
                        executor.execute(directSendTask);
                        return;
                    } else {
                        Logger.warn("There is not enough available memory and not enough available storage.");
                        return;
                    }
                }
            } catch (Exception ex) {
                Logger.error("Insert Database Error!!", ex);
            }
        }
    }

    /**
     * The static store and executor are created only by the first instance; later instances share
     * them but get their own timer and lock.
     */
    public DataUploader(Context appContext) {
        if (database == null) {
            database = new EventStore(appContext);
            database.open();
        }
        if (executor == null) {
            executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        }
    }

    /**
     * A single named thread; scheduleAtFixedRate never overlaps two runs of this task.
     */
    public final ScheduledExecutorService harvestTimer = Executors
            .newSingleThreadScheduledExecutor(new NamedThreadFactory("HarvestTimer"));
    /**
     * Non-null means a schedule is active; isRunning and start depend on this.
     */
    public ScheduledFuture timerFuture = null;

    /**
     * Runs one scheduled upload cycle.
     *
     */
    @Override
    public void run() {
        // Any exception is swallowed here. An exception escaping a fixed-rate task would suppress
        // all later ticks.
        try {
            lock.lock();
            runUploadCycle();
        } catch (Exception e) {

        } finally {
            lock.unlock();
        }

    }

    private void runUploadCycle() {
        try {
            Logger.info("后台数据传输线程...");
            // insertNow on the primary limit is called at the start of every cycle, even when
            // nothing is pending.
            HarvestManager.getInstance().getPrimaryLimits().insertNow();
            flushPending();
        } catch (Exception e) {
            Logger.error("Regular Backend Upload Thread Error!!", e);
        }
    }

    /**
     * Uploads pending data as long as uploads succeed.
     *
     */
    public void flushPending() {
        try {
            long availableMemory = MemoryUtil.getAvailableMemory();
            // With less than 1 MB of free memory, the whole flush is skipped until the next tick.
            if (availableMemory >= 1 * 1024 * 1024) { // 可用内存大于1M
                boolean retry = true; // 循环
                // Each pass recounts the type-0 rows and continues only while rows remain and the
                // last upload succeeded. For example, three rows give three successful passes, and
                // a fourth pass sees a count of 0 and stops. A failed upload stops the loop,
                // leaving the remaining rows for the next tick.
                while (retry) {
                    retry = false;
                    int count = database.getEventCount(0); // 获取数据的数量
                    if (count > 0) {
                        if (uploadPending()) { // 上传成功则继续
                            if (count >= 1) {
                                retry = true;
                            }
                        }
                    }
                }
            } else {
                Logger.warn("There is not enough available memory.");
            }
        } catch (Exception ex) {
            Logger.error("Send Data Error!!", ex);
        }
    }

    /**
     * Builds [baseInfo, event...]. It returns true without sending when no row with a positive id
     * was loaded.
     */
    private boolean uploadPending() {
        JSONArray paraArr = new JSONArray();
        paraArr.put(BaseInfo.getInstance().toJsonArray());
        // A batch size of 1 means at most one stored row per request.
        long maxEventId = loadPendingData(paraArr, 1);
        if (maxEventId <= 0) {
            return true;
        }
        boolean success = sendWithRetry(encodeArray(paraArr), null);
        if (success) {
            // Deletes every data row with an id up to the maximum, including rows whose JSON
            // failed to parse and were left out of the request.
            database.deleteEventsUpTo(maxEventId);
            return true;
        } else {
            Logger.warn("Failed to send data. checking old data");
            // 86400000 ms is 24 hours. After a failed send, data rows older than that are removed
            // so unsendable data cannot pile up.
            long timeout = System.currentTimeMillis() - 86400000L; // 24小时之前
            database.deleteOlderThan(timeout, 0);
            return false;
        }
    }

    /**
     * Appends each decrypted row to paraArr and returns the largest id seen, or 0 when no rows
     * were returned.
     */
    private long loadPendingData(JSONArray paraArr, int maxLength) {
        long mEventId = 0;
        final List<EventRecord> unsent = database.getEvents(maxLength, 0);
        final int size = unsent.size();
        if (size > 0) {
            for (int i = 0; i < unsent.size(); i++) {
                EventRecord storedEvent = unsent.get(i);
                // The id is taken before decryption, so a row that fails to parse still counts
                // toward the deletion bound.
                if (storedEvent.getId() > mEventId) {
                    mEventId = storedEvent.getId();
                }
                try {
                    String key = UrlUtils.deriveKey(storedEvent.getTimestamp() + "");
                    String event = AesUtil.decryptFromBase64(storedEvent.getEvent(), key);
                    Logger.info("10086" + event);
                    JSONArray jsonArray = new JSONArray(event);
                    paraArr.put(jsonArray);
                } catch (JSONException exs) {
                    exs.printStackTrace();
                }
            }
        }
        return mEventId;
    }

    /**
     * Compresses the JSON, encrypts it with a per-call key, RSA-wraps that key for the header,
     * then posts with retries to the log endpoint. The callback is told the outcome.
     */
    private boolean uploadLog(JSONObject jsonObject) {
        byte[] data = null;
        try {
            data = UrlUtils.compress(jsonObject.toString());
        } catch (Exception e) {
            Logger.error("UploadLog Compress Error!", e);
            return false;
        }
        // 生成key
        String sendKey = AesUtil.signWithMd5(System.currentTimeMillis() + "", UUID.randomUUID().toString());
        String logKey = null;
        // The message is updated between steps, so the catch logs which stage failed: the AES step
        // or the RSA step.
        String errorMessage = "UploadLog Encrypt Error!!";
        try {
            data = AesUtil.encryptBytes(data, sendKey);
            errorMessage = "RSA Encypt Error!";
            logKey = RsaUtil.encryptKey(sendKey);
        } catch (Exception e) {
            Logger.error(errorMessage, e);
            return false;
        }
        // Without a wrapped key there is no Encrypt-Data header to send, so the upload stops
        // before any network call.
        if (logKey == null) {
            return false;
        }
        boolean sendSucess = sendWithRetry(data, logKey);
        Logger.info("上传log Log是否成功：" + sendSucess);
        if (AgentState.uploadLogCallback != null) {
            if (sendSucess) {
                // Log rows are cleared only after a successful send, and only when a callback is
                // registered.
                database.clearTable(1);
                AgentState.uploadLogCallback.onSuccess();
            } else {
                AgentState.uploadLogCallback.onFailed("upload fail");
            }
        }
        return sendSucess;
    }

    // 循环发送请求，请求失败时重试
    private boolean sendWithRetry(byte[] data, String logKey) {
        if (data != null) {
            Logger.info("压缩后一条数据的大小是：" + data.length + "B");
        }
        boolean success = false;
        int sendCount = 1;
        while (!success && sendCount <= 3) {
            if (logKey != null) { // 特殊处理Log上传
                success = sendLogData(data, logKey);
            } else { // 特殊处理data上传
                success = sendData(data);
            }
            sendCount++;
        }
        return success;
    }

    /**
     * Returns null when compression throws; the send methods treat a null buffer as a failed
     * attempt.
     */
    private byte[] encodeArray(JSONArray mJsonArray) {
        byte[] orginByte = null;
        String json = mJsonArray.toString();
        Logger.info("上传data" + json);
        try {
            Logger.info(json);
            byte[] data = UrlUtils.compress(json);
            orginByte = data;
        } catch (Exception e) { // 压缩错误
            Logger.error("Immediate Send Data Error!!", e);
            orginByte = null;
        }
        return orginByte;
    }


    /**
     * Uses the encrypted log headers and succeeds only when the response JSON holds code 0.
     */
    private boolean sendLogData(byte[] encodeBuffer, String logKey) {
        if (encodeBuffer == null) {
            Logger.severe("data is null !!!!");
            return false;
        }
        // 是否加密
        HttpURLConnection con = openConnection(encodeBuffer.length, logKey, uploadLogUrl(), true);
        if (con == null) {
            return false;
        }
        String responseStr;
        int respCode;
        // Null means a non-200 status or an I/O error.
        responseStr = postAndRead(con, encodeBuffer);

        if (responseStr == null) {
            return false;
        }
        Logger.info("Log Response is " + responseStr);
        boolean ret = false;
        JSONObject json_test;
        try {
            // A missing code, a non-numeric code or unparseable text all leave ret false.
            json_test = new JSONObject(responseStr);
            if (json_test.has("code")) {
                respCode = json_test.getInt("code");
                if (respCode == 0) {
                    ret = true;
                }
            }
        } catch (Exception je) {
            Logger.error("Paras Json Error!", je);
        }
        return ret;
    }

    /**
     * Configures a POST with an 8000 ms connect timeout and the shared headers. Encrypted requests
     * get Encrypt-Type 2 and ver v5; plain data requests get ver v10.
     */
    private HttpURLConnection openConnection(long contentLength, String key, String connectUrl, boolean isEncrypt) {
        HttpURLConnection conn = null;
        try {
            Logger.debug("发送数据的 url is : " + connectUrl);
            URL url = new URL(connectUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(8000);
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.setRequestProperty("Encrypt-Data", key);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // Must equal the number of bytes postAndRead writes, since the callers pass the
            // buffer's own length.
            conn.setRequestProperty("Content-Length", contentLength + "");
            // The User-Agent header carries the app key, not a browser string.
            conn.setRequestProperty("User-Agent", XraySDK.getAgentConfig().getAppKey());
            String ver = "";
            if (isEncrypt) {
                conn.setRequestProperty("Encrypt-Type", "2");
                ver = "v5";
            } else {
                ver = "v10";
            }
            conn.setRequestProperty("ver", ver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * Writes the whole body, then reads the response only for HTTP 200. Each line gets a trailing
     * newline, so "{...}" becomes "{...}\n", which JSON parsing accepts.
     */
    private String postAndRead(HttpURLConnection conn, byte[] encodeBuffer) {
        try {
            OutputStream outputStream = conn.getOutputStream();
            DataOutputStream outStream = new DataOutputStream(outputStream);
            outStream.write(encodeBuffer);
            outStream.flush();
            outStream.close();
            outputStream.close();
            StringBuilder sb = new StringBuilder();
            // Getting the response code completes the request; any I/O failure is caught below and
            // returns null.
            int respCode = conn.getResponseCode();
            if (respCode == 200) {
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(isr);
                String readline;
                while ((readline = reader.readLine()) != null) {
                    sb.append(readline);
                    sb.append("\n");
                }
                isr.close();
                reader.close();
                conn.disconnect();
                return sb.toString();
            } else {
                Logger.info("Failed! ResponseCode == " + conn.getResponseCode());
                return null;
            }

        } catch (Exception ex) {
            Logger.error("GetResponse Error!", ex);
            return null;
        }
    }

    /**
     * Sends to the data endpoint, using an MD5 of the compressed body as the Encrypt-Data header.
     */
    private boolean sendData(byte[] encodeBuffer) {
        if (encodeBuffer == null) {
            Logger.severe("data is null !!!!");
            return false;
        }
        // 是否加密
        HttpURLConnection con = openConnection(encodeBuffer.length, UrlUtils.md5Bytes(encodeBuffer), uploadDataUrl(), false);
        if (con == null) {
            return false;
        }
        String responseStr;
        int respCode;
        responseStr = postAndRead(con, encodeBuffer);
        if (responseStr == null) {
            return false;
        }
        Logger.info("Data Response is " + responseStr);
        boolean ret = false;
        JSONObject json_test;
        try {
            json_test = new JSONObject(responseStr);
            if (json_test.has("code")) {
                // The cast requires an Integer; any other type throws, and the catch below returns
                // false.
                respCode = (Integer) json_test.get("code");
                if (respCode == 0) {
                    Logger.info("response-code = 0; return ture!!");
                    ret = true;
                } else {
                    Logger.info("response-code != 0; return false!!");
                    return false;
                }
            } else {
                Logger.info("code does not exist! return false!!");
                return false;
            }
            // After code 0, an optional retData.config array lets the server ask for a log upload:
            // a first element of 1 triggers one if logUploadEnabled is set.
            if (json_test.has("retData")) {
                JSONObject retData = (JSONObject) json_test.get("retData");
                if (retData.has("config")) {

                    JSONArray jsonArr = (JSONArray) retData.get("config");
                    // If the element is not an Integer, the cast throws and the method returns
                    // false even though code was 0. That would make sendWithRetry try again.
                    int cf = (int) jsonArr.get(0);
                    Logger.info("是否需要上传日志:++++++++++++++++++++++++++++" + cf);
                    if (cf == 1) {
                        if (AgentState.logUploadEnabled) {
                            // Success clears logUploadEnabled so later responses do not trigger
                            // the upload again. Failure leaves it set, so the next response with
                            // config 1 retries.
                            XraySDK.startUploadLog(AgentState.fileName, new UploadLogCallback() {
                                @Override
                                public void onSuccess() {
                                    AgentState.logUploadEnabled = false;
                                    Logger.info("回捞日志成功");
                                }

                                @Override
                                public void onFailed(String message) {
                                    Logger.info("回捞日志失败");
                                }

                                @Override
                                public void onOomError(String message) {

                                }
                            }, "客户端日志（平台拉取）");
                        }
                    }
                }
            }
        } catch (Exception je) {
            Logger.error("Paras Json Error!", je);
            return false;
        }
        return ret;
    }

    /**
     * Uploads a file asynchronously and reports the result to the callback.
     */
    public void uploadFile(final String fileName, final UploadFileCallback uploadLogCallback, final String
            uMsg) {
        // Without a callback, nothing is uploaded and nobody is told.
        if (uploadLogCallback == null) {
            return;
        }
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Connectivity is checked on the worker thread, right before the upload.
                if (!NetworkUtil.isConnected()) {
                    uploadLogCallback.onFailed("Network is not connected!");
                    return;
                }
                // On null it returns without calling the callback here; wrapTrace receives the
                // callback itself.
                JSONObject jsonObject = CrashReportBuilder.wrapTrace(fileName, uploadLogCallback, uMsg);
                if (jsonObject == null) {
                    return;
                }
                byte[] data = null;
                String jsonString = jsonObject.toString();
                // Unlike uploadLog, this key is derived from the app key and the file name, not
                // from a random value.
                String logKey = AesUtil.signWithMd5(XraySDK.getAgentConfig().getAppKey(), fileName);
                boolean sendSucess = false;
                try {
                    data = UrlUtils.compress(jsonString);
                    data = AesUtil.encryptBytes(data, logKey);
                    // The order matters: AES uses the plain key, and only afterwards is logKey
                    // replaced by its RSA-wrapped form for the header.
                    logKey = RsaUtil.encryptKey(logKey);
                } catch (Exception e) {
                    Logger.error("crash content AES failed!", e);
                    uploadLogCallback.onFailed(e.getMessage());
                    return;
                } catch (OutOfMemoryError error) {
                    Logger.severe("OutOfMemoryError, " + error.getMessage());
                    uploadLogCallback.onFailed(error.getMessage());
                    return;
                }
                // Only one attempt is made; this path does not go through sendWithRetry.
                sendSucess = sendLogData(data, logKey);
                if (sendSucess) {
                    uploadLogCallback.onSuccess();
                } else {
                    uploadLogCallback.onFailed("upload file fail");
                }
            }
        };
        executor.execute(runnable);
    }

    /**
     * 回捞日志.
     */
    public void uploadStoredLog() {
        try {
            Runnable thread = new Runnable() {
                @Override
                public void run() {
                    // insertNow on the secondary limit runs before the log count is checked, so it
                    // is called even when there are no logs.
                    HarvestManager.getInstance().getSecondaryLimits().insertNow();
                    // Counts type-1 rows only.
                    int count = getDatabase().getEventCount(1);
                    if (count > 0) {
                        try {
                            JSONObject jsonObject = buildRequestBody(collectLogs());
                            uploadLog(jsonObject);
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                            getDatabase().clearTable(1);
                            if (AgentState.uploadLogCallback != null) {
                                AgentState.uploadLogCallback.onOomError(error.toString());
                            }
                        }
                    } else {
                        Logger.warn("数据库log为空！");
                    }
                }
            };
            executor.execute(thread);
        } catch (Exception ex) {
            Logger.error("uploadLog error!!!", ex);
        }
    }

    /**
     * Decrypts every log row, extracts its text, and joins the results with one newline per row.
     * Rows that fail are skipped.
     */
    private String collectLogs() {
        final List<String> unsent = new ArrayList<>();
        List<EventRecord> events = database.getAllLogs(); // 获取log数据库里面的数据
        String logRet;
        if (events.size() > 0) {
            // Walks the rows in the reverse of the order getAllLogs returns them.
            for (int i = events.size() - 1; i >= 0; i--) {
                EventRecord logEvent = events.get(i);
                try {
                    String key = UrlUtils.deriveKey(logEvent.getTimestamp() + "");
                    String log = AesUtil.decryptFromBase64(logEvent.getEvent(), key);
                    logRet = extractLogContent(log);
                    unsent.add(logRet + "\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return joinLines(unsent);
    }

    /**
     * Wraps the joined log text with device and app fields and the current AgentState values. A
     * JSONException leaves a partly filled object.
     */
    private JSONObject buildRequestBody(String logRet) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appKey", XraySDK.getAgentConfig().getAppKey());
            jsonObject.put("appVN", AppInfo.getAppVersionName());
            jsonObject.put("cuid", XraySDK.getAgentConfig().getCuid());
            jsonObject.put("imei", DeviceIdUtil.getImei());
            jsonObject.put("model", Build.MODEL + " " + Build.BRAND);
            jsonObject.put("osVN", Build.VERSION.RELEASE);
            jsonObject.put("log", logRet);
            jsonObject.put("fileName", AgentState.fileName);
            jsonObject.put("hacPath", AgentState.hacPath);
            jsonObject.put("customKey", AgentState.customKey);
            jsonObject.put("type", AgentState.type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Strips the outermost brackets plus one character inside each, then removes literal
     * backslash-n pairs. For example, ["a\nb"] gives begin 0 and end 7, substring(2, 6) is a\nb,
     * and the result is ab. Text without brackets makes substring throw, and collectLogs skips
     * that row.
     */
    private String extractLogContent(String log) {
        int begin = log.indexOf("[");
        int end = log.lastIndexOf("]");
        return log.substring(begin + 2, end - 1).replace("\\n", "");
    }

    /**
     * Joins all string loglines in the given list.
     *
     * @param lines A list of string lines.
     * @return A single string of the concatenated loglines, or null if the list is null.
     */
    private String joinLines(List<String> lines) {
        if (lines == null) {
            return null;
        }

        if (lines.size() == 0) {
            return "";
        }

        // Pre-sizes the builder to the exact total length, so appending never grows it.
        int totalLength = 0;
        for (String line : lines) {
            totalLength += line.length();
        }

        StringBuilder sb = new StringBuilder(totalLength);

        for (String line : lines) {
            sb.append(line);
        }

        return sb.toString();
    }

    /**
     * Returns null until initInstance has run.
     */
    public static DataUploader getInstance() {
        return instance;
    }

    /**
     * Clears the stored logs.
     */
    public void clearUploadFlag() {
        // Clears only the type-1 log table; pending data rows are kept.
        if (database != null) {
            database.clearTable(1);
        }
    }

    /**
     * True from start until cancelScheduled sets the future back to null.
     */
    public boolean isRunning() {
        return timerFuture != null;
    }

    /**
     * start a timer to upload.
     */
    public void start() {

        // The timer is not started while the app is in the background.
        if (AppState.isInBackground()) {
            Logger.warn("HarvestTimer: Attempting to start while app is in background");
            return;
        }

        if (isRunning()) {
            Logger.warn("HarvestTimer: Attempting to start while already running");
            return;
        }

        // An initial delay of 0 runs the first cycle at once; the period is the configured
        // interval in seconds.
        timerFuture = harvestTimer.scheduleAtFixedRate(this, 0,
                XraySDK.getAgentConfig().getInterval(), TimeUnit.SECONDS);

    }

    /**
     * stop timer.
     */
    public void stop() {

        if (!isRunning()) {
            Logger.warn("HarvestTimer: Attempting to stop when not running");
            return;
        }

        // Only reached when a schedule exists; cancelScheduled also resets the state so start can
        // schedule again.
        cancelScheduled();

        Logger.warn("HarvestTimer: Stopped.");
    }

    /**
     * cancel timer.
     */
    public void cancelScheduled() {

        try {
            lock.lock();

            if (timerFuture != null) {
                // The lock was taken first, so any running cycle has already finished; cancel
                // stops future ticks. Clearing the field lets start schedule again.
                timerFuture.cancel(true);
                timerFuture = null;
            }
        } catch (Exception ex) {
            Logger.error("cancelPendingTasks Error!!", ex);
        } finally {
            lock.unlock();
        }
    }
}
