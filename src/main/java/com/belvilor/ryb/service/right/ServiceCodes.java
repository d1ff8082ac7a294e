/*
 * Collects seven service right codes as string constants, each named after its own six-digit
 * value.
 */
package com.belvilor.ryb.service.right;

/**
 * 服务权限代码
 *
 */
public interface ServiceCodes
{
    String CODE_110001 = "110001";

    String CODE_040001 = "040001";

    String CODE_170001 = "170001";

    String CODE_070001 = "070001";

    String CODE_060001 = "060001";

    String CODE_290001 = "290001";

    String CODE_250001 = "250001";
}
