/*
 * Declares five int recognition-type constants with values 0 through 4.
 */
package com.belvilor.ryb.kindergarten.ability.face.detect;

/**
 * 识别类型常量
 */
public interface DetectConstants {

    int TYPE_0 = 0;

    int TYPE_1 = 1;

    int TYPE_2 = 2;

    int TYPE_3 = 3;

    int TYPE_4 = 4;
}
