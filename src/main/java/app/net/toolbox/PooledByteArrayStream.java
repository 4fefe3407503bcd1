/*
 * ByteArrayOutputStream whose backing array is borrowed from a DeviceUtils pool and handed back
 * when the stream is closed. Writes grow the buffer through the pool before the superclass writes.
 */
package app.net.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayStream extends ByteArrayOutputStream {
    private final DeviceUtils pool;

    public PooledByteArrayStream(DeviceUtils pool, int size) {
        this.pool = pool;
        // The requested size is raised to at least 256 bytes, so a size of 0 still gets 256.
        buf = pool.getBuffer(Math.max(size, 256));
    }

    /**
     * Example: with count 250 and a 256-byte buffer, writing 10 bytes needs 260, so a 520-byte
     * buffer is fetched, 250 bytes are copied, and the old array is returned.
     */
    private void ensureCapacity(int more) {
        if (this.count + more > this.buf.length) {
            byte[] newbuf = this.pool.getBuffer((this.count + more) * 2);
            System.arraycopy(this.buf, 0, newbuf, 0, this.count);
            this.pool.returnBuffer(this.buf);
            this.buf = newbuf;
        }
    }

    public void close() throws IOException {
        this.pool.returnBuffer(this.buf);
        this.buf = null;
        super.close();
    }

    public void finalize() {
        this.pool.returnBuffer(this.buf);
    }

    /**
     * Capacity is ensured first, so the superclass finds room and never grows the array outside
     * the pool.
     */
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }

    public synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }
}
