/*
 * Integer constants grouped by name prefix, which implementing classes such as the live push
 * activity use without qualification.
 */
package com.belvilor.aclive.im;

/**
 * 状态码常量列表
 *
 */
public interface StatusCodes
{
    /**
     * Values repeat across groups, for example TYPE_ONE, MODE_ONE and LEVEL_ONE are all 1, so the
     * group must be known from context.
     */
    int TYPE_ONE             =  1;

    int TYPE_TWO             =  2;

    int TYPE_THREE           =  3;

    int TYPE_FOUR            =  4;

    int TYPE_FIVE            =  5;

    int TYPE_TEN             =  10;

    int MODE_ZERO            =  0;

    int MODE_ONE             =  1;

    int MODE_TWO             =  2;

    int MODE_THREE           =  3;

    int LEVEL_ONE            =  1;

    int LEVEL_TWO            =  2;

    int LEVEL_THREE          =  3;

    int CODE_10010           =  10010;

    int CODE_6013            =  6013;

    int CODE_10015           =  10015;

    int CODE_1002            =  1002;

    int CODE_1265            =  1265;
}
