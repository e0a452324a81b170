/*
 * Stand-in for the ftp4j library, which no registry serves: only the members New_Home calls, each
 * handing its FTP work on to Apache Commons Net and throwing where the server refuses.
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {
    public static final int TYPE_BINARY = 2;

    private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();
    /**
     * Starts as binary, unlike ftp4j, whose client starts in auto mode; any type other than binary
     * is sent as ASCII here rather than chosen by file extension.
     */
    private int type = TYPE_BINARY;

    /**
     * Kept until a file is sent, so it may be set before connecting.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void connect(String host) throws IOException {
        client.connect(host);
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            client.disconnect();
            throw new IOException("Connection refused: " + client.getReplyString());
        }
    }

    public void login(String username, String password) throws IOException {
        check(client.login(username, password));
    }

    public void changeDirectory(String path) throws IOException {
        check(client.changeWorkingDirectory(path));
    }

    public void createDirectory(String path) throws IOException {
        check(client.makeDirectory(path));
    }

    /**
     * Stores the file under its own name in the current directory, telling the listener of each
     * chunk sent.
     */
    public void upload(File file, FTPDataTransferListener listener) throws IOException {
        client.enterLocalPassiveMode();
        check(client.setFileType(type == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE));
        listener.started();
        try (InputStream in = new FileInputStream(file)) {
            OutputStream out = client.storeFileStream(file.getName());
            check(out != null);
            try {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    listener.transferred(read);
                }
            } finally {
                out.close();
            }
            check(client.completePendingCommand());
        } catch (IOException e) {
            listener.failed();
            throw e;
        }
        listener.completed();
    }

    public void disconnect(boolean sendQuitCommand) throws IOException {
        try {
            if (sendQuitCommand) {
                client.logout();
            }
        } finally {
            client.disconnect();
        }
    }

    /**
     * Every refusal surfaces as a plain IOException here, where ftp4j throws FTPException, and
     * upload never calls the listener's aborted.
     */
    private void check(boolean accepted) throws IOException {
        if (!accepted) {
            throw new IOException("Refused: " + client.getReplyString());
        }
    }
}
