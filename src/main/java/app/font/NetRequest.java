/*
 * Sends one game request to GameMIDlet.serverUrl as an HTTP POST and turns the reply into a status
 * code and a payload stream, while also keeping play statistics persisted under the record name
 * "hmgamevalues". run picks a message type and a failure byte from requestType and calls
 * handleRequest. handleRequest calls postRequest, which frames and encodes the body, scans the
 * reply for its marker and decodes it. handleRequest then parses a length, a status byte and a
 * payload from the result. The statistics are static, so every instance shares them. A type-0
 * request marks them as pending before sending and clears them only after the server accepts them.
 */
package app.font;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import app.playw.hangman2.GameMIDlet;

public final class NetRequest implements Runnable {

    /**
     * Written as the last single-byte field of the request header, just before the three client
     * strings.
     */
    public static byte protocolVersion = 1;

    /**
     * Set to 1 and saved before a type-0 request is sent, and set back to 0 only when the server
     * answers with status 0, so a stored 1 means the last stats upload was never accepted.
     */
    public static byte successCount = 0;
    /**
     * Counts accepted type-0 uploads and skips 0 when the byte wraps: 127 goes to -128, and -1
     * plus one gives 0, which is turned into 1.
     */
    public static byte syncCount = 0;
    /**
     * Totals gathered since the last accepted upload, changed only through recordStats, resetStats
     * and loadStats.
     */
    private static long playSeconds = 0;
    private static int attempts = 0;
    private static int wins = 0;
    private static int losses = 0;

    /**
     * Only 0, 2 and 3 cause run to do anything; any other value leaves status at 6 and
     * responseStream null.
     */
    private int requestType = 0;
    /**
     * The single byte placed in responseStream when handleRequest throws, so callers can tell
     * which request type failed.
     */
    private byte errorCode;

    /**
     * 0 when the server accepted the request, 1 to 7 copied from a nonzero server status byte, and
     * 6 before completion or after any failure.
     */
    public int status;
    /**
     * Holds the reply payload that follows the status byte, or the failure byte; stays null when a
     * reply has no bytes beyond its status.
     */
    public ByteArrayInputStream responseStream;
    public ByteArrayOutputStream requestBody;
    /**
     * -1 until the reply marker is found, then the raw payload length, then the length after
     * decoding.
     */
    public long contentLength;

    /**
     * Both logs are static and are cleared at the start of each postRequest: debugLog keeps the
     * decimal value of every received byte, and debugTrace keeps the same bytes as uppercased
     * characters after "TXT: ".
     */
    public static StringBuffer debugLog = new StringBuffer();
    public static StringBuffer debugTrace = new StringBuffer();
    /**
     * Progress marker from 1 to 20 recording how far the last postRequest got.
     */
    public static int stage;

    public HttpConnection connection;

    /**
     * Status starts at the failure value 6, so a request whose run never completes, or whose type
     * is unknown, reads as failed.
     */
    public NetRequest(int type, ByteArrayOutputStream body) {
        this.errorCode = 0;
        this.status = 6;
        this.connection = null;
        this.requestType = type;
        this.requestBody = body;
    }

    public final void run() {
        switch (this.requestType) {
            case 0:
                this.errorCode = -3;
                handleRequest((byte) 77);
                break;
            case 2:
                this.errorCode = -2;
                handleRequest((byte) 1);
                break;
            case 3:
                this.errorCode = -1;
                handleRequest((byte) 3);
                break;
            default:
                return;
        }
    }

    /**
     * The decoded reply starts with an int that counts the status byte plus the payload, then has
     * the status byte, then the payload; for example, totalLen 5 means a status byte followed by 4
     * payload bytes.
     */
    private void handleRequest(byte msgType) {
        try {
            switch (this.requestType) {
                case 0:
                    // Marks the stats as pending and saves them before sending, so a crash or a
                    // failed reply leaves successCount at 1 in storage.
                    successCount = 1;
                    saveStats();
                    break;
                default:
                    break;
            }
            DataInputStream din = postRequest(msgType, this.requestBody);

            int totalLen = din.readInt();
            int statusByte = din.read();
            if (statusByte == 0) {
                switch (this.requestType) {
                    case 0:
                        successCount = 0;
                        syncCount++;
                        if (syncCount == 0) {
                            syncCount = 1;
                        }
                        // Clears the uploaded totals and writes the cleared record, so the same
                        // play time and counts are not sent again.
                        resetStats();
                        saveStats();
                        break;
                    default:
                        break;
                }
                this.status = 0;
            } else {
                setStatus(statusByte);
            }

            // available on a byte-array stream is the exact count of remaining bytes, so a reply
            // shorter than its declared length throws and goes to the failure path.
            if (totalLen - 1 > 0) {
                if (totalLen - 1 > din.available()) {
                    throw new IOException();
                }
                byte[] response = new byte[totalLen - 1];
                int i = 0;
                while (i < response.length) {
                    response[i] = din.readByte();
                    i++;
                }
                this.responseStream = new ByteArrayInputStream(response);
            }
            din.close();
        } catch (Exception err) {
            this.status = 6;
            this.responseStream = new ByteArrayInputStream(new byte[]{this.errorCode});
        }
    }

    /**
     * Returns a stream positioned at the start of the decoded reply. On HTTP or I/O failure it
     * returns a synthetic reply from errorStream, which handleRequest parses like a real one.
     */
    private DataInputStream postRequest(byte msgType, ByteArrayOutputStream requestBody) {
        DataOutputStream dout = null;
        this.debugLog.delete(0, this.debugLog.length());
        this.debugTrace.delete(0, this.debugTrace.length());
        this.debugTrace.append("TXT: ");
        this.stage = 1;
        int totalBodyLength = 0;
        byte[] requestBytes = requestBody.toByteArray();
        this.stage = 2;
        try {
            this.connection = (HttpConnection) Connector.open(GameMIDlet.serverUrl, Connector.READ_WRITE, true);
            this.stage = 3;
            this.connection.setRequestMethod("POST");
            this.connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Sent as the leading int of the plain request; the 8 covers the session id written by
            // writeLong.
            totalBodyLength = 6 + GameMIDlet.clientId.length() + 1 + GameMIDlet.clientKey.length() + 1 + GameMIDlet.clientInfo.length() + 8 + requestBytes.length;
            dout = new DataOutputStream(baos);

            dout.writeInt(totalBodyLength);
            dout.writeShort(msgType);
            dout.writeByte(0);
            dout.writeByte(0);
            dout.writeByte(protocolVersion);
            dout.write(GameMIDlet.encodeString(GameMIDlet.clientId));
            dout.write(GameMIDlet.encodeString(GameMIDlet.clientKey));
            dout.write(GameMIDlet.encodeString(GameMIDlet.clientInfo));
            dout.writeLong(GameMIDlet.sessionId);
            dout.write(requestBytes);
            // The entire header and body are passed through encodeRequest before framing, and
            // Content-length is computed from the encoded size.
            requestBytes = GameMIDlet.encodeRequest(baos.toByteArray());

            // three marker bytes and a length precede the payload
            this.connection.setRequestProperty("Content-length", String.valueOf(7 + requestBytes.length));
            this.stage = 4;
            baos = new ByteArrayOutputStream();
            dout = new DataOutputStream(baos);
            // The 3 marker bytes and the 4-byte length from writeInt make up the 7 added to
            // Content-length; for example, 100 encoded bytes give a Content-length of 107.
            dout.writeByte(5);
            dout.writeByte(5);
            dout.writeByte(5);
            dout.writeInt(requestBytes.length);
            dout.write(requestBytes);

            this.stage = 5;
            OutputStream out = ((OutputConnection) this.connection).openDataOutputStream();
            this.stage = 6;
            byte[] bytes = baos.toByteArray();
            out.write(bytes, 0, bytes.length);
            this.stage = 7;
            dout.close();
            baos.close();
            requestBody.close();
            this.stage = 8;
            out.flush();
            out.close();

            this.stage = 9;
            // Any code other than 200 skips reading the body and produces error code -6 at stage
            // 20.
            int responseCode = this.connection.getResponseCode();
            if (responseCode == 200) {
                this.stage = 10;
                this.contentLength = -1;
                InputStream in = ((InputConnection) this.connection).openInputStream();
                DataInputStream dis = new DataInputStream(in);
                // the payload length follows three consecutive 5 bytes
                int headerByte = 0;
                // Counts consecutive 5 bytes and resets the count on any other byte; the sequence
                // 5 5 7 5 5 5 counts 1, 2, 0, 1, 2, 3, and only then is the length read. The loop
                // also stops at end of stream.
                while (headerByte != 3) {
                    int i = in.read();
                    if (i == -1) {
                        break;
                    }
                    this.debugLog.append(i);
                    this.debugLog.append(" ");
                    this.debugTrace.append(Character.toUpperCase((char) i));
                    if (i == 5) {
                        headerByte++;
                        if (headerByte == 3) {
                            this.stage = 11;
                            // dis wraps the same stream, so readInt consumes the four bytes
                            // directly after the third marker.
                            this.contentLength = dis.readInt();
                        }
                    } else {
                        headerByte = 0;
                    }
                }
                this.debugLog.append("-LEN " + this.contentLength + " ");
                // contentLength is still -1 here when the scan reached end of stream without three
                // markers, or when the length field itself read -1.
                if (this.contentLength != -1) {
                    this.stage = 12;
                    // Any other negative length is treated as an I/O failure and gives error code
                    // -5.
                    if (this.contentLength < 0) {
                        throw new IOException();
                    }
                    ByteArrayOutputStream payload = new ByteArrayOutputStream();
                    long l = 0;
                    // Reads byte by byte, and an early end of stream throws instead of returning a
                    // short payload.
                    while (l < this.contentLength) {
                        int next = in.read();
                        if (next == -1) {
                            throw new IOException();
                        }
                        byte value = (byte) next;
                        payload.write(value);
                        this.debugLog.append(value);
                        this.debugLog.append(" ");
                        this.debugTrace.append(Character.toUpperCase((char) value));
                        l++;
                    }
                    byte[] payloadBytes = payload.toByteArray();
                    this.stage = 13;
                    byte[] decoded = GameMIDlet.decodeResponse(payloadBytes);
                    this.contentLength = decoded.length;
                    this.stage = 14;
                    ByteArrayInputStream bais = new ByteArrayInputStream(decoded);
                    dis.close();
                    in.close();
                    this.connection.close();

                    DataInputStream result = new DataInputStream(bais);
                    this.stage = 15;
                    return result;
                }
                // With no usable marker, the remaining bytes are returned undecoded, and
                // handleRequest parses them as a plain reply.
                this.stage = 16;
                this.debugLog.append("PWHEADER NOT FOUND");
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                int currentByte = 0;
                while ((currentByte = in.read()) != -1) {
                    byteOut.write(currentByte);
                    this.debugLog.append(currentByte);
                    this.debugLog.append(" ");
                    this.debugTrace.append(Character.toUpperCase((char) currentByte));
                }
                this.stage = 17;
                dis.close();
                in.close();
                this.connection.close();
                ByteArrayInputStream bais = new ByteArrayInputStream(byteOut.toByteArray());
                DataInputStream result = new DataInputStream(bais);
                this.stage = 18;
                return result;
            }
            this.stage = 19;
            try {
                dout.close();
                this.connection.close();
            } catch (Exception e) {
                this.status = 6;
            }
            this.debugLog.append("" + responseCode);
            this.stage = 20;
            return errorStream((byte) -6);
        } catch (Exception err) {
            try {
                dout.close();
                this.connection.close();
            } catch (Exception e) {
                this.status = 6;
            }

            return errorStream((byte) -5);
        }
    }

    /**
     * Mimics the server framing as length 2, status 6, then the code. handleRequest reads it as
     * status 6 and rebuilds responseStream from the single remaining code byte, -5 or -6.
     */
    private DataInputStream errorStream(byte code) {
        this.responseStream = new ByteArrayInputStream(new byte[]{
            0, 0, 0, 2,
            6, code
        });
        return new DataInputStream(this.responseStream);
    }

    /**
     * Codes 1 to 7 are copied as they are; any other code leaves status unchanged, which for a new
     * request is still 6.
     */
    private void setStatus(int statusCode) throws Exception {
        switch (statusCode) {
            case 1:
                this.status = 1;
                break;
            case 2:
                this.status = 2;
                break;
            case 3:
                this.status = 3;
                break;
            case 4:
                this.status = 4;
                break;
            case 5:
                this.status = 5;
                break;
            case 6:
                this.status = 6;
                break;
            case 7:
                this.status = 7;
                break;
            default:
                return;
        }
    }

    /**
     * Loads first so the deltas add to the stored totals. Duration is cut to whole seconds on each
     * call, so 2500 ms adds 2 seconds and the remaining 500 ms is lost.
     */
    public static void recordStats(long durationMs, int attemptsDelta, int winsDelta, int lossesDelta) {
        loadStats();
        playSeconds += durationMs / 1000L;
        attempts += attemptsDelta;
        wins += winsDelta;
        losses += lossesDelta;
        saveStats();
    }

    private static void resetStats() {
        playSeconds = 0;
        attempts = 0;
        wins = 0;
        losses = 0;
    }

    /**
     * Writes 22 bytes in the order 1, 1, 8, 4, 4, 4; loadStats reads them back in the same order.
     */
    public static void writeStats(DataOutputStream dos) throws IOException {
        dos.writeByte(successCount);
        dos.writeByte(syncCount);
        dos.writeLong(playSeconds);
        dos.writeInt(attempts);
        dos.writeInt(wins);
        dos.writeInt(losses);
    }

    private static void saveStats() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            writeStats(dos);
            GameMIDlet.saveRecord("hmgamevalues", baos);
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing, short or unreadable record resets all counters to 0 and writes a fresh record.
     */
    public static void loadStats() {
        try {
            DataInputStream dis = GameMIDlet.loadRecord("hmgamevalues");
            if (dis != null) {
                successCount = dis.readByte();
                syncCount = dis.readByte();
                playSeconds = dis.readLong();
                attempts = dis.readInt();
                wins = dis.readInt();
                losses = dis.readInt();
            } else {
                successCount = 0;
                syncCount = 0;
                resetStats();
                saveStats();
            }
        } catch (Exception e) {
            successCount = 0;
            syncCount = 0;
            resetStats();
            saveStats();
        }
    }

}
