package com.synetra.community;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ColorIds {
}
