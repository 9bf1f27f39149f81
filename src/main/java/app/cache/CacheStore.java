package app.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;

/**
 * Stored server responses, one file per URL under the app's cache dir (cacheDir/http, file name
 * the SHA-1 of the URL). An instance is the entry of one URL being written: bytes go to a temp
 * file that replaces the stored one only on {@link #commit()}. The shared client's interceptor
 * stores each successful GET body as it is read, and answers a failed fetch from the stored body.
 */
public class CacheStore {

    private static volatile File dir;
    private static OkHttpClient client;

    private final File file;
    private File temp;
    private OutputStream out;
    private boolean done;

    CacheStore(File dir, String url) {
        this.file = new File(dir, key(url));
    }

    /** Points the cache at the app's cache dir; until then nothing is stored or answered. */
    public static void init(File cacheDir) {
        dir = new File(cacheDir, "http");
    }

    /** The client the loaders fetch with. */
    public static synchronized OkHttpClient client() {
        if (client == null)
            client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    return fetch(chain);
                }
            }).build();
        return client;
    }

    private static Response fetch(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        File cacheDir = dir;
        if (cacheDir == null || !request.method().equals("GET"))
            return chain.proceed(request);
        File stored = new File(cacheDir, key(request.url().toString()));
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            if (!stored.isFile())
                throw e;
            return fromStore(request, stored);
        }
        if (response.isSuccessful())
            return response.newBuilder().body(new CacheResponseBody(response.body(),
                    new CacheStore(cacheDir, request.url().toString()))).build();
        if (!stored.isFile())
            return response;
        response.close();
        return fromStore(request, stored);
    }

    /** A 200 response carrying the stored body. */
    private static Response fromStore(Request request, File stored) throws IOException {
        BufferedSource source = Okio.buffer(Okio.source(stored));
        try {
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, source.readByteArray())).build();
        } finally {
            source.close();
        }
    }

    /** Hex SHA-1 of the URL. */
    private static String key(String url) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8")))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds bytes to the entry; a write error drops the entry, never the read. */
    void write(byte[] b, int off, int len) {
        if (done)
            return;
        try {
            if (out == null) {
                file.getParentFile().mkdirs();
                temp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
                out = new FileOutputStream(temp);
            }
            out.write(b, off, len);
        } catch (IOException e) {
            abort();
        }
    }

    /** Makes what was written the stored body of the URL. */
    void commit() {
        if (done)
            return;
        write(new byte[0], 0, 0);
        if (done)
            return;
        done = true;
        try {
            out.close();
        } catch (IOException e) {
            temp.delete();
            return;
        }
        if (!temp.renameTo(file))
            temp.delete();
    }

    /** Drops what was written; the stored body stays as it was. */
    void abort() {
        if (done)
            return;
        done = true;
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
                // the temp file is deleted anyway
            }
            temp.delete();
        }
    }
}
