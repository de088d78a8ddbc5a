package com.bravirel.protocol;

import java.io.IOException;

public abstract class Tag
{
  static final int COMPOUND_TYPE = 14;
  Header header;
  private static String label;

  // XOR-decode the stored label text
  static {
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 43;
          break;
        case 1:
          mask = 91;
          break;
        case 2:
          mask = 75;
          break;
        case 3:
          mask = 85;
          break;
        default:
          mask = 116;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    label = new String(chars).intern();
  }


  static
  Tag parse(EndianInputStream in) throws IOException
  {
    Header header = new Header(in);
    Tag tag;

    switch (header.type) {
      case COMPOUND_TYPE:
        tag = new Attribute(header, in);
        break;
      default:
        tag = new BytesTag(header, in);
    }
    return tag;
  }


  Tag(Header header)
  {
    this.header = header;
  }

  public Header getHeader()
  {
    return header;
  }

  public String toString()
  {
    return (new StringBuffer())
      .append(label)
      .append(header)
      .append("")
      .toString();
  }


  final void write(PacketWriter out)
  {
    header.writeTo(out);
    writeBody(out);
  }


  abstract void writeBody(PacketWriter out);
}
