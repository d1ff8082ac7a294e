/*
 * Rewrites ERROR_1000 to 0, the code ErrorToastHandler treats as handled without a toast, and
 * passes every other code through unchanged.
 */
package com.belvilor.ryb.error;

import com.belvilor.app.common.player.PlayerConfig;

public class ErrorCodeConverter implements PlayerConfig.CodeConverter {

    @Override
    public int convertCode(int error) {
        if (ErrorCodes.ERROR_1000 == error) {
            return 0;
        }

        return error;
    }
}
