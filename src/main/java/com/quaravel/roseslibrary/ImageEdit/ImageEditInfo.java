package com.quaravel.roseslibrary.ImageEdit;

/**
 * A named entry of the editor's pickers; for the drawing colours, position holds the colour value.
 */
public class ImageEditInfo {
	public String name;
	public int position;
}
