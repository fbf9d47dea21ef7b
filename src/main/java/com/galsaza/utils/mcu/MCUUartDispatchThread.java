/*
 * Runs one background connection to a device's host and port. run() connects through reconnect(),
 * calls onStart(), then loops on a one-second select and passes ready keys to dispatchKey(). A
 * readable key yields one frame per read: a 20-byte header with ints at bytes 0, 4 and 8, then a
 * UTF-8 body whose USB or MMC status text sets the device's USB-disk flag. A writable key drains
 * commandQueue under lock. I/O failures go back to reconnect(), and close() ends both the loop and
 * further retries.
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;

public class MCUUartDispatchThread extends Thread {

	private Selector selector;
	private SocketChannel channel;
	/**
	 * Volatile because close() may be called from another thread, such as MCUThreadManager;
	 * clearing it ends run()'s loop and stops reconnect() from reopening.
	 */
	private volatile boolean running = true;
	/**
	 * Guards commandQueue and pendingCount; pollCommand takes it again inside dispatchKey, which
	 * works because Java monitors are reentrant.
	 */
	private Object lock = new Object();
	private LinkedList<String> commandQueue = new LinkedList<>();
	private int reinitCount = 0;
	private int pendingCount = 0;
	private String deviceId;
	private String host;
	private int port;

	public MCUUartDispatchThread(String deviceId, String host, int port) {
		this.running = true;
		this.deviceId = deviceId;
		this.host = host;
		this.port = port;
	}
	

	static void logCommand(String str) {
		Log.v("mcucommand", str);
    }

	private void initCommandReader() throws IOException {
		this.selector = Selector.open();
		reconnect("from:initCommandReader");
	}

	/**
	 * Each call, including each retry, adds one to reinitCount, which is never reset after a
	 * success. The 21st call closes the thread, and the running check below then skips connecting.
	 * A failed attempt sleeps 2 s and calls itself, so 20 failures in a row take about 40 s before
	 * it stops.
	 */
	private void reconnect(String from) {
		this.reinitCount++;
		if (this.reinitCount > 20) {
			close();
		}

		if (this.selector != null && this.running) {
			try {
				if (selector.isOpen()) {
					selector.close();
				}
				this.selector = Selector.open();
				if (this.channel != null) {
					this.channel.close();
				}
				this.channel = SocketChannel.open();

				InetSocketAddress dst = new InetSocketAddress(InetAddress.getByName(host), this.port);
				// The connect is blocking, so it returns true or throws. Only then is the channel
				// switched to non-blocking, which register() below requires; a blocking channel
				// would throw IllegalBlockingModeException and go down the retry path.
				this.channel.configureBlocking(true);
				this.channel.socket().setSoTimeout(20000);
				if (this.channel.connect(dst)) {
					this.channel.configureBlocking(false);
					this.channel.socket().setReuseAddress(true);
				}
				this.channel.register(this.selector, SelectionKey.OP_READ);

			} catch (AssertionError e) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				this.reconnect("from:reinitCommandReader");
	
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				this.reconnect("from:reinitCommandReader");
			}
		}
	}

	/**
	 * running is cleared first so reconnect() and the run loop see it. Closing the selector wakes
	 * a thread blocked in select(), and nulling it makes reconnect() skip reopening.
	 */
	public void close() {
		this.running = false;
		try {
			if (this.selector != null) {
				this.selector.close();
				this.selector = null;
			}

			if (this.channel != null) {
				this.channel.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void finalize() throws Throwable {
		this.close();
		super.finalize();
	}

	@Override
	public void run() {
		super.run();

		try {
			this.initCommandReader();
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		onStart();
		while (this.running) {
			try {
				Selector sel = this.selector;
				if (sel != null && sel.isOpen()) {
					int numKeys = sel.select(1000);
					if (numKeys == 0) {
						continue;
					}
				} else {
					// With no open selector, as after close(), the thread asks the manager to
					// remove and close its entry.
					MCUThreadManager.stopDispatch(deviceId, host, port);
				}

			} catch (IOException e2) {
				e2.printStackTrace();
			}

			try {
				// Process selected keys...
				Iterator<SelectionKey> it = this.selector.selectedKeys().iterator();
				while (it.hasNext()) {
					SelectionKey key = it.next();
					// Remove current entry
					it.remove();
					this.dispatchKey(key);
				}
			} catch (Exception e1) {
				e1.printStackTrace();				
			} 
		}
	}

	private void dispatchMessage(String s) {
		this.handleMessage(s);
	}

	/**
	 * Reads are handled before writes. Queued commands go out in FIFO order only while
	 * pendingCount is positive, and any exception here is logged and triggers reconnect().
	 */
	private void dispatchKey(SelectionKey key) {
		SocketChannel sc = (SocketChannel) key.channel();

		try {
			if (key.isReadable()) {
				this.readChannel(sc);
			}
			if (key.isWritable()) {
				synchronized (lock) {

					if (pendingCount > 0) {
						while (this.commandQueue.size() > 0) {
							String cmd = this.pollCommand();
							if (cmd != null) {
								writeCommand(sc, cmd);
							}

						}
					}

				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			this.reconnect("from:dispatchKeyChannel");
		} 
	}

	/**
	 * Reads once into a 2048-byte array and treats its start as a single frame, so bytes past that
	 * frame in the same read are not parsed. A read of -1 means the peer closed, which triggers
	 * reconnect().
	 */
	private void readChannel(SocketChannel sc) {
		try {
			byte inb[] = new byte[2048];
			for (byte b : inb) {
				b = 0;
			}

			int count = sc.read(ByteBuffer.wrap(inb));
			if (count == -1) {
				reconnect("");
			} else {

				int interceptKey = ByteCodec.readIntLE(inb, 0);
				int docLen = ByteCodec.readIntLE(inb, 4);
				// The body must fit after the 20-byte header, so docLen must lie in 0..2028 or the
				// read is dropped. For example, docLen 11 copies bytes 20..30, which could decode
				// to "AXX+USB+001".
				if (docLen < 0 || docLen > inb.length - 20) {
					return;
				}
				int intercept = ByteCodec.readIntLE(inb, 8);

				byte[] b = new byte[docLen];
				for (int i = 0; i < docLen; i++) {
					b[i] = inb[i + 20];
				}

				String str = new String(b, "utf-8");
				this.dispatchMessage(str);

			}

		} catch (IOException e) {
			this.reconnect("from:doreadChannel");
		} 
	}

	/**
	 * Callers must first check that commandQueue is not empty, since remove() throws
	 * NoSuchElementException on an empty list.
	 */
	private String pollCommand() {
		synchronized (lock) {
			logCommand("command:remove:ok");
			String cmd = this.commandQueue.remove();
			this.pendingCount--;
			return cmd;
		}
	}

	private void writeCommand(SocketChannel channel, String content) {
		int interceptKey = 538482200;
		int docLen = content.getBytes().length; // 需要写入的内容长度
		int intercept = 0;
		this.writePacket(channel, content, interceptKey, docLen, intercept);

	}

	/**
	 * Writes the key, length and intercept ints at bytes 0, 4 and 8, zeroes bytes 12-19 and copies
	 * the body from byte 20. The body must be at most 2028 bytes or the copy overruns outb. For
	 * "MCU+USB+GET&", which is 12 bytes, len is 32.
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
				int c = 0;
				// Loops until all len bytes are written, with c totalling the bytes sent. Nothing
				// is written if the channel is not connected, and an IOException triggers
				// reconnect().
				while (outbuf.hasRemaining()) {
					c += channel.write(outbuf);
				}
				MCUUartDispatchThread.logCommand("command:writable :out:写入：" + c);
			}
		} catch (IOException e) {
			e.printStackTrace();
			this.reconnect("from:sendCommand");
		}
		MCUUartDispatchThread.logCommand("command:writable:ok:" + new String(outb, 0, len));
		((Buffer) outbuf).clear();

	}

	
	/**
	 * Acts only when the app has a current device and the device manager knows deviceId. USB and
	 * MMC codes both map to the same USB-disk flag, and other text is ignored.
	 */
	public void handleMessage(String str) {
		if (str == null) {
			return;
		}
		DeviceItem devItem = UpnpDeviceManager.getInstance().getDevice(deviceId);
		if (WAApplication.instance.currentDevice != null && devItem != null) {
			if (str.contains("AXX+USB+001") || str.contains("AXX+MMC+001")) {
				setUsbMode(true);
			} else if (str.contains("AXX+USB+000") || str.contains("AXX+MMC+000")) {
				setUsbMode(false);
			}
		}
	}
	
	
	/**
	 * Relies on handleMessage's null checks. Menu state changes only when this device is current
	 * and its flag actually changes; when turning on while the current queue is "USBDiskQueue",
	 * the support state becomes 3. The manager's item is updated in every case.
	 */
	private void setUsbMode(boolean usbMode) {
		DeviceItem devItem = UpnpDeviceManager.getInstance().getDevice(deviceId);
		DeviceItem devItemCurrent = WAApplication.instance.currentDevice;
		if (devItem.uuid.equals(devItemCurrent.uuid)) {
			int s = MenuModel.getInstance().getSupportState().getValue();
			if(usbMode)
			{
				if (devItemCurrent.deviceState.queueName.equals("USBDiskQueue")) {
					s =  3;
				}
			}
			
			if (devItemCurrent.usbDiskConnected != usbMode) {
				devItemCurrent.usbDiskConnected = usbMode;
				MenuModel.getInstance().getSupportState().setValue(s);
				MenuModel.getInstance().notifyPlmChanged();
			}
		}
		devItem.usbDiskConnected = usbMode;
	}


	public void onStart() {
		
	}

}
