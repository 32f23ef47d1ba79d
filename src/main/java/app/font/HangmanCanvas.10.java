package app.font;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import z.playw.hangman2.GameMIDlet;

public final class HangmanCanvas extends Canvas {
	private static final int PACK_ORDER_PLATFORM_PREFIX = 1001;

	private static final String[] LANGUAGE_NAMES = { "ENGLISH", "FRANÇAIS", "DEUTSCH", "ITALIANO", "ESPAÑOL" };
	
	public static BitmapFont smallFont;
	private static SpriteSheet banners;
	private static Image backgroundImage2;
	
	private boolean musicOn2;
	private long lastTick;
	private GameMIDlet midlet;
	
	public static byte screenState = 0;
	public static byte commandCode;
	private boolean hasOverlay;
	public boolean isLoaded;
	public String statusText = "";
	public static boolean[] keyDown = new boolean[20];
	public static boolean cacheStale = false;
	public static char[][] charTable;
	public byte gameMode = 0;
	private int anchorX;
	private int correctGuesses = 0;
	private byte hints = 0;
	
	private long elapsedMillis;
	private boolean busy;
	private boolean connected;

	private static int primaryLevel;
	private static int secondaryLevel;
	public static boolean gameActive;
	private static int activeLevel = -1;
	private static long levelTimer;
	private static String[] extraLabels;
	public static AnimatorInfo[] animators;
	public static int highlightedRow;
	// key for the order data cipher
	public static int[] magicValues = { 0, 0, 0, 0 };

	/**
	 * One row received from the server.
	 */
	public static final class AnimatorInfo {
		/**
		 * 1-based position in the list
		 */
		public int index;
		public String label;
		public String code;
		public int value;
	}
	
	private void updateTimers() {
		if (!gameActive) {
			SoundManager.getInstance().stopAll();
			activeLevel = -1;
			levelTimer = 0;
			return;
		}
		if (gameActive) {
			// let the current tune be started again once it has played long enough
			if (((levelTimer > 32000) && (screenState == 2)) || ((screenState == 4) && (gameMode == 1) && (levelTimer > 7000))) {
				activeLevel = -1;
			}
			if ((screenState == 2) && (activeLevel != primaryLevel)) {
				activeLevel = primaryLevel;
				SoundManager.getInstance().stopAll();
				SoundManager.getInstance().enabled = true;
				SoundManager.getInstance().play(primaryLevel, false);
				levelTimer = 0;
			} else if ((screenState != 2) && (activeLevel == primaryLevel)) {
				activeLevel = primaryLevel;
				SoundManager.getInstance().stopAll();
			} else if ((screenState == 4) && (commandCode == 0x1D) && (gameMode == 1) && (activeLevel != secondaryLevel) && (elapsedMillis <= 30000)) {
				activeLevel = secondaryLevel;
				SoundManager.getInstance().stopAll();
				SoundManager.getInstance().enabled = true;
				SoundManager.getInstance().play(secondaryLevel, false);
				levelTimer = 0;
			}
			levelTimer += 60;
		}
	}

	private void writeRequest(byte command, DataOutputStream out) throws IOException {
		out.writeByte(command);
		NetRequest.loadStats();
		NetRequest.writeStats(out);
		out.writeByte(0x05);
		out.writeByte(GameMIDlet.userName.length());
		out.write(GameMIDlet.userName.getBytes());
		out.writeByte(0x01);
		out.writeInt(anchorX);
		out.writeByte(correctGuesses);
		out.writeByte(hints);
	}
	
	private boolean readProfiles(ByteArrayInputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		byte count = data.readByte();
		if (count == 0) {
			animators = new AnimatorInfo[0];
		}
		if (count != 0) {
			int total = (highlightedRow = data.readInt());
			animators = new AnimatorInfo[count];
			for (int i = 0; i < animators.length; i++) {
				animators[i] = new AnimatorInfo();
				animators[i].index = (i + 1);
				animators[i].label = GameMIDlet.readString(in);
				byte[] bytes = new byte[3];
				data.read(bytes);
				animators[i].code = (new String(bytes));
				animators[i].value = data.readInt();
				data.readInt();
				data.readInt();
			}
			// a position beyond the received rows is shown in the last row
			if (total > count) {
				animators[count - 1].index = total;
				highlightedRow = count;
			}
		}
		return true;
	}
	
	/**
	 * Shows a dialog and returns the user's choice.
	 */
	private int askChoice(String message) {
		return MessageBox.show(message, "", 1, HangmanCanvas.this, smallFont);
	}
	
	private void requestAndWait(String message, Thread thread) throws Exception {
		MessageBox.showProgress(message, "", HangmanCanvas.this, thread, smallFont);
	}
	
	private void showMessage(String message) {
		MessageBox.show(message, "", 0, HangmanCanvas.this, smallFont);
	}
	
	private String decodeText(String title, int maxDigits, int maxChars) { // calling standard text editor
		charTable = defaultCharTable;
		HangmanCanvas.cacheStale = false;
		return MessageBox.editText(title, "", HangmanCanvas.this, maxDigits, maxChars, smallFont);
	}
	
	private static void closeStreams(NetRequest request) {
		if ((request != null) && (request.responseStream != null)) {
			try {
				request.responseStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if ((request != null) && (request.connection != null)) {
			try {
				((Connection) request.connection).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.gc();
	}
	
	private boolean connectToServer() { 
		if (!GameMIDlet.activationCode.equals("")) return true;
		if (askChoice(extraLabels[2]) == 2) return false;
		NetRequest request = null;
		try {
			boolean connected = false;
			while (!connected) {
				request = new NetRequest(3, new ByteArrayOutputStream());
				Thread thread = new Thread(request);
				thread.start();
				requestAndWait(extraLabels[8], thread);
				if (request.status == 0) {
					closeStreams(request);
					return activateCode();
				}
				connected = handleResponse(request);
				closeStreams(request);
				if (!GameMIDlet.activationCode.equals("")) return true;
			}
			closeStreams(request);
		} catch (Exception e) {
			showMessage("-" + 7 + ": " + extraLabels[7]);
			closeStreams(request);
			return false;
		}
		return false;
	}

	private boolean activateCode() {
		GameMIDlet.enteredCode = decodeText(extraLabels[5], 0x3, 0x8);
		if (!GameMIDlet.enteredCode.equals("")) return submitCode();
		return false;
	}
	
	private boolean submitCode() { 
		NetRequest request = null;
		try {
			boolean connected = false;
			while (!connected) {
				request = new NetRequest(0x2, new ByteArrayOutputStream());
				Thread thread = new Thread(request);
				request.requestBody.write(GameMIDlet.enteredCode.getBytes());
				thread.start();
				requestAndWait(extraLabels[6], thread);
				if (request.status == 0x0) {
					GameMIDlet.activationCode = GameMIDlet.enteredCode;
					GameMIDlet.saveSettings();
					closeStreams(request);
					return true;
				}
				connected = handleResponse(request);
				closeStreams(request);
			}
		} catch (Exception e) {
			showMessage("-" + 7 + ": " + extraLabels[7]);
			closeStreams(request);
			return false;
		}
		closeStreams(request);
		return false;
	}
	
	private boolean sendRequest(byte method) {
		NetRequest request = null;
		try {
			boolean connected = false;
			while (!connected) {
				request = new NetRequest(0, new ByteArrayOutputStream());
				Thread thread = new Thread(request);
				DataOutputStream out = new DataOutputStream(request.requestBody);
				writeRequest(method, out);
				thread.start();
				requestAndWait(extraLabels[6], thread);
				out.close();
				if (request.status == 0x0) {
					boolean result = readProfiles(request.responseStream);
					closeStreams(request);
					return result;
				}
				connected = handleResponse(request);
				closeStreams(request);
			}
		} catch (Exception e) {
			showMessage("-" + 7 + ": " + extraLabels[7]);
			closeStreams(request);
			return false;
		}
		closeStreams(request);
		return false;
	}
	
	private boolean handleResponse(NetRequest request) throws Exception {
		int reply;
		switch (request.status) {
			case 0x1: {
				showMessage(extraLabels[9]);
				return true;
			}
			case 0x2: {
				showMessage(extraLabels[10]);
				activateCode();
				return true;
			}
			case 0x3: {
				GameMIDlet.enteredCode = GameMIDlet.readString(request.responseStream).toUpperCase();
				if ((reply = askChoice(extraLabels[11] + " " + GameMIDlet.enteredCode)) == 2) {
					activateCode();
					return true;
				}
				break;
			}
			case 0x5: {
				showMessage(extraLabels[12]);
				GameMIDlet.enteredCode = "";
				return true;
			}
			case 0x6: {
				if ((reply = askChoice((byte) request.responseStream.read() + ": " + extraLabels[7] + ". " + extraLabels[14])) == 2) return true;
				return false;
			}
			case 0x7: {
				GameMIDlet.activationCode = "";
				GameMIDlet.saveSettings();
				if ((reply = askChoice(extraLabels[1])) == 1) {
					activateCode();
				}
				return true;
			}
			case 0x4: {
				GameMIDlet.activationCode = GameMIDlet.readString(request.responseStream).toUpperCase();
				GameMIDlet.saveSettings();
				showMessage(extraLabels[13] + " " + GameMIDlet.activationCode);
				return true;
			}
			default: {
				if ((reply = askChoice(extraLabels[7] + ". " + extraLabels[14])) == 2) return true;
				break;
			}
		}
		return false;
	}

	/**
	 * Opens the MIDlet's URL with the encrypted order data as the dat parameter.
	 */
	private void openPlatformUrl() throws Exception {
		try {
			int prefix = Integer.parseInt(GameMIDlet.orderData.substring(0, 3));
			byte[] bytes = hexToBytes(GameMIDlet.orderData.substring(3));
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			out.writeShort(prefix);
			out.write(bytes);
			out.write(77);
			out.write(0x01);
			out.writeInt(PACK_ORDER_PLATFORM_PREFIX);
			
			String query = toHex(encryptBlocks(buffer.toByteArray()), false);
			midlet.platformRequest(GameMIDlet.purchaseUrl + "?dat=" + query);
			musicOn2 = false;
			midlet.running = false;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private static byte[] hexToBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int index = i * 2;
			b[i] = (byte)Integer.parseInt(hex.substring(index, index + 2), 16);
		}
		return b;
	}

	/**
	 * Encrypts the data, padded with zeros to whole 8-byte blocks.
	 */
	private static byte[] encryptBlocks(byte[] data) {
		int k = data.length / 8;
		if ((data.length % 8) > 0) k += 1;
		byte[] d = new byte[k * 8];
		byte[] v = new byte[d.length];
		System.arraycopy(data, 0, d, 0, data.length);
		for (int i = 0; i < k; i++) {
			byte[] b = encryptBlock(d, i * 8, false);
			System.arraycopy(b, 0, v, i * 8, 8);
		}
		return v;
	}

	/**
	 * Encrypts one 8-byte block with XTEA, or decrypts it when isDecode is set.
	 */
	private static byte[] encryptBlock(byte[] b, int offset, boolean isDecode) {
		int n1, n2;
		n1 = ((((b[offset++] & 0xFF)) | (((b[offset++] & 0xFF)) << 8) | (((b[offset++] & 0xFF)) << 16) | (((b[offset++] & 0xFF)) << 24)));
		n2 = ((((b[offset++] & 0xFF)) | (((b[offset++] & 0xFF)) << 8) | (((b[offset++] & 0xFF)) << 16) | (((b[offset++] & 0xFF)) << 24)));
		int n = (32 /* the number of round iterations */);
		int sum;
		if (!isDecode) {
			int div = 0x9e3779b9;
			sum = 0;
			while (n-- > 0) {
				n1 += ((n2 << 4 ^ n2 >> 5) + n2) ^ (sum + magicValues[sum & 3]);
				sum += div;
				n2 += ((n1 << 4 ^ n1 >> 5) + n1) ^ (sum + magicValues[sum >> 11 & 3]);
			}
		} else {
			int div = 0x9e3779b9;
			sum = div << 5;
			while (n-- > 0) {
				n2 -= ((n1 << 4 ^ n1 >> 5) + n1) ^ (sum + magicValues[sum >> 11 & 3]);
				sum -= div;
				n1 -= ((n2 << 4 ^ n2 >> 5) + n2) ^ (sum + magicValues[sum & 3]);
			}
		}
		byte[] w = new byte[8];
		w[0] = (byte) (n1);
		w[1] = (byte) (n1 >>> 8);
		w[2] = (byte) (n1 >>> 16);
		w[3] = (byte) (n1 >>> 24);
		w[4] = (byte) (n2);
		w[5] = (byte) (n2 >>> 8);
		w[6] = (byte) (n2 >>> 16);
		w[7] = (byte) (n2 >>> 24);
		return w;
	}

	/**
	 * Converts byte array to the string with hexadecimal values. 
	 */
	private static String toHex(byte data[], boolean with_space) {
		StringBuffer b = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			int k = data[i] & 0xFF;
			if (k < 16) b.append('0');
			b.append(Integer.toHexString(k));
			if (with_space) b.append(' ');
		}
		return b.toString().toUpperCase();
	}
}
