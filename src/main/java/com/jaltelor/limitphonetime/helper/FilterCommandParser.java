/*
 * Reads the command flag from an Intent under the key FilterCommandFactory writes, returning -1
 * for a null Intent or a missing extra.
 */
package com.jaltelor.limitphonetime.helper;

import android.content.Intent;

public class FilterCommandParser {

    public int parseCommandFlag(Intent command) {
        int command_flag = -1;
        if (command != null) {
            command_flag = command.getIntExtra("jmstudios.bundle.key.COMMAND", -1);
        }
        return command_flag;
    }
}
