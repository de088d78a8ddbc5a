package com.bravirel.protocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class EntryList extends BaseList {
    private List entries;

    public EntryList() {
        super(null);
        entries = new ArrayList(5);
    }

    EntryList(EndianInputStream in) throws IOException {
        super(null);
        boolean semanticPatchError = PacketWriter.legacyMode;
        in.useBigEndian();

        int count = in.readUnsignedByte();
        entries = new ArrayList(count);
        int i = 0;

        do {
            if (i >= count) {
                break;
            }

            UserEntry item = new UserEntry(in);
            entries.add(item);
            i++;

            if (semanticPatchError) {
                break;
            }
        } while (!semanticPatchError);
    }

    public List getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public void addEntry(UserEntry item) {
        entries.add(item);
    }

    public String toString() {
        return label;
    }

    void write(PacketWriter out) {
        boolean semanticPatchError = PacketWriter.legacyMode;
        out.writeByte(entries.size());
        Iterator iter = entries.iterator();

        while (iter.hasNext()) {
            UserEntry entry = (UserEntry) iter.next();
            entry.write(out);

            if (semanticPatchError) {
                break;
            }
        }
    }

    private static String label;

    // XOR-decode the stored label text
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 31;
                    break;
                case 1:
                    mask = 100;
                    break;
                case 2:
                    mask = 120;
                    break;
                case 3:
                    mask = 65;
                    break;
                default:
                    mask = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        label = new String(chars).intern();
    }
}
