package com.lorvalia.hce;

final class ApduEntry {
    private ApduRouter owner;
    byte[] command;
    byte[] response;

    public ApduEntry(ApduRouter owner, byte[] storage, int offset, int count) {
        super();
        this.command = new byte[5];
        // Copies the first five bytes, so later writes to the caller's shared buffer leave this
        // command unchanged.
        System.arraycopy(storage, 0, this.command, 0, 5);
    }

    public final void setResponse(byte[] data, int offset, int size) {
        this.response = new byte[size];
        // Copies size bytes starting at index 0.
        System.arraycopy(data, 0, this.response, 0, size);
    }

    public final byte[] getResponse() {
        return this.response;
    }

    public final byte[] getCommand() {
        return this.command;
    }
}
