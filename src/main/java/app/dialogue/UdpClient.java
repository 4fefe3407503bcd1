/*
 * Sends text over UDP on short-lived threads and hands every received datagram to a DataListener
 * from a background receive thread. reset creates a fresh unbound socket with address reuse and
 * starts a ReceiveThread, which waits on the socket's monitor until the socket is bound. Either
 * bindSocket binds it to a chosen port, or a send binds it implicitly and sendPacket then notifies
 * that same monitor. The socket monitor is therefore the handshake shared by sender and receiver
 * threads. stop and reset end the receiver by clearing its flag and closing the socket.
 */
package app.dialogue;

import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class UdpClient implements Serializable {

    DataListener listener;
    DatagramSocket socket;
    ReceiveThread receiveThread;
    String host = "";
    int port = 0;
    String address = "";
    int localPort = 0;

    /**
     * Wall-clock milliseconds of the last markActivity call; stays 0 until the first call.
     */
    public long lastActivity = 0;


    /**
     * Called on the receive thread, not the main thread, with the text decoded from the datagram
     * and a copy of exactly its received bytes.
     */
    public static interface DataListener {
        public void onDataReceived(String strData, byte[] data);
    }

    /**
     * Closing the socket after shutdown is what ends a receiver blocked in receive, since receive
     * then throws. The closed socket is kept, so sending or receiving again needs reset.
     */
    public void stop() {
        try {
            if (this.receiveThread != null) {
                receiveThread.shutdown();
            }
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a String carried in msg.obj to the listener, passing a new one-byte array instead
     * of any received bytes; a non-String obj throws ClassCastException, which is caught and
     * printed.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                String strMessage = (String) msg.obj;
                if (listener != null) {
                    listener.onDataReceived(strMessage, new byte[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    MessageHandler handler;

    public UdpClient(DataListener listener) {
        this.listener = listener;
        // A no-argument Handler binds to the looper of the constructing thread, so the client must
        // be created on a thread that has one.
        this.handler = new MessageHandler();
    }

    /**
     * Binds only a socket that is not yet bound; an already bound socket skips straight to
     * restarting the receiver.
     */
    public void bindSocket(DatagramSocket socket, final int port) {
        try {
            if (socket != null && !socket.isBound()) {
                socket.bind(new InetSocketAddress(port));
            }
            if (socket != null) {
                // The new receiver reads this.socket, not the socket argument, so the two should
                // be the same object.
                this.startReceiving();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call sends on its own thread, so two quick calls may go out in either order. A null
     * socket field sends nothing and reports no error.
     */
    public void sendMessage(String message, String destAddress, int destPort) {
        try {
            SendThread objSendThread = new UdpClient.SendThread(socket, message, new byte[0], false, true, destAddress, destPort, false);
            objSendThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Carries one send's arguments onto a worker thread so the DNS lookup and send stay off the
     * caller's thread.
     */
    class SendThread extends Thread {

        DatagramSocket socket;
        String message = "";
        String destAddress = "192.168.1.4";
        int destPort = 0;
        byte[] data;
        boolean rawBytes;
        boolean hasDestination;
        boolean bindAfterSend;

        public SendThread(DatagramSocket socket, String message, byte[] data, boolean rawBytes, boolean hasDestination, String destAddress, int destPort, boolean bindAfterSend) {
            this.socket = socket;
            this.message = message;
            this.data = data;
            this.rawBytes = rawBytes;
            this.hasDestination = hasDestination;
            this.destAddress = destAddress;
            this.destPort = destPort;
            this.bindAfterSend = bindAfterSend;
        }

        public void run() {
            try {
                sendPacket(socket, message, data, rawBytes, hasDestination, destAddress, destPort);
                if (socket != null) {
                    // After the send the socket is bound, so this passes its current port and
                    // bindSocket only restarts the receiver.
                    int orgPort = socket.getLocalPort();
                    if (this.bindAfterSend) {
                        bindSocket(socket, orgPort);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ReceiveThread extends Thread {

        boolean running = true;
        DatagramSocket socket;
        public ReceiveThread(DatagramSocket socket) {
            this.socket = socket;
        }

        /**
         * Wakes a thread still waiting for the bind at once; otherwise this takes effect only after
         * a blocked receive returns. Closing the socket unblocks it with an exception, which ends
         * the thread.
         */
        public void shutdown() {
            running = false;
            if (socket != null) {
                synchronized (socket) {
                    socket.notifyAll();
                }
            }
        }

        public void run() {
            try {

                // 65535 bytes is the largest size a UDP datagram can have, so no datagram is
                // truncated.
                byte[] buffer = new byte[65535];
                // Waits until bindSocket or a first send has bound the socket, so no port is chosen here.
                if (socket != null) {
                    synchronized (socket) {
                        while (running && !socket.isBound()) {
                            socket.wait();
                        }
                    }
                }
                while(running) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    if (socket != null) {
                        socket.receive(packet);
                    }

                    // The buffer is reused on every pass, so the listener gets its own copy. The
                    // text is decoded with the platform default charset.
                    byte[] bits = new byte[packet.getLength()];
                    System.arraycopy(buffer, 0, bits, 0, packet.getLength());
                    String strReceived = new String(buffer, 0, packet.getLength());
                    if (listener != null) {
                        listener.onDataReceived(strReceived, bits);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * rawBytes picks bits as the payload; otherwise strMessage is encoded with the platform
     * default charset. With hasDestination false the packet has no address, so the socket must
     * already be connected or send throws.
     */
    public void sendPacket(DatagramSocket socket, String strMessage, byte[] bits, boolean rawBytes, boolean hasDestination, String destAddress, int destPort) {
        try {
            byte[] message = bits;
            if (!rawBytes) {
                message = strMessage.getBytes();
            }
            DatagramPacket packet = null;
            if (hasDestination) {
                // getByName accepts a literal IP or a host name and may block on a DNS lookup.
                InetAddress address = InetAddress.getByName(destAddress);
                packet = new DatagramPacket(message, message.length, address, destPort);
            } else {
                packet = new DatagramPacket(message, message.length);
            }
            if (socket != null) {
                socket.send(packet);
                // The first send binds an unbound socket to an ephemeral port; notifying wakes a
                // ReceiveThread waiting for that bind.
                synchronized (socket) {
                    socket.notifyAll();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        try {

            if (this.receiveThread != null) {
                receiveThread.shutdown();
            }
            if (this.socket != null) {
                this.socket.close();
            }
            // Creating the socket unbound lets setReuseAddress take effect, as it must be set
            // before bind.
            this.socket = new DatagramSocket(null);
            this.socket.setReuseAddress(true);
            startReceiving();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startReceiving() {
        try {
            // The old receiver may still be blocked in receive on the same socket until a datagram
            // arrives or the socket closes.
            if (this.receiveThread != null) {
                this.receiveThread.shutdown();
            }
            this.receiveThread = new UdpClient.ReceiveThread(this.socket);
            this.receiveThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void markActivity() {
        try {
            this.lastActivity = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
