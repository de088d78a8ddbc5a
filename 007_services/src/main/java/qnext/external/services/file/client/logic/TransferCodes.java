/*
 * Holds a table of integer codes, each named after its value, for use with the convert method
 * inherited from Converter.
 */
package qnext.external.services.file.client.logic;

import qnext.external.services.file.common.callback.Converter;

/**
 * Fields of an interface are implicitly public, static and final, so each code is a compile-time
 * constant. DownloadTask and UploadTask pass the literals 72, 73, 2002 and 2003 to convert, which
 * equal CODE_72, CODE_73, CODE_2002 and CODE_2003.
 */
public interface TransferCodes extends Converter {

    /**
     * Each name spells out its value, with NEG_1 for minus one. The list is not in numeric order
     * (CODE_310 sits between CODE_16 and CODE_21), so look a code up by name rather than by
     * position.
     */
    int CODE_NEG_1 = -1;
    int CODE_0 = 0;
    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_7 = 7;
    int CODE_10 = 10;
    int CODE_11 = 11;
    int CODE_16 = 16;
    int CODE_310 = 310;
    int CODE_21 = 21;
    int CODE_22 = 22;
    int CODE_30 = 30;
    int CODE_31 = 31;
    int CODE_32 = 32;
    int CODE_33 = 33;
    int CODE_34 = 34;
    int CODE_35 = 35;
    int CODE_37 = 37;
    int CODE_38 = 38;
    int CODE_39 = 39;
    int CODE_301 = 301;
    int CODE_332 = 332;
    int CODE_334 = 334;
    int CODE_330 = 330;
    int CODE_331 = 331;
    int CODE_335 = 335;
    int CODE_40 = 40;
    int CODE_41 = 41;
    int CODE_43 = 43;
    int CODE_340 = 340;
    int CODE_50 = 50;
    int CODE_52 = 52;
    int CODE_54 = 54;
    int CODE_55 = 55;
    int CODE_56 = 56;
    int CODE_60 = 60;
    int CODE_61 = 61;
    int CODE_62 = 62;
    int CODE_63 = 63;
    int CODE_65 = 65;
    int CODE_69 = 69;
    int CODE_71 = 71;
    int CODE_72 = 72;
    int CODE_73 = 73;
    int CODE_78 = 78;
    int CODE_79 = 79;
    int CODE_80 = 80;
    int CODE_81 = 81;
    int CODE_82 = 82;
    int CODE_84 = 84;
    int CODE_89 = 89;
    int CODE_97 = 97;
    int CODE_98 = 98;
    int CODE_100 = 100;
    int CODE_101 = 101;
    int CODE_111 = 111;
    int CODE_112 = 112;
    int CODE_120 = 120;
    int CODE_160 = 160;
    int CODE_171 = 171;
    int CODE_800 = 800;
    int CODE_900 = 900;
    int CODE_1000 = 1000;
    int CODE_1100 = 1100;
    int CODE_1300 = 1300;
    int CODE_1301 = 1301;
    int CODE_1400 = 1400;
    int CODE_2002 = 2002;
    int CODE_2003 = 2003;
    int CODE_2004 = 2004;
    int CODE_4000 = 4000;
    int CODE_5000 = 5000;
    int CODE_5001 = 5001;
    int CODE_5002 = 5002;
    int CODE_5003 = 5003;
    int CODE_5004 = 5004;
    int CODE_5100 = 5100;
    int CODE_5101 = 5101;
    int CODE_5102 = 5102;
    int CODE_6000 = 6000;
    int CODE_6001 = 6001;
    int CODE_6002 = 6002;
    int CODE_10000 = 10000;
    int CODE_11000 = 11000;
    int CODE_12000 = 12000;
    int CODE_13000 = 13000;
    
}
