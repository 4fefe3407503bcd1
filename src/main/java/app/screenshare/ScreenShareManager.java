/*
 * Moves screen images both ways between this device and a peer, with every byte going out and
 * coming in through the Listener. Outgoing, ScreenCapturer hands frame bytes to ScreenDataSender,
 * whose onBlocksReady wraps the blocks in a ResultList and queues it in pendingBatches while
 * sharing is true. A SendThread then claims the sending flag and calls sendNextBatch, which passes
 * each block to onBlockToSend and starts a BlockResendThread. Incoming, onDataReceived parses an
 * id header, filters packets by the receive state and a short ignore window, and passes the
 * payload to ScreenDataReceiver, whose callbacks decode a Bitmap and switch receiving on and off.
 * The constructor runs initComponents, so the three components exist before any other call.
 */
package app.screenshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.chat.CryptoHelper;
import app.network.DataUtils;
import app.results.ResultList;
import app.transfer.DataBlock;

import com.synetra.jivelibrary.screenshare.videoshare.ScreenCapturer;
import com.synetra.jivelibrary.screenshare.videoshare.ScreenDataReceiver;
import com.synetra.jivelibrary.screenshare.videoshare.ScreenDataSender;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public class ScreenShareManager {
    /**
     * Block size passed to both ScreenDataSender and ScreenDataReceiver, so the sending and
     * receiving sides are built with the same value.
     */
    private final int blockSize = 1200;
    private final int threadCount = 2;
    private ScreenCapturer consentDialog;
    private ScreenDataSender blockSender;
    private ScreenDataReceiver screenReceiver;
    /**
     * Capture interval passed to ScreenCapturer; initComponents sets it back to 100 before
     * building the capturer.
     */
    private int captureInterval = 100;
    private final int promptDelay = 50;
    Context context;
    Activity activity;
    Listener listener;
    /**
     * FIFO of batches waiting to send; enqueueBatch, sendNextBatch, SendThread and stopSending
     * touch it inside synchronized blocks on this manager.
     */
    ArrayList<ResultList> pendingBatches = new ArrayList<>();
    /**
     * Set only inside SendThread's locked check, so a SendThread goes on to sendNextBatch only
     * while no other send has claimed the flag; sendNextBatch, clearQueue and stopSending clear
     * it.
     */
    boolean sending = false;
    /**
     * When true, block and header bytes go through CryptoHelper with the listener's key before the
     * prefix byte is added, and received payloads are decrypted after the header is stripped.
     */
    boolean encrypted = false;
    boolean sharing = false;
    boolean receiving = false;
    /**
     * Id read from the latest packet while receiving; stopReceiving copies it into lastId before
     * clearing it.
     */
    String pendingId = "";
    /**
     * Time in milliseconds of the last packet taken while receiving; stopReceiving resets it to 0.
     */
    long lastReceivedAt = 0;
    /**
     * Together with lastId, marks a 1.5 s window after stopReceiving in which packets that carry
     * the old id are dropped.
     */
    boolean ignoringDuplicate = false;
    String lastId = "";
    ResultList currentBatch;
    /**
     * The one resend loop in use; sendNextBatch cancels it before starting a new one, so only the
     * newest batch is repeated.
     */
    BlockResendThread resendThread;

    public ScreenShareManager(Context context, Activity activity, Listener listener) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        pendingBatches = new ArrayList<>();
        initComponents();
    }

    /**
     * Puts the UTF-8 bytes of the prefix in front of the data. For example, prefix "7" with a
     * 100-byte block gives 101 bytes that start with the byte for '7'. If concat throws, the input
     * comes back unchanged. sendBatch uses "7" and HeaderSenderThread uses "5".
     */
    public byte[] encrypt(byte[] arrBytes, String prefix) {
        try {
            byte[] idBytes = prefix.getBytes(StandardCharsets.UTF_8);
            arrBytes = DataUtils.concat(idBytes, arrBytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return arrBytes;
    }

    /**
     * Reads the head of the queue without removing it, sends it, and then starts the resend loop
     * for it. The head is removed only after the send, so batches that enqueueBatch adds meanwhile
     * line up behind it. Clearing sending and calling scheduleSend afterwards lets the next batch
     * go out on a fresh thread.
     */
    public void sendNextBatch() {
        try {
            ResultList batch;
            synchronized (this) {
                batch = pendingBatches.get(0);
            }
            // Cancels the earlier batch's resend loop first, so two batches are never repeated at
            // the same time.
            if (resendThread != null) {
                resendThread.cancel();
            }
            currentBatch = batch;
            sendBatch(currentBatch);
            resendThread = new BlockResendThread(currentBatch);
            resendThread.start();
            if (listener != null) {
                if (batch.getItems() != null) {
                    listener.onDebugMessage("nBlocks = " + batch.getItems().size());
                }
            }
            synchronized (this) {
                if (pendingBatches.size() > 0) {
                    pendingBatches.remove(0);
                }
            }
            sending = false;
            scheduleSend();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public long getLastReceivedAt() {
        return lastReceivedAt;
    }

    public String getPendingId() {
        return pendingId;
    }

    /**
     * Adds the batch under the lock, then starts a SendThread. That thread sends nothing if a send
     * is already in progress, the queue is empty or sharing is false.
     */
    public void enqueueBatch(ResultList batch) {
        try {
            synchronized (this) {
                pendingBatches.add(batch);
            }
            scheduleSend();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends each block of the batch as a separate message in list order. Each block is optionally
     * encrypted and then given the "7" prefix before it reaches onBlockToSend. The key is read
     * once per call, and an empty batch sends nothing.
     */
    public void sendBatch(ResultList batch) {
        try {
            CryptoHelper cryptoHelper = new CryptoHelper();
            String key = "";
            if (listener != null) {
                key = listener.getEncryptKey();
            }
            ArrayList<DataBlock> arrBlocks = batch.getItems();
            for (int iBlock = 0; iBlock < arrBlocks.size(); iBlock++) {
                DataBlock block = arrBlocks.get(iBlock);
                byte[] arr1Bytes = block.getData();
                if (encrypted) {
                    arr1Bytes = cryptoHelper.encryptPrefixedBytes(arr1Bytes, key);
                }
                byte[] arr2Bytes = encrypt(arr1Bytes, "7");
                if (listener != null) {
                    listener.onBlockToSend(arr2Bytes);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void initComponents() {
        try {
            captureInterval = 100;

            // The capturer is built with the capture interval and prompt delay and with two UI
            // strings, one of them shown when the user does not share. The callback below links
            // its events to this manager.
            consentDialog = new ScreenCapturer(context, activity, "Screen Share", captureInterval, promptDelay, "You have chosen not to screen share", new ScreenCapturer.CaptureCallback() {
                @Override
                public void onProjectionStarted() {
                    try {
                        // Setting sharing here is what lets onBlocksReady queue batches and lets
                        // SendThread and BlockResendThread run.
                        sharing = true;
                        if (listener != null) {
                            listener.onShareDeclined();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFrame(byte[] arrDecrBytes) {
                    try {
                        if (blockSender != null) {
                            Log.v("JiveTest1", "share onImageByteDataAvailable");
                            blockSender.enqueue(arrDecrBytes);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public String getLastMessage() {
                    return listener != null ? listener.getUserId() : "";
                }

                // Only acts if sharing was on. It starts the header broadcast and then clears
                // sharing, which stops new batches from being queued or resent.
                @Override
                public void onProjectionFailed() {
                    try {
                        if (sharing) {
                            sendHeader();
                            sharing = false;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            blockSender = new ScreenDataSender(blockSize, threadCount, new ScreenDataSender.SendCallback() {
                @Override
                public void onBlocksReady(ArrayList<DataBlock> arrBlocks) {
                    try {
                        Log.v("JiveTest1", "send sendBlockByteData arrBlocks.size = " + String.valueOf(arrBlocks.size()));
                        Log.v("ScreenDataShare1", "arrBlocks.size = " + String.valueOf(arrBlocks.size()));
                        if (sharing == true) {
                            ResultList batch = new ResultList(arrBlocks);
                            enqueueBatch(batch);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            screenReceiver = new ScreenDataReceiver(blockSize, new ScreenDataReceiver.ReceiveCallback() {
                @Override
                public void onData(byte[] arrDecrBytes) {
                    try {
                        Bitmap objScreenBitmap = BitmapFactory.decodeByteArray(arrDecrBytes, 0, arrDecrBytes.length);
                        Log.v("JiveTest6", objScreenBitmap == null ? "objScreenBitmap = null" : "objScreenBitmap != null");
                        if (listener != null) {
                            listener.onScreenBitmap(objScreenBitmap);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    try {
                        boolean allowed = listener != null && listener.isReceiveEnabled();
                        if (receiving == false) {
                            if (allowed) {
                                Log.v("JiveTest6", "onStartReceiveScreenShare 1");
                                receiving = true;
                                ignoringDuplicate = false;
                                lastId = "";
                                if (listener != null) {
                                    listener.onReceiveStarted();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onStop() {
                    try {
                        if (receiving) {
                            stopReceiving();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isReceiving() {
        return receiving;
    }

    public boolean isSharing() {
        return sharing;
    }

    /**
     * Only results that carry ScreenCapturer.REQUEST_CODE are forwarded to the capturer; other
     * request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            if (requestCode == ScreenCapturer.REQUEST_CODE) {
                if (consentDialog != null) {
                    consentDialog.onActivityResult(requestCode, resultCode, intent);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        try {
            if (consentDialog != null) {
                consentDialog.onConfigurationChanged(newConfig);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A packet holds four ASCII digits giving the id count, then 15-byte ids, one more byte, and
     * the payload. Only the first id is read, from bytes 4 to 18. For example, "0001", a 15-byte
     * id and one extra byte put the payload at offset 20, so a 120-byte packet carries 100 bytes.
     * If the first four bytes are not digits, parseInt throws and the packet is dropped in the
     * catch.
     */
    public void onDataReceived(byte[] bytes) {
        try {
            // Incoming data while sharing ends both the local share and any receive state before
            // the packet is handled.
            if (sharing) {
                stopSharing();
                stopReceiving();
            }

            byte[] arr0Bytes = Arrays.copyOfRange(bytes, 0, 4);
            int nIDs = Integer.parseInt(new String(arr0Bytes, "UTF-8"));

            String id = "";
            if (nIDs >= 1) {
                if (bytes.length >= 19) {
                    byte[] arr1Bytes = Arrays.copyOfRange(bytes, 4, 19);
                    id = new String(arr1Bytes, "UTF-8");
                }
            }

            // While receiving, every packet is taken and refreshes the id and timestamp. Otherwise
            // a packet with an id is taken unless it matches the id still inside the ignore
            // window, and a different id ends that window early. A packet without an id is
            // dropped.
            boolean shouldProcess;
            if (receiving == true) {
                shouldProcess = true;
                pendingId = id;
                lastReceivedAt = System.currentTimeMillis();
            } else if (id.length() > 0) {
                if (ignoringDuplicate && id.equals(lastId)) {
                    shouldProcess = false;
                } else {
                    if (!id.equals(lastId)) {
                        ignoringDuplicate = false;
                        lastId = "";
                    }
                    shouldProcess = true;
                }
            } else {
                shouldProcess = false;
            }

            if (shouldProcess) {
                int nOffset = 4 + nIDs * 15 + 1; // count, 15-byte ids, then one more byte before the payload
                // Packets no longer than the header carry no payload and are skipped.
                if (bytes.length > nOffset) {
                    byte[] arr1Bytes = new byte[bytes.length - nOffset];
                    System.arraycopy(bytes, nOffset, arr1Bytes, 0, arr1Bytes.length);

                    String key = "";
                    if (listener != null) {
                        key = listener.getEncryptKey();
                    }

                    CryptoHelper cryptoHelper = new CryptoHelper();
                    if (encrypted) {
                        arr1Bytes = cryptoHelper.decryptPrefixedBytes(arr1Bytes, key);
                    }

                    Log.v("JiveTest6", "received data arrDecrBytes = " + arr1Bytes.length);
                    screenReceiver.onData(arr1Bytes);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts a new thread on every call; whether anything is sent is decided inside SendThread
     * under the lock.
     */
    public void scheduleSend() {
        try {
            new SendThread().start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void sendHeader() {
        try {
            new HeaderSenderThread().start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setActivity(android.app.Activity activity) {
        this.activity = activity;
    }

    public void reset() {
        try {
            clearQueue();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives pendingBatches a fresh empty list and clears sending. On the UI thread it then resets
     * the sender's queue and asks the capturer for capture again. activity must be non-null here.
     */
    public void clearQueue() {
        try {
            pendingBatches = new ArrayList<>();
            sending = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (blockSender != null) {
                            blockSender.resetQueue();
                        }
                        consentDialog.requestCapture();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the id before clearing the receive state. It then blocks that id for 1.5 s, so late
     * packets from the session that just ended are dropped instead of being taken. No new window
     * opens if one is already running or the id is empty.
     */
    public void stopReceiving() {
        try {
            String id = pendingId;
            receiving = false;
            pendingId = "";
            lastReceivedAt = 0;
            if (listener != null) {
                listener.onReceiveStopped();
            }
            if (!ignoringDuplicate) {
                if (id.length() > 0) {
                    ignoringDuplicate = true;
                    lastId = id;
                    new Thread() {
                        public void run() {
                            try {
                                // After 1500 ms the window is cleared whatever id it holds.
                                Thread.sleep(1500);
                                ignoringDuplicate = false;
                                lastId = "";
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void stopSharing() {
        try {
            // sharing is cleared before the panel hears of the stop, so it shows the share tool again;
            // this also ends BlockResendThread within one 5 s interval. Sending stops before the header goes out.
            sharing = false;
            stopSending();
            sendHeader();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Notifies the listener first, then stops capture and empties the sender queue on the UI
     * thread, and finally empties the pending batches under the lock. The capturer and sender
     * calls depend on activity being non-null.
     */
    public void stopSending() {
        try {
            if (listener != null) {
                listener.onSharingStopped();
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        consentDialog.stopCapture();
                        if (blockSender != null) {
                            blockSender.clearQueue();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            synchronized (this) {
                if (pendingBatches != null) {
                    pendingBatches.clear();
                }
            }
            sending = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Points the manager and the capturer at a new activity and context, for example after the
     * activity is recreated, while keeping the existing components and state.
     */
    public void attach(Activity activity, Context context) {
        try {
            setActivity(activity);
            this.context = context;
            if (consentDialog != null) {
                consentDialog.updateActivity(activity, context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the same batch again every 5 seconds until cancel is called or sharing turns false.
     * Both flags are checked again after each sleep, so a stop during the wait prevents one more
     * send.
     */
    class BlockResendThread extends Thread {
        private final int intervalSeconds = 5;
        boolean bRunning = true;
        ResultList batch;

        public BlockResendThread(ResultList batch) {
            this.batch = batch;
        }

        public void cancel() {
            bRunning = false;
        }

        public void run() {
            try {
                while ((bRunning) && (sharing)) {
                    Thread.sleep(intervalSeconds * 1000);
                    if ((bRunning) && (sharing)) {
                        sendBatch(batch);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a 15-byte block whose first byte is '0' and whose other bytes are zero. It is
     * optionally encrypted and given the "5" prefix, which makes 16 bytes when unencrypted. The
     * block is sent four times 200 ms apart, about 600 ms in all, with no sleep after the last
     * send.
     */
    class HeaderSenderThread extends Thread {
        public void run() {
            try {
                String str0 = "0";
                byte[] byt0Bytes = new byte[15];
                byt0Bytes[0] = str0.getBytes(StandardCharsets.UTF_8)[0];

                String key = "";
                if (listener != null) {
                    key = listener.getEncryptKey();
                }

                CryptoHelper cryptoHelper = new CryptoHelper();
                byte[] arrEncrBytes = byt0Bytes;
                if (encrypted) {
                    arrEncrBytes = cryptoHelper.encryptPrefixedBytes(byt0Bytes, key);
                }
                arrEncrBytes = encrypt(arrEncrBytes, "5");

                int MAX = 4;
                int VARIABLE = 200;
                int i = 0;
                while (i < MAX) {
                    if (listener != null) {
                        listener.onBlockToSend(arrEncrBytes);
                    }
                    i++;
                    if (i < MAX) {
                        Thread.sleep(VARIABLE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The check and the setting of sending happen on the same monitor that enqueueBatch and
     * sendNextBatch lock. Because of this, two SendThreads started together cannot both see the
     * flag as false and both start sendNextBatch.
     */
    class SendThread extends Thread {
        public void run() {
            try {
                boolean start = false;
                synchronized (ScreenShareManager.this) {
                    if ((sending == false) && (pendingBatches.size() > 0) && (sharing)) {
                        sending = true;
                        start = true;
                    }
                }
                if (start) {
                    sendNextBatch();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * onBlockToSend and getEncryptKey are called from SendThread, BlockResendThread and
     * HeaderSenderThread as well as from callers' threads, so implementations cannot assume they
     * run on the UI thread.
     */
    public interface Listener {
        void onShareDeclined();
        void onSharingStopped();
        void onScreenBitmap(Bitmap objScreenBitmap);
        void onDebugMessage(String message);
        void onReceiveStarted();
        String getUserId();
        String getEncryptKey();
        void onBlockToSend(byte[] bytes);
        boolean isReceiveEnabled();
        void onReceiveStopped();
    }

}
