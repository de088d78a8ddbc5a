package com.bravirel.protocol;

abstract class ErrorCodes {
    static final int CODE_1002 = 1002;
    static final int CODE_1011 = 1011;
    static final int CODE_1021 = 1021;
    static final int CODE_1030 = 1030;
    static final int CODE_1035 = 1035;
    static final int CODE_1040 = 1040;
    static final int CODE_1050 = 1050;
    static final int CODE_1060 = 1060;
    static final int CODE_1090 = 1090;
    static final int CODE_1210 = 1210;
    static final int CODE_1232 = 1232;

    static final int CODE_100 = 100;
    static final int CODE_110 = 110;
    static final int CODE_120 = 120;
    static final int CODE_130 = 130;
    static final int CODE_135 = 135;
    static final int CODE_140 = 140;
    static final int CODE_150 = 150;
    static final int CODE_160 = 160;
    static final int CODE_190 = 190;
    static final int CODE_200 = 200;
    static final int CODE_210 = 210;
    static final int CODE_220 = 220;
    static final int CODE_230 = 230;
    static final int CODE_235 = 235;
    static final int CODE_240 = 240;
    static final int CODE_250 = 250;
    static final int CODE_260 = 260;
}
