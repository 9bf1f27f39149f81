package app.cache;

import okhttp3.ResponseBody;
import okhttp3.MediaType;

import okio.BufferedSource;
import okio.Okio;

/**
 * Response body wrapper that, when a cache is given, reads the wrapped body through a
 * {@link CachingSource} so the data is handed to the cache as it is consumed.
 */
class CacheResponseBody extends ResponseBody {

    private final CacheStore cache;

    private final ResponseBody body;
    private BufferedSource bufferedSource;

    CacheResponseBody(ResponseBody body, CacheStore cache) {
        this.body = body;
        this.cache = cache;
    }

    @Override public MediaType contentType() {
        return body.contentType();
    }

    @Override public BufferedSource source() {
        if (cache == null)
            return body.source();

        // The first call wraps the body in a caching source, and later calls return that one; the
        // wrapped body's length goes along.
        if (bufferedSource == null)
            bufferedSource = Okio.buffer(Okio.source(new CachingSource(body.source().inputStream(), cache, contentLength())));
        return bufferedSource;
    }

    @Override public void close() {
        // bufferedSource stays null until source() runs with a cache; until then the wrapped body
        // is closed directly. Close errors are printed, not thrown.
        if (bufferedSource == null) {
            body.close();
        } else {
            try {
                bufferedSource.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override public long contentLength() {
        return body.contentLength();
    }

}
