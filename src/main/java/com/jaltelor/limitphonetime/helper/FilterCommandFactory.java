/*
 * Builds Intents aimed at ScreenFilterService that carry a command flag under the same extra key
 * FilterCommandParser reads back.
 */
package com.jaltelor.limitphonetime.helper;

import android.content.Context;
import android.content.Intent;

import com.jaltelor.limitphonetime.service.ScreenFilterService;

public class FilterCommandFactory {
    private Context mContext;

    public FilterCommandFactory(Context mContext) {
        this.mContext = mContext;
    }

    public Intent createCommand(int flag) {
        Intent command = null;
        // Flags outside 0 to 6 yield null, so callers must check before starting the service; for
        // example, 7 returns null.
        if (flag >= 0 && flag <= 6) {
            command = new Intent(mContext, ScreenFilterService.class);
            command.putExtra("jmstudios.bundle.key.COMMAND", flag);
        }

        return command;
    }
}
