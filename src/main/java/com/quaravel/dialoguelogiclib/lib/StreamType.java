package com.quaravel.dialoguelogiclib.lib;

/**
 * Where a list of messages comes from: the live feed, the online archive or the data saved on the device.
 */
public enum StreamType {
    live, onlinearchive, saveddata
}
