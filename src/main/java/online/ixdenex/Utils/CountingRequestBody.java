/*
 * Passes the content type and length straight through and counts bytes on their way out. writeTo
 * wraps the given sink in a counting sink and lets the wrapped body write into it. Each write adds
 * to a running total that goes to the listener.
 */
package online.ixdenex.Utils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body (keeping its content type and length) and reports the bytes written so far
 * to the listener.
 */
public class CountingRequestBody extends RequestBody {

    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }

    private final RequestBody delegate;
    private final Listener listener;

    public CountingRequestBody(RequestBody delegate, Listener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink countingSink = Okio.buffer(new CountingSink(sink));
        delegate.writeTo(countingSink);
        // The buffer holds the last bytes until it is flushed; without this the final progress
        // report could fall short of the full length.
        countingSink.flush();
    }

    private final class CountingSink extends ForwardingSink {
        private long bytesWritten = 0;

        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // The length comes from the wrapped body on every report; it may be -1 when that body
            // does not know its length.
            listener.onRequestProgress(bytesWritten, contentLength());
        }
    }
}
