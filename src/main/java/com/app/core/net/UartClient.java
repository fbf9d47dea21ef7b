/*
 * Keeps a TCP connection to host:port on a worker from a shared pool, sends every chunk of
 * received text back to the peer and reports events to a DiscoveryListener. start creates a new
 * flag and submits runLoop, which sets up a non-blocking channel and selector and then loops
 * through selectReady, selectedKeys and handleKeys. A completed connect reports onServiceFound and
 * starts a Timer that checks the time of the last received data. Each read is stored in
 * lastMessage, written back through sendCommand and reported with onServiceLost. A silence of more
 * than 15 s or a closed stream leads to stop, which clears the flag, cancels the timer and closes
 * the channel, and then to onStart; stopClient runs the same stop from outside.
 */
package com.app.core.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import com.c.a.d.Heartbeat;
import com.app.core.util.Logger2;
import com.app.core.util.ThreadUtil;

public class UartClient {

    /**
     * May be null; every callback is guarded by a null check.
     */
    DiscoveryListener       listener        = null;
    /**
     * One Timer thread per connection; startHeartbeat replaces it and stopHeartbeat cancels it.
     */
    Timer                   heartbeatTimer  = null;
    /**
     * Shared between the worker thread, which updates it in recordMessage, and the Timer thread,
     * which reads it; the same object is mutated in place.
     */
    Heartbeat               lastMessage     = new Heartbeat();
    private SocketChannel   channel;
    private Selector        selector;
    private String          host            = "";
    private int             port            = 8899;
    /**
     * Holds the flag from the latest start; stopClient and sendCommand read it here, while the
     * worker uses the copy passed to runLoop.
     */
    private AtomicBoolean   running;
    /**
     * Static, so every instance submits work to one cached pool, created by the first constructor
     * that finds it null.
     */
    private static ExecutorService executor;


    public UartClient(String host, int port, DiscoveryListener listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;

        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }

    }

    /**
     * 等待通道事件，最多2秒
     */
    private synchronized int selectReady(AtomicBoolean running) {
        int ready = 0;
        try {
            if (running.get() && selector != null) {
                // Blocks up to 2000 ms while holding this object's monitor, so sendCommand,
                // stopClient and the heartbeat's stop wait until it returns.
                ready = this.selector.select(2000);
            }
        } catch (IOException e) {
            // Reports code 2 and returns 0, which makes runLoop sleep 50 ms and call select again
            // with the same flag.
            e.printStackTrace();
            Logger2.log("UartPresenter", this.address() + "  select() IOException:" + e.getLocalizedMessage());
            if (listener != null) {
                listener.onError(e, 2);
            }
            this.ignore(running);
        }
        return ready;
    }


    /**
     * 获取SelectionKeys
     */
    private synchronized Set<SelectionKey> selectedKeys(AtomicBoolean running) {
        Set<SelectionKey> selectedKeys = null;
        // Returns null after the flag is cleared or the selector is released, so runLoop retries
        // instead of using a closed selector.
        if (running.get() && selector != null) {
            selectedKeys = this.selector.selectedKeys();
        }
        return selectedKeys;
    }

    /**
     * 返回host:port，用于日志
     */
    private String address() {
        return this.host + ":" + this.port;
    }

    /**
     * 开始保持心跳
     */
    private void startHeartbeat(AtomicBoolean running) {

        // stop first.
        if (this.heartbeatTimer != null) {
            this.heartbeatTimer.cancel();
            this.heartbeatTimer = null;
        }

        // The first check runs 500 ms after connect, then every 2000 ms. For a last message at
        // time t, the first check after t+15000 ms fires, so the stop comes at most about t+17000
        // ms.
        // A new connection starts its 15 s window from now.
        Heartbeat current = getLastMessage();
        // Resetting the timestamp keeps a message recorded on a previous connection from
        // triggering an immediate timeout.
        if (current != null) {
            current.setTimestamp(System.currentTimeMillis());
        }
        this.heartbeatTimer = new Timer();
        this.heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                Heartbeat lastMsg = getLastMessage();
                // The timeout applies only while the recorded type is non-empty, which
                // recordMessage sets from received text.
                if (lastMsg != null && lastMsg.getType().length() > 0 &&
                        (System.currentTimeMillis() - lastMsg.getTimestamp()) > 15 * 1000) {

                    Logger2.log("UartPresenter", address() + "  heartbeatTimeout");

                    // Uses the flag captured when the connection completed, and stop cancels this
                    // same Timer; the run that is executing still finishes, so onStart is called
                    // afterwards.
                    stop(running);
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            }
        }, 500, 2000);
    }

    /**
     * 停止心跳机制
     */
    private void stopHeartbeat() {
        if (this.heartbeatTimer != null) {
            this.heartbeatTimer.cancel();
            this.heartbeatTimer = null;
        }
    }

    /**
     * 发送指令
     */
    public synchronized void sendCommand(String command) {
        // getBytes uses the platform default charset, the same one the read path uses to build the
        // string.
        byte [] requestMsg = command.getBytes();

        ByteBuffer bb = ByteBuffer.wrap(requestMsg, 0, requestMsg.length);
        // channel is tested first, so before any start the null flag is never reached; writes
        // happen only on an open, connected channel.
        if (this.channel != null && this.running.get() && this.channel.isOpen() && this.channel.isConnected()) {
            try {
                // A non-blocking write may take only some bytes, or none, so the loop repeats
                // until the buffer is drained.
                while (bb.hasRemaining()) {
                    this.channel.write(bb);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger2.log("UartPresenter", "sendCommand IOException:" + e.getLocalizedMessage());
            }
            bb.clear();
        }
    }

    /**
     * 开始
     */
    public void start() {
        if (this.host == null || this.host.length() <= 0) {
            Logger2.log("UartPresenter", "IP不正确:" + null);
            return;
        }

        final AtomicBoolean flag = new AtomicBoolean(true);
        // Assigned on the calling thread before the task is submitted, so a stopClient right after
        // start clears the same flag the worker will check.
        running = flag;
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Each run gets a new flag, and the loop reads only the one passed to it. A stop
                // that came before this worker ran has cleared it, so nothing is opened.
                if (flag.get()) {
                    runLoop(flag);
                }
            }
        });
    }

    /**
     * 最后收到的数据
     */
    private Heartbeat getLastMessage() {
        return this.lastMessage;
    }

    /**
     * connect new server
     */
    private void runLoop(AtomicBoolean running) {

        try {

            // connect on a non-blocking channel normally returns before the handshake completes;
            // the outcome arrives as an OP_CONNECT key.
            this.channel = SocketChannel.open();
            this.channel.configureBlocking(false);
            InetSocketAddress address = new InetSocketAddress(this.host, this.port);
            // An unresolved name is turned into UnknownHostException, an IOException, so it shares
            // the setup catch.
            if (address.isUnresolved()) {
                throw new UnknownHostException(this.host);
            }
            this.channel.connect(address);

            this.selector = Selector.open();
            this.channel.register(this.selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ);

        } catch (IOException e) {
            e.printStackTrace();
            Logger2.log("UartPresenter", this.address() + "  initClient IOException: " + e.getLocalizedMessage());

            // The channel and selector are released before the listener hears of the error, which
            // is reported as code 1.
            this.closeChannels();

            if (listener != null) {
                listener.onError(e, 1);
            }
            this.ignore(running);
            return;
        }

        while (running.get()) {

            // After stop, the selector is null or closed, ending the loop even if this flag were
            // still set.
            if (running.get() == false || this.selector == null || this.selector.isOpen() == false) {
                Logger2.log("UartPresenter", this.address() + "  1111111111111111111, break.");
                break;
            }

            int readyChannels = this.selectReady(running);
            // Zero means a 2 s timeout with no events, or a select error already reported.
            if (readyChannels <= 0) {
                ThreadUtil.sleep(50);
                continue;
            }

            Set<SelectionKey> selectionKeys = this.selectedKeys(running);
            if (selectionKeys == null) {
                ThreadUtil.sleep(50);
                continue;
            }

            this.handleKeys(running, selectionKeys);
        }

        Logger2.log("UartPresenter", this.address() + "  TCP finished. " + running.get());
    }

    /**
     * 关闭连接
     */
    private void closeChannels() {

        Logger2.log("UartPresenter", this.address() + "  closeSocket");

        try {

            // The finally block retries each close for any field still non-null, which happens
            // only when the try block threw partway.
            if (this.selector != null) {
                this.selector.close();
                this.selector = null;
            }
            if (this.channel != null) {
                Socket socket = this.channel.socket();
                // The isClosed test skips shutdown and close on a socket already closed, where the
                // shutdown calls would throw.
                if (socket != null && !socket.isClosed()) {

                    // Each side is shut down only on a connected socket and while still open,
                    // since shutting down an unconnected socket or repeating shutdownInput
                    // or shutdownOutput throws IOException.
                    if (socket.isConnected() && socket.isInputShutdown() == false) {
                        socket.shutdownInput();
                    }
                    if (socket.isConnected() && socket.isOutputShutdown() == false) {
                        socket.shutdownOutput();
                    }

                    socket.close();
                }
                this.channel.close();
                this.channel = null;
            }

        } catch (IOException e) {
            Logger2.log("UartPresenter", this.address() + "  closeSocket IOException:" + e.getLocalizedMessage());
        }
        finally {

            System.gc();

            if (this.selector != null) {
                try {
                    this.selector.close();
                    this.selector = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger2.log("UartPresenter", this.address() + "  finally selector.close() IOException:" + e.getLocalizedMessage());
                }
            }
            if (this.channel != null) {
                try {
                    Socket socket = this.channel.socket();
                    if (socket != null && !socket.isClosed()) {

                        if (socket.isConnected() && socket.isInputShutdown() == false) {
                            socket.shutdownInput();
                        }
                        if (socket.isConnected() && socket.isOutputShutdown() == false) {
                            socket.shutdownOutput();
                        }

                        if (!socket.isClosed()) {
                            socket.close();
                        }
                    }
                    this.channel.close();
                    this.channel = null;

                } catch (IOException e) {
                    Logger2.log("UartPresenter", this.address() + "  finally socketChannel.close() IOException:" + e.getLocalizedMessage());
                }
            }

        }
    }

    /**
     * handle selected socket events
     */
    private synchronized void handleKeys(AtomicBoolean running, Set<SelectionKey> selectionKeySet) {

        Iterator<SelectionKey> iter = selectionKeySet.iterator();
        while (running.get() && iter.hasNext()) {

            // Each key is removed from the selected set as it is taken, because the Selector never
            // clears that set and would report the same key again.
            SelectionKey key = iter.next();
            iter.remove();

            SocketChannel channel = (SocketChannel) key.channel();
            // Connect events are handled before read events; a key that is neither is dropped
            // without action.
            if (running.get() && key.isConnectable()) {

                if (channel.isConnectionPending() == true) {
                    try {
                        // Throws if the connect failed, which is reported as code 3 and stops the
                        // client; on success, onServiceFound runs before the heartbeat starts with
                        // this connection's flag.
                        channel.finishConnect();
                        Logger2.log("UartPresenter", this.address() + "  connectionSuccessful");
                        if (this.listener != null) {
                            this.listener.onServiceFound(this);
                        }
                        this.startHeartbeat(running);

                    } catch (IOException e) {
                        if (this.listener != null) {
                            this.listener.onError(e, 3);
                        }
                        Logger2.log("UartPresenter", this.address() + "  finishConnect IOException:" + e.getLocalizedMessage());

                        this.stop(running);
                    }
                }
                else {
                    ThreadUtil.sleep(50);
                }

            } else if (running.get() && key.isReadable()) {

                // A new 256-byte buffer is used for each read, so longer data arrives over several
                // rounds; for example, 300 pending bytes give one message of 256 bytes and then
                // one of 44, each handled as its own message.
                byte[] b = new byte[256];
                ByteBuffer bb = ByteBuffer.wrap(b);

                int count = 0;
                try {
                    // read returns -1 at end of stream, which stops the client; 0 skips the handling below.
                    count = channel.read(bb);

                } catch (IOException e) {
                    e.printStackTrace();
                    // Reports code 4 and leaves handleKeys at once; any keys not yet iterated stay
                    // in the selected set for the next round.
                    Logger2.log("UartPresenter", this.address() + "  read() IOException:" + e.getLocalizedMessage());
                    if (this.listener != null) {
                        this.listener.onError(e, 4);
                    }
                    this.ignore(running);
                    return;
                }

                if (count < 0) {
                    Logger2.log("UartPresenter", this.address() + "  read() end of stream");
                    // Like the heartbeat timeout, the closed connection is reported through onStart.
                    this.stop(running);
                    if (this.listener != null) {
                        this.listener.onStart();
                    }
                    return;
                }

                if (count > 0) {
                    String service = new String(b, 0, count);
                    // Recorded before the echo, so the heartbeat measures from the moment of
                    // receipt.
                    this.recordMessage(service, System.currentTimeMillis());

                    // 回发收到的数据
                    sendCommand(service);

                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    String t = sdf.format(System.currentTimeMillis());
                    Logger2.log("UartPresenter", this.address() + "  " + service + "  " + t);

                    if (this.listener != null) {
                        // The received text itself is passed to onServiceLost.
                        this.listener.onServiceLost(service);
                    }
                }
                bb.clear(); // reset buffer
            }
        }
    }

    /**
     * 记录最后收到的数据及时间
     */
    private void recordMessage(String service, long lastSeen) {

        // Only creates the holder when it is missing; the two setters below then set type and time
        // in every case.
        if (this.lastMessage == null) {
            this.lastMessage = new Heartbeat();
            this.lastMessage.setType(service);
            this.lastMessage.setTimestamp(lastSeen);
        }

        this.lastMessage.setType(service);
        this.lastMessage.setTimestamp(lastSeen);
    }

    /**
     * 停止
     */
    private synchronized void stop(AtomicBoolean running) {
        if (running != null) {
            // The flag is cleared first so the worker's loop and handleKeys stop at their next
            // check; the Timer is then cancelled before the channels are closed.
            running.compareAndSet(true, false);
        }
        this.stopHeartbeat();
        this.closeChannels();
    }

    /**
     * 停止连接
     */
    public synchronized void stopClient() {
        // Before start has been called, the flag is null. stop tolerates that and still
        // closes the channels.
        this.stop(this.running);
    }

    private void ignore(AtomicBoolean running) {
    }
}
