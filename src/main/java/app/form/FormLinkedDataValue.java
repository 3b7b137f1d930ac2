/*
 * Extends the id and value pair with a dataGeny string that defaults to empty rather than null.
 */
package app.form;

import com.google.gson.annotations.SerializedName;

public class FormLinkedDataValue extends FormIdValue
{
	@SerializedName("dataGeny")
	private String dataGeny = "";
	
	public String getDataGeny()
	{
		return dataGeny;
	}
	
	public void setDataGeny(String dataGeny)
	{
		this.dataGeny = dataGeny;
	}
}
