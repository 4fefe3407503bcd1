package com.quaravel.dialoguelogiclib.lib;

import com.quaravel.jivemsglib.lib.ScreenLayoutChecker;

/**
 * The screen size checks of jivemsglib's ScreenLayoutChecker, under the name the dialogue screens use.
 */
public class ScreenSizeHelper extends ScreenLayoutChecker {
}
