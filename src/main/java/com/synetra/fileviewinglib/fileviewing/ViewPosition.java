/*
 * Serializable position and label that FileViewer hands to PlaybackView when embedding audio.
 */
package com.synetra.fileviewinglib.fileviewing;

import java.io.Serializable;

public class ViewPosition implements Serializable
{
    int position;
    String label;
    public int getPosition() { return position; }
    public void setPosition(int position)   { this.position = position; }
    public void setLabel(String label)  { this.label = label; }
}
