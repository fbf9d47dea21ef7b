/*
 * Checks whether a TCP connection to host:port can be opened, using a non-blocking SocketChannel
 * and a Selector on a worker from a thread pool that every instance shares. start submits a task
 * that creates the running flag and enters runLoop, which opens and registers the channel and then
 * cycles through selectReady, selectedKeys and handleKeys until the flag is cleared. A completed
 * connect reports onSuccess with this instance, while a failure during setup, select or
 * finishConnect reports onError with 1, 2 or 3 respectively. Each of these outcomes calls stop,
 * which clears the flag and closes the selector and channel, so one start makes one attempt. The
 * loop has no deadline of its own and keeps polling every 2 s until one of those outcomes.
 */
package com.app.core.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import com.app.core.util.Logger2;
import com.app.core.util.ThreadUtil;

public class LinkTester {

    /**
     * May be null; every callback below is guarded by a null check.
     */
    ResponseCallback        listener        = null;
    private SocketChannel   channel;
    private Selector        selector;
    private String          host            = "";
    private int             port            = 8899;
    private AtomicBoolean   running;
    /**
     * Static, so all instances submit work to the same cached pool; the first constructor that
     * finds it null creates it.
     */
    private static ExecutorService executor;


    public  LinkTester(String host, int port, ResponseCallback listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
        if (executor == null ) {
            executor = Executors.newCachedThreadPool();
        }
    }

    /**
     * 返回host:port，用于日志
     */
    private String address() {
        return this.host + ":" + this.port;
    }

    /**
     * 获取SelectionKeys
     */
    private synchronized Set<SelectionKey> selectedKeys(AtomicBoolean running) {
        // Returns null once the flag is cleared or closeChannels has nulled the selector, and
        // runLoop treats that as sleep-and-retry instead of touching a closed selector.
        Set<SelectionKey> selectedKeys = null;
        if (running.get() && selector != null) {
            selectedKeys = this.selector.selectedKeys();
        }
        return selectedKeys;
    }


    /**
     * 等待通道事件，最多2秒
     */
    private synchronized int selectReady(AtomicBoolean running) {
        int ready = 0;
        try {
            if (running.get() && selector != null) {
                // Blocks up to 2000 ms while holding this object's monitor, so a stop or
                // handleKeys call from another thread waits for the select to return.
                ready = this.selector.select(2000);
            }
        } catch (IOException e) {
            // Reports code 2, stops, and returns 0, so runLoop sleeps once and then exits on the
            // cleared flag.
            e.printStackTrace();
            Logger2.log("LinkTestPresenter", this.address() + "  select() IOException:" + e.getLocalizedMessage());
            if (listener != null) {
                listener.onError(e, 2);
            }
            this.stop(running);
        }
        return ready;
    }

    /**
     * connect server
     */
    private void runLoop(AtomicBoolean running) {

        try {
            // A non-blocking connect normally returns before the handshake finishes; completion is
            // picked up later as an OP_CONNECT key in handleKeys.
            this.channel = SocketChannel.open();
            this.channel.configureBlocking(false);
            InetSocketAddress address = new InetSocketAddress(this.host, this.port);
            // The InetSocketAddress constructor tries to resolve the name; an unresolved result is
            // turned into UnknownHostException, a subclass of IOException, so it takes the same
            // catch path as other setup failures.
            if (address.isUnresolved()) {
                throw new UnknownHostException(this.host);
            }
            this.channel.connect(address);

            this.selector = Selector.open();
            // OP_READ is registered as well, but handleKeys acts only on connectable keys.
            this.channel.register(this.selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ);

        } catch (IOException e) {
            e.printStackTrace();
            Logger2.log("LinkTestPresenter", this.address() + "  initClient IOException: " + e.getLocalizedMessage());

            if (listener != null) {
                // Setup failures report code 1; stop then closes whatever part of the channel or
                // selector was already opened.
                listener.onError(e, 1);
            }
            this.stop(running);
            return;
        }

        while (running.get()) {

            // After stop, the selector is null or closed, which ends the loop even if the flag
            // were still set.
            if (!running.get() || this.selector == null || !this.selector.isOpen()) {
                Logger2.log("LinkTestPresenter", this.address() + "  1111111111111111111, break.");
                break;
            }

            int readyChannels = this.selectReady(running);
            // Zero means the 2 s wait passed without events, or selectReady caught an error.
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

        Logger2.log("LinkTestPresenter", this.address() + "  TCP finished. " + running.get());
    }

    /**
     * 关闭连接
     */
    private void closeChannels() {

        Logger2.log("LinkTestPresenter", this.address() + "  closeSocket");

        try {

            // The finally block repeats each close for any field still non-null, which happens
            // only when the try block threw partway through.
            if (this.selector != null) {
                this.selector.close();
                this.selector = null;
            }
            if (this.channel != null) {
                Socket socket = this.channel.socket();
                if (socket != null) {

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
            e.printStackTrace();
            Logger2.log("LinkTestPresenter", this.address() + "  closeSocket IOException:" + e.getLocalizedMessage());
        }
        finally {

            System.gc();

            if (this.selector != null) {
                try {
                    this.selector.close();
                    this.selector = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger2.log("LinkTestPresenter", this.address() + "  finally selector.close() IOException:" + e.getLocalizedMessage());
                }
            }
            if (this.channel != null) {
                try {
                    Socket socket = this.channel.socket();
                    if (socket != null) {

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

                } catch (IOException e) {
                    e.printStackTrace();
                    Logger2.log("LinkTestPresenter", this.address() + "  finally socketChannel.close() IOException:" + e.getLocalizedMessage());
                }
            }

        }
    }

    /**
     * 停止
     */
    private synchronized void stop(AtomicBoolean running) {
        if (running != null) {
            // compareAndSet only flips true to false, so a repeated stop leaves the flag false and
            // closeChannels skips the fields it has already nulled.
            running.compareAndSet(true, false);
        }
        this.closeChannels();
    }

    /**
     * 开始
     */
    public void start() {
        // A null or empty host is rejected before any thread is used; the log text prints the
        // literal null.
        if (this.host == null || this.host.length() <= 0) {
            Logger2.log("LinkTestPresenter", "IP不正确:" + null);
            return;
        }

        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is created on the worker thread, so it exists only once the pool has
                // started this task.
                running = new AtomicBoolean(true);
                runLoop(running);
            }
        });
    }


    /**
     * handle selected socket events
     */
    private synchronized void handleKeys(AtomicBoolean running, Set<SelectionKey> selectionKeySet) {

        // Each key is removed from the selected set as it is taken, because the Selector never
        // clears that set itself and the same key would otherwise be reported again next round.
        Iterator<SelectionKey> iter = selectionKeySet.iterator();
        while (running.get() && iter.hasNext()) {

            SelectionKey key = iter.next();
            iter.remove();

            SocketChannel channel = (SocketChannel) key.channel();
            // Non-connectable keys, such as readable ones, are skipped after a 50 ms pause.
            if (!running.get() || !key.isConnectable()) {

                ThreadUtil.sleep(50);
                continue;
            }

            if (channel.isConnectionPending() == true) {
                try {
                    // Throws if the peer refused or the connect failed, which is reported as code
                    // 3; on success, onSuccess runs first and stop then closes the connection
                    // straight away, so no data is ever exchanged.
                    channel.finishConnect();
                    Logger2.log("LinkTestPresenter", this.address() + "  connectionSuccessful");
                    if (listener != null) {
                        listener.onSuccess(this);
                    }
                    this.stop(running);

                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(e, 3);
                    }
                    Logger2.log("LinkTestPresenter", this.address() + "  finishConnect IOException:" + e.getLocalizedMessage());
                    this.stop(running);
                }
            }
            else {
                ThreadUtil.sleep(50);
            }
        }
    }
}
