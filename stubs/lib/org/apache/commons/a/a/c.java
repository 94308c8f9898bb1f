package org.apache.commons.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.apache.commons.a.b_2;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Stand-in under the name the app calls: commons-net's FTPClient, each member handing on to the
 * library's own.
 */
public class c extends FTPClient {
    /** The control connection's character set. */
    public String go() {
        return getControlEncoding();
    }

    public int gq() {
        return getReplyCode();
    }

    public void az(int millis) {
        setDataTimeout(Duration.ofMillis(millis));
    }

    public void av(int millis) {
        setDefaultTimeout(millis);
    }

    public void q(long seconds) {
        setControlKeepAliveTimeout(Duration.ofSeconds(seconds));
    }

    public boolean aA(int fileType) throws IOException {
        return setFileType(fileType);
    }

    public boolean aB(int mode) throws IOException {
        return setFileTransferMode(mode);
    }

    public void aC(int bufferSize) {
        setBufferSize(bufferSize);
    }

    public void gE() {
        enterLocalPassiveMode();
    }

    public void a(b_2 listener) {
        addProtocolCommandListener(listener);
    }

    public boolean gD() throws IOException {
        return logout();
    }

    public String gK() throws IOException {
        return printWorkingDirectory();
    }

    public g[] gM() throws IOException {
        return g.of(listFiles());
    }

    public g[] ar(String path) throws IOException {
        return g.of(listFiles(path));
    }

    public boolean an(String path) throws IOException {
        return changeWorkingDirectory(path);
    }

    public boolean aq(String path) throws IOException {
        return makeDirectory(path);
    }

    public boolean ap(String path) throws IOException {
        return removeDirectory(path);
    }

    public boolean k(String from, String to) throws IOException {
        return rename(from, to);
    }

    /** The offset the next transfer starts from. */
    public void p(long offset) {
        setRestartOffset(offset);
    }

    /** Stores the stream as the remote file. */
    public boolean a(String remote, InputStream local) throws IOException {
        return storeFile(remote, local);
    }

    /** Retrieves the remote file into the stream. */
    public boolean a(String remote, OutputStream local) throws IOException {
        return retrieveFile(remote, local);
    }
}
