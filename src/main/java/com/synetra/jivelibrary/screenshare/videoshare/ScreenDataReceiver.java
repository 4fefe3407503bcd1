package com.synetra.jivelibrary.screenshare.videoshare;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

/**
 * Puts the blocks of ScreenDataSender back into frames. A whole frame is unzipped (the capturer
 * gzips its JPEG) and handed on; the sender's 15-byte stop header ('0' and zero bytes) ends the
 * share. Frames older than the newest one shown are dropped.
 */
public class ScreenDataReceiver {

    public interface ReceiveCallback {
        void onData(byte[] arrDecrBytes);

        void onStart();

        void onStop();
    }

    private final int blockSize;
    private final ReceiveCallback callback;
    private final HashMap<Integer, byte[][]> frames = new HashMap<>();
    private int lastShown = 0;

    public ScreenDataReceiver(int blockSize, ReceiveCallback callback) {
        this.blockSize = blockSize;
        this.callback = callback;
    }

    public synchronized void onData(byte[] block) {
        if (isStopHeader(block)) {
            frames.clear();
            lastShown = 0;
            callback.onStop();
            return;
        }
        if (block.length < ScreenDataSender.HEADER) return;
        callback.onStart();
        ByteBuffer buffer = ByteBuffer.wrap(block);
        int number = buffer.getInt();
        int index = buffer.getShort();
        int count = buffer.getShort();
        if (number <= lastShown || index < 0 || index >= count) return;
        byte[][] parts = frames.get(number);
        if (parts == null) {
            parts = new byte[count][];
            frames.put(number, parts);
        }
        parts[index] = java.util.Arrays.copyOfRange(block, ScreenDataSender.HEADER, block.length);
        for (byte[] part : parts) {
            if (part == null) return;
        }
        frames.keySet().removeIf(n -> n <= number);
        lastShown = number;
        try {
            ByteArrayOutputStream whole = new ByteArrayOutputStream(parts.length * blockSize);
            for (byte[] part : parts) whole.write(part);
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(whole.toByteArray()))) {
                in.transferTo(image);
            }
            callback.onData(image.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static boolean isStopHeader(byte[] block) {
        if (block.length != 15 || block[0] != '0') return false;
        for (int i = 1; i < block.length; i++) {
            if (block[i] != 0) return false;
        }
        return true;
    }
}
