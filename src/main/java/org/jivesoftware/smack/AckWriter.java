package org.jivesoftware.smack;

import com.talletia.moa.encrypt.CryptAesCbc;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;

import org.jivesoftware.smack.util.NetUtil;

/**
 * Writer for the framed, encrypted stream that AckReader reads. Out of ack mode text passes through
 * as is. In ack mode each flushed stanza becomes one frame: a 4-byte length that counts itself plus
 * the body, a 4-byte seq, then the AES-CBC body; the stanza is handed to AckManager for resending
 * until its ack arrives. An ack is a frame with no body.
 */
public class AckWriter extends Writer {
    private final OutputStream out;
    private final Charset charset;
    private final StringBuilder pending = new StringBuilder();

    boolean ackEnable = false;
    boolean isReconnect = false;
    AckManager ackManager;
    int seq;

    public AckWriter(OutputStream out, String enc) {
        super(out);
        this.out = out;
        this.charset = Charset.forName(enc);
    }

    public void setReconnect(boolean isReconnect) {
        this.isReconnect = isReconnect;
    }

    public void startAckModel(AckManager ackManager) {
        this.ackManager = ackManager;
        ackEnable = true;
    }

    public void shutdown() {
        ackEnable = false;
    }

    @Override
    public void write(char[] buf, int offset, int length) throws IOException {
        synchronized (lock) {
            if (ackEnable) {
                pending.append(buf, offset, length);
            } else {
                out.write(new String(buf, offset, length).getBytes(charset));
            }
        }
    }

    @Override
    public void flush() throws IOException {
        synchronized (lock) {
            if (ackEnable && pending.length() > 0) {
                String packet = pending.toString();
                pending.setLength(0);
                int packetSeq = ++seq;
                ackManager.addResend(packet, packetSeq);
                write(packet, packetSeq);
            }
            out.flush();
        }
    }

    /**
     * Writes one stanza as a frame with the given seq. The cipher keeps the length and works on
     * 16-byte blocks, so the text is padded with spaces, which the XML stream ignores.
     */
    public void write(String packet, int packetSeq) throws IOException {
        byte[] text = packet.getBytes(charset);
        byte[] padded = new byte[(text.length + 15) / 16 * 16];
        java.util.Arrays.fill(padded, (byte) ' ');
        System.arraycopy(text, 0, padded, 0, text.length);
        byte[] body = CryptAesCbc.cbcEncrypt(padded);
        synchronized (lock) {
            out.write(NetUtil.intToBytes(AckReader.HEADER_LEN_BYTES + body.length));
            out.write(NetUtil.intToBytes(packetSeq));
            out.write(body);
            out.flush();
        }
    }

    public void writeAck(int ackSeq) throws IOException {
        synchronized (lock) {
            out.write(NetUtil.intToBytes(AckReader.HEADER_LEN_BYTES));
            out.write(NetUtil.intToBytes(ackSeq));
            out.flush();
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (lock) {
            out.close();
        }
    }
}
