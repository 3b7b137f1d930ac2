/*
 * Base for values that point to a stored asset by assetId with a caption. The file, image and
 * signature value types extend it unchanged.
 */
package app.form;

import com.google.gson.annotations.SerializedName;

public class FormAssetValue extends FormValue
{
	@SerializedName("assetId")
	private String assetId;
	
	/**
	 * Starts empty, so a JSON body without a caption key reads back as "" rather than null.
	 */
	@SerializedName("caption")
	private String caption = "";
	
	public String getAssetId()
	{
		return assetId;
	}
	
	public String getCaption()
	{
		return caption;
	}
	
	public void setAssetId(String assetId)
	{
		this.assetId = assetId;
	}
	
	public void setCaption(String caption)
	{
		this.caption = caption;
	}
}
