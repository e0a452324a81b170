/*
 * Stand-in for the ftp4j library, which no registry serves: the listener that New_Home hands to
 * FTPClient.upload, told of each stage of a transfer.
 */
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {
    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
