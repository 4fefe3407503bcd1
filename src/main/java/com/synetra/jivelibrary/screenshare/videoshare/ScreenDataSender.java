package com.synetra.jivelibrary.screenshare.videoshare;

import app.transfer.DataBlock;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cuts each captured frame into blocks of at most blockSize bytes on its worker threads. A block is
 * the frame number (4 bytes), its index and the block count (2 bytes each), then its slice of the
 * frame; ScreenDataReceiver puts them back together.
 */
public class ScreenDataSender {

    public interface SendCallback {
        void onBlocksReady(ArrayList<DataBlock> arrBlocks);
    }

    static final int HEADER = 8;

    private final int blockSize;
    private final int threadCount;
    private final SendCallback callback;
    private ExecutorService workers;
    private int frameNumber = 0;

    public ScreenDataSender(int blockSize, int threadCount, SendCallback callback) {
        this.blockSize = blockSize;
        this.threadCount = threadCount;
        this.callback = callback;
        this.workers = Executors.newFixedThreadPool(threadCount);
    }

    public synchronized void enqueue(final byte[] frame) {
        final int number = ++frameNumber;
        workers.execute(() -> {
            ArrayList<DataBlock> blocks = split(number, frame);
            if (callback != null) callback.onBlocksReady(blocks);
        });
    }

    ArrayList<DataBlock> split(int number, byte[] frame) {
        int chunk = blockSize - HEADER;
        int count = Math.max(1, (frame.length + chunk - 1) / chunk);
        ArrayList<DataBlock> blocks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int from = i * chunk;
            int length = Math.min(chunk, frame.length - from);
            ByteBuffer buffer = ByteBuffer.allocate(HEADER + length);
            buffer.putInt(number).putShort((short) i).putShort((short) count).put(frame, from, length);
            DataBlock block = new DataBlock();
            block.setIndex(i);
            block.setData(buffer.array());
            blocks.add(block);
        }
        return blocks;
    }

    /** Drops the frames still waiting and numbers the next share's frames from the start. */
    public synchronized void resetQueue() {
        clearQueue();
        frameNumber = 0;
    }

    /** Drops the frames still waiting to be cut. */
    public synchronized void clearQueue() {
        workers.shutdownNow();
        workers = Executors.newFixedThreadPool(threadCount);
    }
}
