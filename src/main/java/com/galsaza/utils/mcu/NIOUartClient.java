/*
 * Keeps a TCP client to a device's MCU, sending text commands as framed packets and turning framed
 * replies into USB, MMC card and treble/bass state on device items. startConnectThread() starts a
 * thread that runs connect(), which finishes a non-blocking connect, sends the opening queries and
 * registers for reads, and then readLoop(), which passes readable keys to onReadable(). Connect
 * failures and empty reads call reconnect(), which closes the selector and channel, waits 3 s and
 * starts a fresh connect thread; only the thread stored in readerThread keeps looping. The
 * constructor does not connect, and release() ends reconnects.
 */
package com.galsaza.utils.mcu;

import android.util.Log;

import com.data.model.DeviceItem;
import com.core.model.menu.MenuModel;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.ByteCodec;
import com.galsaza.utils.unsigned.UnsignedUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * In non-blocking mode client.
 */
public class NIOUartClient {

    /**
     * Volatile because reconnect() and release() close and null it from other threads while
     * readLoop() reads it.
     */
    private volatile Selector selector;
    private SocketChannel channel;
    /**
     * Set only by release(); once true, reconnect() and startConnectThread() return at once.
     */
    private boolean closed = false;
    private volatile boolean running = false;
    /**
     * Identity of the current reader; a loop whose thread no longer matches exits.
     */
    private volatile Thread readerThread;
    private String host;
    private int port;
    private String deviceId;
    private Timer timer;
    /**
     * Tail of an incomplete frame from the last read, put back before the next one. connect()
     * resets it so no bytes carry over from an old connection.
     */
    private byte[] partial = new byte[0];

    // usb设备拔出
    public static String USB_OFF = "AXX+USB+000";

    // usb设备接入
    public static String MMC_ON = "AXX+MMC+001";

    /**
     * Like USB_OFF and MMC_ON, matched with contains() in onReadable(); not final, so reassigning
     * it changes what is matched.
     */
    public static String MMC_OFF = "AXX+MMC+000";

    /**
     * Stores the target and starts the timer; no connection is made until startConnectThread() is
     * called.
     */
    public NIOUartClient(String deviceId, String host, int port) {
        long time = System.currentTimeMillis();

        this.host = host;
        this.port = port;
        this.deviceId = deviceId;
        this.running = true;
        startTimer();
    }

    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
            }
        }, 0, 1000);

    }

    /**
     * Clears running so the current loop stops, closes the old selector and channel, then sleeps 3
     * s on the calling thread before starting a new connect thread. When called from connect() or
     * onReadable(), that caller's thread then falls out of readLoop() because readerThread has
     * changed.
     */
    public void reconnect() {
        if (closed) {
            return;
        }
        // read error. ,reConnect ...
        running = false;
        if (selector != null && selector.isOpen()) {
            try {
                selector.close();
                selector = null;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.startConnectThread();
    }

    /**
     * Runs until running is cleared, a newer connect thread starts, or the selector is closed or
     * null. select() waits at most 1 s per pass.
     */
    public void readLoop() throws IOException {
        while (running && Thread.currentThread() == readerThread) {
            if (selector == null || !selector.isOpen()) {
                break;
            }
            int num = selector.select(1000);
            if (num < 1) {
                continue;
            }
            Set<SelectionKey> readyKeys = selector.selectedKeys();
            Iterator<SelectionKey> iterator = readyKeys.iterator();
            while (iterator.hasNext()) {
                SelectionKey key = iterator.next();
                iterator.remove();
                // The connectable branch completes a pending connect, then registers the channel
                // for reads only.
                if (key.isConnectable()) {
                    SocketChannel sc = (SocketChannel) key.channel();
                    if (sc.isConnectionPending()) {
                        sc.finishConnect();
                    }
                    sc.configureBlocking(false);
                    sc.register(selector, SelectionKey.OP_READ);
                    continue;
                } else if (key.isReadable()) {
                    long time = System.currentTimeMillis();
                    onReadable(key);
                }
            }
        }
    }

    /**
     * finishConnect() is polled up to 5 times with 2 s sleeps between, about 8 s in all. Success
     * sends the initial queries and registers for reads; a timeout calls reconnect(). Other
     * exceptions are logged and also call reconnect().
     */
    public void connect(String host, int port) {
        this.running = true;
        try {

            channel = SocketChannel.open();
            partial = new byte[0];
            boolean connected = false;
            channel.configureBlocking(false);
            selector = Selector.open();

            channel.socket().setSoTimeout(10000);
            // 指定欲连接的服务器地址和端口号
            channel.connect(new InetSocketAddress(host, port));
            int conCount = 0;
            while (true) {
                try {
                    if (channel.finishConnect()) {
                        connected = true;
                        break;
                    }
                    if (++conCount >= 5) {
                        break;
                    }
                } catch (AssertionError e) {
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    // an error on any check counts as a failed connect
                    connected = false;
                    break;
                }
                try {
                    Thread.sleep(2000);
                    // If the channel is no longer pending, the connect is issued again before the
                    // next poll.
                    if (!channel.isConnectionPending()) {
                        channel.connect(new InetSocketAddress(host, port));
                    }
                } catch (AssertionError e) {
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    break;
                }
            }

            // Both queries are handed to the executor, so they may be written before or after the
            // register call; writes do not use the selector.
            if (connected) {
                send("MCU+USB+GET&MCU+MMC+GET&");
                send("MCU+PAS+GET&"); // getTreble/getBass
                channel.register(selector, SelectionKey.OP_READ);
                return;
            }
            reconnect();
            return;
        } catch (AssertionError e2) {
            e2.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            reconnect();
            return;
        }

    }

    /**
     * Callers must have checked that both device items exist. Notifications fire only when this
     * device is current and its flag changes, while the manager's item is updated every time.
     */
    private void setUsbState(boolean usbState) // usb连接状态
    {

        DeviceItem mDidevItem = UpnpDeviceManager.getInstance().getDevice(deviceId);
        DeviceItem devItemCurrent = WAApplication.instance.currentDevice;
        if (mDidevItem.uuid.equals(devItemCurrent.uuid)) {
            if (devItemCurrent.usbDiskConnected != usbState) {
                devItemCurrent.usbDiskConnected = usbState;
                MenuModel.getInstance().notifyPlmChanged();
                MenuModel.getInstance().notifyLocMusicBars();
            }
        }
        mDidevItem.usbDiskConnected = usbState;
    }

    /**
     * Each call starts a new thread, which becomes the reader; an older reader's readLoop then
     * ends. connect() retries by itself, but an exception from readLoop ends that thread without
     * a retry.
     */
    public void startConnectThread() {
        if (closed) {
            return;
        }
        Thread t = new Thread() {

            @Override
            public void run() {
                try {
                    connect(host, port);
                    readLoop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        // readerThread is set before start(), so the new thread already matches it when readLoop()
        // checks, and the older reader sees the change and exits.
        readerThread = t;
        t.start();
    }

    /**
     * Strips the prefix, every '&' and any leading '0's before parsing. "MCU+PAS+T5&" gives 5,
     * "MCU+PAS+T0&" gives 0, "MCU+PAS+T10&" gives 10. Unparseable text keeps trebleValue.
     */
    private int parseTreble(String passValue, int trebleValue) // 解析高音值
    {

        if (passValue == null) {
            return trebleValue;
        }

        String str = passValue.replace("MCU+PAS+T", "");
        str = str.replaceAll("&", "");
        str = str.replaceFirst("^0+", "");

        if (str.length() == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return trebleValue;
        }

    }

    /**
     * Works like parseTreble with the "MCU+PAS+B" prefix: "MCU+PAS+B007&" gives 7, "MCU+PAS+B&"
     * gives 0 and "MCU+PAS+B-3&" gives -3.
     */
    private int parseBass(String passValue, int bassValue) // 解析低音值
    {
        if (passValue == null) {
            return bassValue;
        }

        String str = passValue.replace("MCU+PAS+B", "");
        str = str.replaceAll("&", "");
        str = str.replaceFirst("^0+", "");

        if (str.length() == 0) {
            return 0;
        }

        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return bassValue;
        }
    }

    /**
     * Reads into a 256-byte array after the saved partial bytes, then walks frames from offset 0.
     * partial is at most 255 bytes, since an incomplete frame has a docLen of at most 236, so the
     * read always has room for at least one byte. A read of 0 or -1 bytes calls reconnect().
     */
    public void onReadable(SelectionKey key) throws IOException {
        SocketChannel sc = (SocketChannel) key.channel();
        byte[] buf = new byte[256];
        ByteBuffer readBuf = ByteBuffer.wrap(buf);
        readBuf.put(partial);
        int readBytes = sc.read(readBuf);
        if (readBytes <= 0) {
            // read not data .
            // handle error close ,reConnect ,.
            reconnect();
        } else {
            // One read may hold several frames, and may end inside one: those bytes are kept
            // in partial and put before the next read.
            int end = readBuf.position();
            // For example, with partial empty and 45 bytes read whose first docLen is 11, that
            // frame spans 31 bytes and offset becomes 31. The 14 leftover bytes are fewer than a
            // header, so they become partial.
            int offset = 0;
            while (end - offset >= 20) {
                int interceptKey = ByteCodec.readIntLE(buf, offset);
                int docLen = ByteCodec.readIntLE(buf, offset + 4);
                // A length above 236 cannot fit the 256-byte array, so the rest of the read is
                // dropped and partial ends empty.
                if (docLen < 0 || docLen > buf.length - 20) {
                    offset = end;
                    break;
                }
                // The body is not all here yet, so stop and keep the bytes from offset in partial.
                if (docLen > end - offset - 20) {
                    break;
                }
                int intercept = ByteCodec.readIntLE(buf, offset + 8);

                byte[] b = new byte[docLen];
                for (int i = 0; i < docLen; i++) {
                    b[i] = buf[offset + i + 20];
                }
                offset += 20 + docLen;

                String str = new String(b, "utf-8");
                Log.i("SPEAKER-UI", host + " " + deviceId + " " + str);

                DeviceItem devItem = UpnpDeviceManager.getInstance().getDevice(this.deviceId);
                DeviceItem devItemCurrent = WAApplication.instance.currentDevice;
                // offset has already moved past this frame, so a frame skipped here for a missing
                // device is consumed, not retried.
                if (devItemCurrent == null || devItem == null) {
                    continue;
                }
                // Branches are tried in this order and only the first match runs, so
                // "AXX+USB+001AXX+MMC+001" in one body updates only USB. Reply text is stored on
                // both the current item and this device's item.
                if (str.contains("AXX+USB+001") || str.contains("AXX+USB+FFF")) {
                    devItemCurrent.usbReply = str;
                    devItem.usbReply = str;
                    setUsbState(true);
                } else if (str.contains(MMC_ON) || str.contains("AXX+MMC+FFF"))
                {
                    devItemCurrent.mmcReply = str;
                    devItem.mmcReply = str;
                    setMmcState(true);
                } else if (str.contains(USB_OFF)) {
                    devItemCurrent.usbReply = str;
                    devItem.usbReply = str;
                    setUsbState(false);
                } else if (str.contains(MMC_OFF)) {
                    devItemCurrent.mmcReply = str;
                    devItem.mmcReply = str;
                    setMmcState(false);
                } else if (str.contains("MCU+PAS+B") || str.contains("MCU+PAS+T")) {
                    Log.i("BASS_TREBLE", "1111111111111: " + str);
                    // The raw message goes in toneReply, treble in treble and bass in bass. When
                    // both markers appear, only treble is parsed.
                    devItem.toneReply = str;
                    if (str.contains("MCU+PAS+T")) {
                        DeviceItem dev = devItem;
                        dev.treble = parseTreble(str, dev.treble);
                        Log.i("BASS_TREBLE", "trebleVlue: " + devItem.treble);

                    } else if (str.contains("MCU+PAS+B")) {
                        DeviceItem dev = devItem;
                        dev.bass = parseBass(str, dev.bass);
                        Log.i("BASS_TREBLE", "bassValue: " + devItem.bass);
                    }
                    Log.i("BASS_TREBLE", "trebleVlue" + devItem.treble + "       bassValue: " + devItem.bass);

                }

            }
            partial = Arrays.copyOfRange(buf, offset, end);
        }
        ((Buffer) readBuf).clear();
    }

    /**
     * Same pattern as setUsbState, for the tfCardInserted flag.
     */
    private void setMmcState(boolean s) // MMC sd卡连接状态
    {
        DeviceItem mDidevItem = UpnpDeviceManager.getInstance().getDevice(deviceId);
        DeviceItem devItemCurrent = WAApplication.instance.currentDevice;
        if (mDidevItem.uuid.equals(devItemCurrent.uuid)) {
            if (devItemCurrent.tfCardInserted != s) {
                devItemCurrent.tfCardInserted = s;
                MenuModel.getInstance().notifyPlmChanged();
                MenuModel.getInstance().notifyLocMusicBars();
            }
        }
        mDidevItem.tfCardInserted = s;

    }

    /**
     * closed is set first so a reconnect() already sleeping finds it in startConnectThread() and
     * starts no new thread. Closing and nulling the selector wakes readLoop(), which then exits at
     * its selector check.
     */
    public void release() {
        closed = true;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (selector != null && selector.isOpen()) {
            try {
                selector.close();
                selector = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs the write on MCUThreadManager's shared executor and reads channel only when the task
     * runs, so it uses whatever channel is current then. A packet for an unconnected channel is
     * dropped.
     */
    public void send(final String s) {

        MCUThreadManager.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                if (channel != null) {
                    writeCommand(channel, s);

                }
            }

        });

    }

    /**
     * docLen is the body length in the platform default charset, matching the bytes writePacket
     * copies.
     */
    private void writeCommand(SocketChannel channel, String content) {
        int interceptKey = 538482200;
        int docLen = content.getBytes().length; // 写入的内容长度。
        int intercept = 0;
        this.writePacket(channel, content, interceptKey, docLen, intercept);

    }

    /**
     * Writes the key, length and intercept ints at bytes 0, 4 and 8, zeros up to byte 19 and the
     * body from byte 20. The body must fit in the 2028 bytes left in the 2048-byte array.
     */
    private void writePacket(SocketChannel channel, String content, int interceptKey, int docLen, int intercept) {
        int m = 2048;
        m = m + 0;
        byte outb[] = new byte[m];// 指定输出的内容

        interceptKey = (int) UnsignedUtils.toUnsignedLong(interceptKey);
        docLen = (int) UnsignedUtils.toUnsignedLong(docLen);
        intercept = (int) UnsignedUtils.toUnsignedLong(intercept);

        ByteCodec.writeIntLE(outb, 0, interceptKey);
        ByteCodec.writeIntLE(outb, 4, docLen);
        ByteCodec.writeIntLE(outb, 8, intercept);
        for (int i = 12; i < 20; i++) {
            outb[i] = 0;
        }

        byte[] b = content.getBytes();

        for (int i = 0; i < b.length; i++) {
            outb[i + 20] = b[i];
        }

        char[] chs = new char[20 + b.length];
        for (int i = 0; i < chs.length; i++) {
            chs[i] = (char) (outb[i]);
        }

        for (int i = 0; i < chs.length; i++) {
            System.out.println(chs[i]);
        }

        int len = 20 + b.length;

        ByteBuffer outbuf = ByteBuffer.wrap(outb, 0, len);
        try {
            if (channel.isConnected()) {
                // The channel is non-blocking, so write() may send part or none of the buffer, and
                // the loop repeats until all len bytes are out. Failures are only logged, with no
                // reconnect.
                while (outbuf.hasRemaining()) {
                    channel.write(outbuf);
                }
            }
        } catch (AssertionError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((Buffer) outbuf).clear();

    }

}
