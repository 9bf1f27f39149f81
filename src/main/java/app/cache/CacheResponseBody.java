package app.cache;

import g.e0;
import g.y;

import h.h_2;
import h.p;

/**
 * Response body wrapper that, when a cache is given, reads the wrapped body through a
 * {@link CachingSource} so the data is handed to the cache as it is consumed.
 */
class CacheResponseBody extends e0 {

    private final CacheStore cache;

    private final e0 body;
    private h_2 bufferedSource;

    CacheResponseBody(e0 body, CacheStore cache) {
        this.body = body;
        this.cache = cache;
    }

    @Override public y F() {
        return body.F();
    }

    @Override public h_2 G() {
        if (cache == null)
            return body.G();

        // Each call wraps a fresh caching source and keeps only the latest for close(); the
        // wrapped body's length goes along.
        bufferedSource = p.d(p.l(new CachingSource(body.G().v0(), cache, e())));
        return bufferedSource;
    }

    @Override public void close() {
        // Stays null until G() runs with a cache; close errors are printed, not thrown.
        if (bufferedSource != null) {
            try {
                bufferedSource.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override public long e() {
        return body.e();
    }

}
