/*
 * Integer request codes, each named after its own value, added on top of the function keys
 * inherited from AppConstants.FuncKeys. They cover 1 to 45, 47, 48, 51 to 54, 60 to 62, 100, 101,
 * 1001 and 1002, with no duplicates.
 */
package com.belvilor.ryb.config;

import com.belvilor.app.core.env.AppConstants;

/**
 * 请求码
 * 
 */
public interface RequestCodes extends AppConstants.FuncKeys {

    int CODE_23 = 23;
    int CODE_24 = 24;
    int CODE_25 = 25;
    int CODE_26 = 26;
    int CODE_27 = 27;
    int CODE_28 = 28;
    int CODE_29 = 29;

    int CODE_31 = 31;
    int CODE_32 = 32;
    int CODE_33 = 33;
    int CODE_34 = 34;
    int CODE_35 = 35;
    int CODE_36 = 36;
    int CODE_37 = 37;
    int CODE_38 = 38;

    int CODE_39 = 39;
    int CODE_40 = 40;
    int CODE_41 = 41;
    int CODE_42 = 42;
    int CODE_43 = 43;

    /**
     * Declaration order is irregular, as with CODE_30 placed here apart from 29 and 31; only the
     * assigned value matters.
     */
    int CODE_30 = 30;
    int CODE_44 = 44;
    int CODE_45 = 45;
    int CODE_47 = 47;
    int CODE_48 = 48;

    int CODE_60 = 60;
    int CODE_61 = 61;

    int CODE_62 = 62;

    int CODE_51 = 51;
    int CODE_52 = 52;

    int CODE_1 = 1;

    int CODE_53 =53;
    int CODE_2=2;
    int CODE_54 =54;
    int CODE_3 = 3;

    int CODE_100 = 100;
    int CODE_4 = 4;

    int CODE_101 = 101;
    int CODE_5 = 5;

    int CODE_1001 =1001;
    int CODE_6 = 6;

    int CODE_1002 =1002;
    int CODE_7 = 7;

    int CODE_8 = 8;

    int CODE_9 = 9;

    int CODE_10 = 10;

    int CODE_11 = 11;

    int CODE_12 = 12;

    int CODE_13 = 13;

    int CODE_14 = 14;

    int CODE_15 = 15;

    int CODE_16 = 16;

    int CODE_17 = 17;

    int CODE_18 = 18;

    int CODE_19 = 19;

    int CODE_20 = 20;

    int CODE_21 = 21;

    int CODE_22 = 22;

}
