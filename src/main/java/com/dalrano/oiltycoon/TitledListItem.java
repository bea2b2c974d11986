/*
 * What a titled list entry supplies: title, text description, image string.
 */
package com.dalrano.oiltycoon;

public interface TitledListItem 
{
	public String getTitle();
	
	public String getTextDescription();
	
	public String getImage();
}
