/*
 * Numeric function codes in three groups of four: 100001 to 100004, 100101 to 100104 and 100201 to
 * 100204.
 */
package com.belvilor.ryb.protocol;

/**
 * 功能码
 */
public interface FunctionCodes {

    int FUNCTION_CODE_1 = 100001;
    int FUNCTION_CODE_2 = 100002;
    int FUNCTION_CODE_3 = 100003;
    int FUNCTION_CODE_4 = 100004;
    int FUNCTION_CODE_5 = 100101;
    int FUNCTION_CODE_6 = 100102;
    int FUNCTION_CODE_7 = 100103;
    int FUNCTION_CODE_8 = 100104;
    int FUNCTION_CODE_9 = 100201;
    int FUNCTION_CODE_10 = 100202;
    int FUNCTION_CODE_11 = 100203;
    int FUNCTION_CODE_12 = 100204;

}
