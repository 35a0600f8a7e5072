package com.networkutilities.bean;

/**
 * A file sent to the remote PC: its name and its content.
 */
public class FileBean extends RemoteBean {

    private String fileName;
    /**
     * Starts as an empty array, so a bean made with the no-argument constructor encodes as size 0.
     */
    private byte[] content = new byte[0];

    public FileBean() {
    }

    public FileBean(String fileName, byte[] content) {
        this.fileName = fileName;
        this.content = content;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "FileBean name=" + fileName + " size=" + content.length;
    }
}
