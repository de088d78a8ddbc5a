package com.bravirel.protocol;

import java.io.IOException;

public class ArchiveEntry extends BaseList {
    private int size;
    private int count;
    private String key;
    private String url;
    private String host;
    private String fingerprint;
    private String signature;
    private String digest;
    private String hash;
    private String version;
    private String group;
    private String owner;
    private String comment;
    private boolean flag;
    private static String label;

    // XOR-decode the stored label text
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 39;
                    break;
                case 3:
                    mask = 26;
                    break;
                default:
                    mask = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        label = new String(chars).intern();
    }

    public ArchiveEntry() {
        super(null);
        key = "";
        url = "";
        host = "";
        fingerprint = "";
        signature = "";
        digest = "";
        hash = "";
        version = "";
        group = "";
        owner = "";
        comment = "";
    }

    ArchiveEntry(EndianInputStream stream) throws IOException {
        super(null);
        signature = stream.readIntCString(true);
        hash = stream.readIntCString(true);
        digest = stream.readIntCString(true);
        group = stream.readIntCString(true);
        owner = stream.readIntCString(true);
        host = stream.readIntCString(true);
        fingerprint = stream.readIntCString(true);
        version = stream.readIntCString(true);
        url = stream.readIntCString(true);
        comment = stream.readIntCString(true);
        key = stream.readIntCString(true);
        size = stream.readUnsignedShort();
        count = stream.readUnsignedByte();
        flag = (stream.readUnsignedByte() != 0);
    }

    public String getComment() {
        return comment;
    }

    public String getOwner() {
        return owner;
    }

    public int getSize() {
        return size;
    }

    public String getGroup() {
        return group;
    }

    public String getVersion() {
        return version;
    }

    public String getHash() {
        return hash;
    }

    public String getDigest() {
        return digest;
    }

    public String getSignature() {
        return signature;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public boolean isFlag() {
        return flag;
    }

    public String getHost() {
        return host;
    }

    public String getUrl() {
        return url;
    }

    public int getCount() {
        return count;
    }

    public String getKey() {
        return key;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String toString() {
        return label;
    }

    void write(PacketWriter out) {
        out.writeShortLengthString(signature, true);
        out.writeShortLengthString(hash, true);
        out.writeShortLengthString(digest, true);
        out.writeShortLengthString(group, true);
        out.writeShortLengthString(owner, true);
        out.writeShortLengthString(host, true);
        out.writeShortLengthString(fingerprint, true);
        out.writeShortLengthString(version, true);
        out.writeShortLengthString(url, true);
        out.writeShortLengthString(comment, true);
        out.writeShortLengthString(key, true);
        out.writeShort(size);
        out.writeByte(count);
        out.writeByte(flag ? 1 : 0);
    }
}
