package app.cache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes a response body through and hands every byte read to a {@link CacheStore} entry. The
 * entry is committed when the stream ends having delivered the whole body (contentLength -1 means
 * unknown); a body closed or failing before its end is dropped.
 */
public class CachingSource extends InputStream {

    private final InputStream in;
    private final CacheStore cache;
    private final long contentLength;
    private long count;
    private boolean ended;

    public CachingSource(InputStream in, CacheStore cache, long contentLength) {
        this.in = in;
        this.cache = cache;
        this.contentLength = contentLength;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return n == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        if (n > 0) {
            count += n;
            cache.write(b, off, n);
        } else if (n == -1 && !ended) {
            ended = true;
            if (contentLength == -1 || count == contentLength)
                cache.commit();
            else
                cache.abort();
        }
        return n;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        if (!ended) {
            ended = true;
            cache.abort();
        }
        in.close();
    }
}
