package com.bravirel.protocol;

public abstract class SyncedValue extends Key {
    final TableBuilder lock;
    private String checksum;
    private static String errorMessage;

    // XOR-decode the stored message text
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 48;
                    break;
                case 1:
                    mask = 81;
                    break;
                case 2:
                    mask = 55;
                    break;
                case 3:
                    mask = 8;
                    break;
                default:
                    mask = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        errorMessage = new String(chars).intern();
    }

    SyncedValue(TableBuilder lock, Key entry) {
        super(entry);
        this.lock = lock;

        this.checksum = Charsets.normalize(getRaw());
    }

    SyncedValue(TableBuilder lock, String key, int ver1, int ver2, int ver3) {
        super(key, ver1, ver2, ver3);
        this.lock = lock;
        this.checksum = Charsets.normalize(getRaw());
    }

    public String getValue() {
        synchronized (lock) {
            return getRaw();
        }
    }

    public String getChecksum() {
        return checksum;
    }

    public void setValue(String text) {
        synchronized (lock) {
            if (!checksum.equals(Charsets.normalize(text))) {
                throw new IllegalArgumentException(errorMessage);
            }

            setRaw(text);
        }
    }
}
