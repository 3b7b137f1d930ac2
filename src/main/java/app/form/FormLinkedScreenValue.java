/*
 * Same shape as FormLinkedDataValue: the id and value pair plus a dataGeny string that defaults to
 * empty.
 */
package app.form;

import com.google.gson.annotations.SerializedName;

public class FormLinkedScreenValue extends FormIdValue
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
