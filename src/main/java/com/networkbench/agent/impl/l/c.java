/*
 * Collects user-action sessions in a shared static list, serializes them together with custom
 * events into one JSON record, and either uploads that record or appends it as one line to a
 * size-capped cache file. uploadPendingActions is the single path behind b() and c(). When
 * aa.c(appContext) is true it uploads the live snapshot through d() and then flushes up to five
 * cached lines through e(). Otherwise it only writes the snapshot to the file. Each pass ends in
 * clearAll, which removes only the sessions that asJsonObject recorded in serializedActions, so
 * adds made during a pass survive. Uploads are HTTP POSTs built with Apache HttpClient.
 */
package com.networkbench.agent.impl.l;

import android.content.Context;
import android.text.TextUtils;

import com.networkbench.agent.impl.NBSAgent;
import com.networkbench.agent.impl.e.f;
import com.networkbench.agent.impl.harvest.type.HarvestableObject;
import com.networkbench.agent.impl.m.aa;
import com.networkbench.agent.impl.m.t;
import com.networkbench.agent.impl.m.x;
import com.networkbench.agent.impl.m.z;
import com.networkbench.com.google.gson.JsonArray;
import com.networkbench.com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class c extends HarvestableObject {

    private static final com.networkbench.agent.impl.e.c logger = com.networkbench.agent.impl.e.d.a();
    /**
     * Static and copy-on-write, so every instance shares one queue, and iteration works on a
     * snapshot while other threads add.
     */
    private static final Collection<e> userActions = new CopyOnWriteArrayList<>();
    /**
     * The sessions asJsonObject has serialized since the last clearAll; only these are cleared, so
     * a session added meanwhile waits for the next pass.
     */
    private final Collection<e> serializedActions = new CopyOnWriteArrayList<>();
    /**
     * Static, so the context from the most recent constructor call is the one used by
     * uploadPendingActions.
     */
    private static Context appContext = null;
    // 为true时使用默认配置的HttpClient
    public static boolean a = true;
    private final String userActionTag = "NBSUserAction";
    /**
     * Cap on the cache file in bytes, 2 × 1024 × 1024.
     */
    private final int maxFileSize = 2097152;
    /**
     * Largest number of cached lines that one call to e() reads and tries to upload.
     */
    private final int maxUploadCount = 5;
    private String cacheFilePath;
    private boolean isUploading;

    public c(Context context) {
        this.isUploading = false;
        appContext = context;
        // For example, with a files directory of /data/x/files the cache file becomes
        // /data/x/files/NBSUserAction.
        this.cacheFilePath = context.getFilesDir().getAbsolutePath() + File.separator + userActionTag;
    }

    // 返回当前缓存的会话数据
    public static Collection<e> a() {
        return userActions;
    }

    // 添加一条会话数据的副本
    public static void a(e session) {
        if(session != null) {
            // Stores a copy made by e's copy constructor instead of the caller's object; a null
            // session is ignored.
            e sessionCopy = new e(session);
            f.e("user action add sessioninfo:" + session.asJsonArray());
            userActions.add(sessionCopy);
        }

    }

    // 定时器触发时处理用户行为数据
    public void b() {
        logger.a("timer to handle user actions");
        this.uploadPendingActions();
    }

    private void uploadPendingActions() {

        // With a true result, current data goes out first and the cache file is flushed after,
        // even when there is nothing new.
        if(aa.c(appContext)) {
            if(this.hasNoPendingData()) {
                f.e("There is no user action data need to handle with!");

            } else {
                this.d();
            }

            f.e("start upload user-action file data!");
            // When d() has just saved a failed snapshot, that line sits at the end of the file, so
            // e() retries it in the same pass only if the file then holds five lines or fewer.
            this.e();
        } else {
            f.e("Wifi's switch is closed!");
            // asJsonObject always yields a non-empty object with both keys, so a record is written
            // only when there is pending data.
            if(!this.hasNoPendingData()) {
                this.saveToFile(this.asJsonObject().toString());
            }
        }

        // Runs on every path; only the sessions serialized above are dropped here.
        this.clearAll();
    }

    // 立即处理用户行为数据
    public void c() {
        this.uploadPendingActions();
    }

    /**
     * Appends content as one line and returns false when content is empty, when trimming cannot
     * make room, or when any IOException occurs.
     */
    private boolean saveToFile(String content) {
        if(TextUtils.isEmpty(content)) {
            logger.a("The content cannot be saved in file cause the user action content is null or invalid!");
            return false;
        }

        File cacheFile = new File(this.cacheFilePath);
        BufferedWriter writer = null;
        boolean saved = true;
        // The size check that follows counts the record's bytes in the default charset against the
        // current file length. For example, a 2,097,000-byte file plus a 300-byte record gives
        // 2,097,300, which is over 2,097,152, so the first line is dropped and the check runs
        // again.
        try {
            if(!cacheFile.exists()) {
                cacheFile.createNewFile();
            }

            // 超过文件大小上限时逐条删除最旧的数据
            while(content.getBytes().length + cacheFile.length() > maxFileSize) {
                // If trimming fails, or the file is already empty and the record alone is too big,
                // the new record is not written at all.
                if(cacheFile.length() == 0L || !this.deleteOldest(cacheFile, 1)) {
                    return false;
                }

                logger.a("delete the oldest user action data from saved file!");
            }

            writer = new BufferedWriter(new FileWriter(cacheFile, true));
            writer.append(content);
            writer.newLine();
            writer.flush();
        } catch (IOException ioException) {
            logger.a("user action save data into file error!");
            saved = false;
        } finally {
            if(writer != null) {
                try {
                    writer.close();
                } catch (IOException closeException) {
                }
            }

        }

        logger.a("The result of user action content saved in file is:" + saved);
        return saved;
    }

    /**
     * 从本地文件读取数据并写入临时文件（跳过最前面的deleteLine行），然后以删除和重命名临时文件的方式刷新本地文件的内容
     *
     */
    private boolean deleteOldest(File bodyFile, int deleteLine) {
        // A count of zero or less does nothing and returns false; e() can pass zero when the file
        // is empty.
        if (deleteLine > 0) {
            BufferedReader bufferedReader = null;
            PrintWriter writer = null;
            File tmpFile = null;

            try {
                // 创建临时文件
                tmpFile = File.createTempFile("temp", "temp");
                // 使用装饰器，而不只是简单的写流
                writer = new PrintWriter(tmpFile);
                // 读取传进来的文件的数据
                bufferedReader = new BufferedReader(new FileReader(bodyFile));

                int i = 0;
                String s;
                while ((s = bufferedReader.readLine()) != null) {

                    if (i < deleteLine) {
                        i++;
                    } else {
                        writer.println(s);
                    }
                }

                // 强制刷新，避免缓存中的数据丢失
                writer.flush();
            } catch (IOException ioException) {
                logger.e("user action delete Oldest Content error:" + ioException.toString());
                return false;
            } finally {
                closeQuietly(bufferedReader);
                closeQuietly(writer);
                // The temp file takes the original's place by deleting the original and then
                // renaming the temp file over its path.
                if (tmpFile != null) {
                    bodyFile.delete();
                    tmpFile.renameTo(bodyFile);
                }
            }

            return true;
        }

        return false;
    }

    private static void closeQuietly(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }

    }

    // 上传当前数据，失败则保存到本地文件
    protected void d() {
        String content = this.asJsonObject().toString();
        if(!uploadContent(content)) {
            this.saveToFile(content);
        }

    }

    // 上传本地文件中缓存的数据（每次最多5条），失败的数据重新写回文件
    protected void e() {
        File cacheFile = new File(this.cacheFilePath);
        if(cacheFile.exists()) {
            ArrayList<String> lines = new ArrayList<>();
            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new FileReader(cacheFile));

                String line;
                // readLine runs before the size test, so a sixth line can be read but is not kept;
                // since only count lines are deleted, that line stays in the file.
                while((line = reader.readLine()) != null && lines.size() < maxUploadCount) {
                    lines.add(line);
                }

                int count = lines.size();
                // Lines are taken out of the file before any upload. Failures are appended again
                // afterwards, so they move behind the lines left unread.
                this.deleteOldest(cacheFile, count);
                ArrayList<String> failedLines = new ArrayList<>();
                f.e("start flush" + count + " saved user action data!");

                for(int index = 0; index < count; ++index) {
                    line = lines.get(index);
                    if(!uploadContent(line)) {
                        failedLines.add(line);
                    }
                }

                // Each failed line goes back through saveToFile, so it is still subject to the
                // size cap and may be dropped if trimming fails.
                if(failedLines.size() > 0) {
                    for (String failedLine : failedLines) {
                        f.e("The data of flushing failed rewrite into file!" + failedLine);
                        saveToFile(failedLine);
                    }
                }
            } catch (Exception exception) {
                f.e("user action flush saved data error:" + exception.toString());
            } finally {
                closeQuietly(reader);
            }
        } else {
            f.e("No such file about user action data cache !");
        }

    }

    private static boolean uploadContent(String content) {
        boolean result;
        if(content == null) {
            result = false;
        } else {
            // For example, a 600-character record is sent as deflate with its bytes taken from
            // z.a, while a 512-character one is sent as a UTF-8 string.
            String encoding = content.length() <= 512?"identity":"deflate";
            String url = getUploadUrl();
            // The regex masks only the token value, so …&token=abc&x=1 is logged as
            // …&token=***&x=1.
            f.e("user action upload url : " + (url == null ? null : url.replaceAll("token=[^&]*", "token=***")));
            f.e("send user action:" + content);
            if(url == null) {
                result = false;
            } else {
                HttpPost post = new HttpPost(url);
                post.addHeader("Content-Type", "application/json");
                post.addHeader("Content-Encoding", encoding);
                post.addHeader("X-License-Key", x.d().h());
                if("deflate".equals(encoding)) {
                    logger.a("user action report is deflate");
                    byte[] body = z.a(content);
                    post.setEntity(new ByteArrayEntity(body));
                } else {
                    logger.a("user action report is identity");

                    try {
                        post.setEntity(new StringEntity(content, "utf-8"));
                    } catch (UnsupportedEncodingException encodingException) {
                        logger.d("UTF-8 is unsupported");
                    }
                }

                HttpClient client = createHttpClient();
                InputStream stream = null;
                boolean success = false;

                try {
                    HttpResponse response = client.execute(post);
                    f.e("user action report status code:" + response.getStatusLine().getStatusCode());
                    // Any status below 400 counts as delivered, including 3xx. success is set
                    // before the body is parsed, so an unreadable or non-JSON body still returns
                    // true.
                    if(response.getStatusLine().getStatusCode() < 400) {
                        success = true;
                        stream = response.getEntity().getContent();
                        String responseJson = t.a(stream);
                        f.e("responseJson is" + responseJson);
                        JSONObject responseObject = new JSONObject(responseJson);
                        String status = responseObject.getString("status");
                        f.e("user action report status:" + status);
                    }
                } catch (ClientProtocolException protocolException) {
                    logger.d("HTTP protocol error during user action report ");
                } catch (IOException ioException) {
                    logger.d(ioException.toString());
                    if(ioException.getClass() == InterruptedIOException.class) {
                        logger.e("Interrupted during an I/O operation");
                    }

                    logger.e("I/O error during user action report ");
                } catch (Throwable throwable) {
                    logger.a("user action report thread occur Exception", throwable);
                } finally {
                    if(stream != null) {
                        try {
                            stream.close();
                        } catch (IOException closeException) {
                        }
                    }
                    // Only the client built here owns its connection manager; z.b()'s is left open.
                    if(a) {
                        client.getConnectionManager().shutdown();
                    }

                }

                result = success;
                logger.a("send user action " + success);
            }
        }

        return result;
    }

    private static String getUploadUrl() {
        // Returns null when z.b_3 is empty, which makes uploadContent return false. Otherwise the
        // URL is the base followed by /reportUser?version=<data version>&token=<token>.
        return TextUtils.isEmpty(z.b_3)?null:z.b_3 + "/reportUser" + "?version=" + NBSAgent.getDataVersion() + "&token=" + x.d().r();
    }

    /**
     * 每次上传都会走这个方法来获取连接资源
     *
     */
    private static HttpClient createHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        // Both the connect and read timeouts are 3 seconds, converted here to 3000 ms.
        HttpConnectionParams.setConnectionTimeout(params, (int)TimeUnit.MILLISECONDS.convert(3L, TimeUnit.SECONDS));
        HttpConnectionParams.setSoTimeout(params, (int)TimeUnit.MILLISECONDS.convert(3L, TimeUnit.SECONDS));
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpProtocolParams.setUserAgent(params, com.networkbench.agent.impl.c.d.a);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        registry.register(new Scheme("https", socketFactory, 443));
        // A new connection manager is built on every upload call; uploadContent shuts it down.
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
        // The flag a decides which client is returned; when it is false the freshly built manager
        // and params are not used.
        return a?new DefaultHttpClient(manager, params):z.b();
    }

    @Override
    public JsonObject asJsonObject() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("custEvents",  b.a().asJsonArray());
        JsonArray sessions = new JsonArray();
        Iterator<e> iterator = userActions.iterator();

        while(iterator.hasNext()) {
            e session = iterator.next();
            // Every iterated element is recorded, including a null one, so clearAll removes
            // exactly what this call saw. Calling this method adds to serializedActions, so it has
            // to be followed by clearAll.
            serializedActions.add(session);
            if(session != null) {
                sessions.add(session.asJsonArray());
            }
        }

        jsonObject.add("sessions", sessions);
        f.e("NBSUserActions data : " + jsonObject.toString());
        return jsonObject;
    }

    private boolean hasNoPendingData() {
        // True only when there are no queued sessions and b.a().c() also returns true; custom
        // events alone are enough to count as pending.
        return userActions.isEmpty() && b.a().c();
    }

    private void clearAll() {
        b.a().b();
        // Removing by the recorded elements rather than clearing the list keeps sessions that were
        // added after asJsonObject iterated.
        userActions.removeAll(serializedActions);
        serializedActions.clear();
    }
}
