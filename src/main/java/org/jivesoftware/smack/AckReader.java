/*
 * Decodes a byte stream into chars while splitting it into frames of an ack protocol. Once any
 * input has been read, and unless the buffered bytes contain the ASCII bytes "stream", each frame
 * begins with an 8-byte header: a 4-byte length covering the seq field and body, then a 4-byte
 * seq. A header with no body is an ack and goes to AckManager.recvAck. A body is run through
 * CryptAesCbc.cbcDecrypt in place and then decoded. In ack mode, the seqs of bodies completed
 * during one read call are handed to AckManager.sendAck at its end, and only startAckModel sets
 * the manager.
 */
package org.jivesoftware.smack;

import com.talletia.moa.encrypt.CryptAesCbc;
import com.talletia.moa.util.BaseUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.NetUtil;

public class AckReader extends Reader {
    private InputStream in;

    private CharsetDecoder decoder;

    /**
     * Holds undecoded bytes between calls; new input is appended after limit, and position marks
     * the next byte to parse or decode.
     */
    private final ByteBuffer bytes = ByteBuffer.allocate(65536);

    private boolean endOfInput = false;

    boolean ackEnable = false;

    /**
     * Set by AckManager.reconnect and cleared on the first read pass in ack mode.
     */
    boolean isReconnect = false;
    public void setReconnect(boolean isReconnect) {
        this.isReconnect = isReconnect;
    }
    public void startAckModel(AckManager ackManager) {
        this.ackManager = ackManager;
        ackEnable = true;
    }
    /**
     * Only stops seqs from being gathered and sent; frame parsing goes on.
     */
    public void shutdown(){
        ackEnable = false;
    }

    /**
     * A null enc throws NullPointerException, and a name that Charset.forName rejects becomes an
     * UnsupportedEncodingException with that cause; malformed or unmappable input decodes to
     * replacement chars.
     */
    public AckReader(InputStream in, String enc)
            throws UnsupportedEncodingException {
        super(in);
        if (enc == null) {
            throw new NullPointerException();
        }
        this.in = in;
        try {
            this.decoder = Charset.forName(enc).newDecoder()
                    .onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE);
        } catch (IllegalArgumentException e) {
            UnsupportedEncodingException use = new UnsupportedEncodingException(
                    enc);
            use.initCause(e);
            throw use;
        }
        // Limit 0 makes the buffer start empty, so the first read fetches input.
        bytes.limit(0);
    }

    public AckReader(InputStream in, Charset charset) {
        super(in);
        this.in = in;
        this.decoder = charset.newDecoder().onMalformedInput(
                CodingErrorAction.REPLACE).onUnmappableCharacter(
                CodingErrorAction.REPLACE);
        bytes.limit(0);
    }

    public AckReader(InputStream in, CharsetDecoder dec) {
        super(in);
        dec.averageCharsPerByte();
        this.in = in;
        this.decoder = dec;
        bytes.limit(0);
    }

    public AckReader(InputStream in) {
        this(in, Charset.defaultCharset());
    }

    /**
     * Closing sets in to null, after which isOpen is false and every read throws.
     */
    public void close() throws IOException {
        synchronized (lock) {
            if (decoder != null) {
                decoder.reset();
            }
            decoder = null;
            if (in != null) {
                in.close();
                in = null;
            }
        }
    }

    /**
     * Returns the name of the encoding used by this InputStreamReader. Returns
     * null if the stream has been closed.
     */
    public String getEncoding() {
        return !isOpen() ? null : decoder.charset().displayName();
    }

    public int read() throws IOException {
        synchronized (lock) {
            if (!isOpen()) {
                throw new IOException("InputStreamReader is closed");
            }
            char buf[] = new char[1];
            return read(buf, 0, 1) != -1 ? buf[0] : -1;
        }
    }

    /**
     * A header is HEADER_LEN_BYTES of length followed by HEADER_SEQ_BYTES of seq.
     */
    static final int HEADER_LEN = 8;
    static final int HEADER_LEN_BYTES = 4;
    static final int HEADER_SEQ_BYTES = 4;
    AckManager ackManager;
    /**
     * Seq from the header parsed last.
     */
    int seq;

    public int read(char[] buf, int offset, int length) throws IOException {
        System.out.println("read begin");
        synchronized (lock) {
            if (!isOpen()) {
                throw new IOException("InputStreamReader is closed");
            }

            if (length == 0)
                return 0;

            CharBuffer out = CharBuffer.wrap(buf, offset, length);
            CoderResult result = CoderResult.UNDERFLOW;

            // Input is fetched first only when no bytes are left over from an earlier call.
            boolean needInput = !bytes.hasRemaining();
            boolean foundStream = false;

            if (ackEnable) {
                // seqlist holds only the seqs of frames completed during this call.
                seqlist.clear();
            }
            while (out.hasRemaining()) {

                if (needInput == true) {
                    try {
                        if (in.available() == 0 && out.position() > offset)
                            break; /* We have read enough bytes */
                    } catch (IOException e) {
                        // Ignore, let the read happen, which will throw if
                        // need be.
                    }

                    int capacity = bytes.capacity();
                    int limit = bytes.limit();
                    int arrayOffset = bytes.arrayOffset();
                    int remaining = (capacity - limit);

                    // Appends at the current limit, into the free tail of the backing array.
                    int actualByteCount = in.read(bytes.array(), arrayOffset
                            + limit, remaining);
                    System.out.println("ackreader actualByteCount: "
                            + actualByteCount);
                    if (actualByteCount == -1) {
                        endOfInput = true;
                        break;
                    } else if (actualByteCount == 0) {
                        break;
                    }
                    limit += actualByteCount;
                    bytes.limit(limit);

                    needInput = false;
                    // has read once
                    readAgain = true;
                }

                int limit = bytes.limit();
                int pos = bytes.position();

                System.out.println("ackreader bytes limit: " + limit);
                System.out.println("ackreader bytes position: " + pos);

                // get stream nest statement of request packet and response
                // packet
                if (limit - pos >= 6) {

                    // Scans from position up to the last index where six bytes still fit; a match
                    // turns off frame parsing for the rest of this call.
                    while ((pos < limit) && (pos + 5 < limit)) {
                        if ((bytes.get(pos) == 's') // s
                                && (bytes.get(pos + 1) == 't') // t
                                && (bytes.get(pos + 2) == 'r') // r
                                && (bytes.get(pos + 3) == 'e') // e
                                && (bytes.get(pos + 4) == 'a') // a
                                && (bytes.get(pos + 5) == 'm')) // m
                        {
                            foundStream = true;
                            System.out.println("ackreader get stream ");
                            break;
                        } else {
                            pos++;
                        }
                    }
                }

                if (ackEnable && isReconnect) {
                    isReconnect = false;
                }

                if (!foundStream && readAgain) {
                    // With fewer than 8 bytes, the code waits for more. When the buffer is filled
                    // to capacity, compact moves the unread bytes to index 0, and resetting limit
                    // and position keeps those bytes readable while new input lands after them.
                    if ((bytes.limit() - bytes.position()) < HEADER_LEN) {
                        if (bytes.limit() == bytes.capacity()) {
                            bytes.compact();
                            bytes.limit(bytes.position());
                            bytes.position(0);
                        }
                        needInput = true;
                        continue;
                    }

                    // read packet header: length and seq
                    if (pLength == 0) {
                        bytes.get(temp, 0, HEADER_LEN_BYTES);
                        // The length field also counts the 4 seq bytes. Example: a field of 104
                        // gives a 100-byte body, and a field of 4 gives 0, which is an ack.
                        pLength = NetUtil.bytesToInt(temp) - HEADER_LEN_BYTES;
                        bytes.get(temp, 0, HEADER_SEQ_BYTES);
                        seq = NetUtil.bytesToInt(temp);
                        // A negative or over-capacity length resets the frame state before
                        // throwing, so a later call starts with a fresh header.
                        if (pLength < 0 || pLength > bytes.capacity()) {
                            int invalidLength = pLength;
                            pLength = 0;
                            actualLength = 0;
                            throw new IOException("Invalid packet length: "
                                    + invalidLength);
                        }
                        System.out
                                .println(String
                                        .format(
                                                "ackreader recv packet:length: %d, seq: %d",
                                                pLength, seq));

                        // actualLength keeps the whole body size, while pLength turns into the
                        // count still missing.
                        actualLength = pLength;
                        if (pLength == 0) {
                            // a header without body is an ack
                            ackManager.recvAck(seq);
                            continue;
                        }
                    }

                    System.out.println("ackreader bytes remaining "
                            + bytes.remaining());
                    // A body that is fully present records its seq now. A short one sets pLength
                    // to the missing count, which is non-zero, so the next pass skips header
                    // parsing and repeats this comparison.
                    if (actualLength == bytes.remaining()) {
                        pLength = 0;
                        seqlist.add(seq);
                    } else if (actualLength > bytes.remaining()) {
                        pLength = actualLength - bytes.remaining();
                    } else if (actualLength < bytes.remaining()) {
                        if (bytes.remaining() >= actualLength) {
                            pLength = 0;
                            seqlist.add(seq);
                        }
                    }

                    // 还不够一包
                    if (bytes.remaining() < actualLength) {
                        System.out.println("ackreader ------again------");
                        readAgain = true;
                        bytes.limit(limit);
                        if (bytes.limit() == bytes.capacity()) {
                            bytes.compact();
                            bytes.limit(bytes.position());
                            bytes.position(0);
                        }
                        needInput = true;
                        continue;
                    }

                    readAgain = false;
                    // Body bytes are copied without moving position, run through cbcDecrypt and
                    // written back over the same positions.
                    byte data[] = new byte[actualLength];
                    for (int i = 0; i < actualLength; i++) {
                        data[i] = bytes.get(bytes.position() + i);
                    }

                    // decrypt
                    data = CryptAesCbc.cbcDecrypt(data);
                    System.out.println("ackreader --decrypt-data.length: "
                            + data.length);
                    for (int i = 0; i < actualLength; i++) {
                        bytes.put(bytes.position() + i, data[i]);
                    }

                    pLength = 0;
                    // Limit is cut to frameEnd so the decoder reads only this body and not the
                    // next header.
                    frameEnd = bytes.position() + actualLength;
                    bytes.limit(frameEnd);
                }

                // When the previous call stopped with chars still left in a body, readAgain is
                // false and decoding resumes up to the same frameEnd.
                if (!readAgain) {
                    bytes.limit(frameEnd);
                }
                result = decoder.decode(bytes, out, false);
                System.out.println("ackreader after decoder remain:"
                        + bytes.remaining());
                // Restores the limit saved at the start of this pass, so bytes after the frame are
                // visible again.
                bytes.limit(limit);
                if (result.isUnderflow()) {
                    System.out.println("ackreader --result isUnderflow");
                    // All that was taken is decoded: what follows in the buffer is a new frame.
                    readAgain = true;
                    // Underflow;not enough data;
                    // need input like ByteBuffer.hasRemaining() == false
                    if (bytes.limit() == bytes.capacity()) {
                        bytes.compact();
                        bytes.limit(bytes.position());
                        bytes.position(0);
                    }
                    needInput = true;
                    continue;
                }
                // Overflow means out is full, so the call returns what it decoded; the rest of the
                // frame waits for the next call.
                break;
            }

            // At end of stream, the decoder is told that no more input comes, so it can emit or
            // reject a partial char, and it is then reset.
            if (result == CoderResult.UNDERFLOW && endOfInput) {
                System.out.println("ackreader --result == UNDERFLOW && endOfInput");
                result = decoder.decode(bytes, out, true);
                decoder.flush(out);
                decoder.reset();
            }
            if (result.isMalformed() || result.isUnmappable()) {
                result.throwException();
            }

            final int len = out.position() - offset;
            // A call that decoded no chars returns -1, the value Reader uses for end of stream.
            int readedLen = len == 0 ? -1 : len;
            System.out.println("ackreader read end, len: " + readedLen);
            if (ackEnable) {
                // sendAck adds the seqs to its own queue, so the clear at the start of the next
                // call does not affect them.
                ackManager.sendAck(seqlist);
            }
            out.flip();
            String str = out.toString();
            System.out.println("ackreader-out: "
                    + (BaseUtil.isBlankStr(str) ? "null" : str));
            return readedLen;
        }
    }

    private boolean isOpen() {
        return in != null;
    }

    /**
     * True while buffered bytes remain or the stream reports available bytes; an IOException from
     * available yields false.
     */
    public boolean ready() throws IOException {
        synchronized (lock) {
            if (in == null) {
                throw new IOException("InputStreamReader is closed");
            }
            try {
                return bytes.hasRemaining() || (in.available() > 0);
            } catch (IOException e) {
                // Ignore, if the stream has been closed, and returning false is
                // a
                // valid response.
            }
            return false;
        }
    }

    // state for reading msg & ack packets
    int pLength = 0;
    /**
     * Body size of the frame in progress.
     */
    int actualLength = 0;
    List<Integer> seqlist = new ArrayList<Integer>();
    /**
     * Starts false, so no bytes are parsed as a frame before the first input read. Afterwards,
     * false means a decrypted body is still being decoded, and true means the next bytes are a
     * header or an incomplete body.
     */
    boolean readAgain = false;
    /**
     * End index of the decrypted body being decoded.
     */
    int frameEnd = 0;
    /**
     * Scratch space for one 4-byte header field.
     */
    byte temp[] = new byte[HEADER_LEN_BYTES];

}
