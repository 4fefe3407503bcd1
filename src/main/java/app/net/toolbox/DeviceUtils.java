package app.net.toolbox;

import java.util.ArrayList;
import java.util.List;

/**
 * The byte-buffer pool that PooledByteArrayStream takes its buffers from and gives them back to: a
 * buffer given back is handed out again for a request that it is large enough for, so that repeated
 * reads reuse buffers instead of allocating new ones. Up to 64 KB of buffers are kept.
 */
public class DeviceUtils {

    private static final int LIMIT = 64 * 1024;
    private final List<byte[]> buffers = new ArrayList<>();
    private int size;

    /** A kept buffer of at least len bytes, or a new one. */
    public synchronized byte[] getBuffer(int len) {
        for (int i = 0; i < buffers.size(); i++) {
            if (buffers.get(i).length >= len) {
                size -= buffers.get(i).length;
                return buffers.remove(i);
            }
        }
        return new byte[len];
    }

    /** Keeps a buffer for reuse, the oldest going first past the limit; null is ignored. */
    public synchronized void returnBuffer(byte[] buffer) {
        if (buffer == null || buffer.length > LIMIT) {
            return;
        }
        buffers.add(buffer);
        size += buffer.length;
        while (size > LIMIT) {
            size -= buffers.remove(0).length;
        }
    }
}
