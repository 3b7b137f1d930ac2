/*
 * Settings for a list widget: the screenDataGenyId and formDataGenyId strings, an
 * allowEditOtherRecords flag, records per page, a pagination style string, a default row count and
 * a page number. Only defaultRowCount has a non-zero default. When the JSON omits them, the other
 * ints start at 0, the boolean at false and the strings at null.
 */
package app.widget;

import com.google.gson.annotations.SerializedName;

public class WidgetListConfig
{
	@SerializedName("screenDataGenyId")
	private String screenDataGenyId;
	
	@SerializedName("formDataGenyId")
	private String formDataGenyId;
	
	@SerializedName("allowEditOtherRecords")
	private boolean allowEditOtherRecords;
	
	@SerializedName("recordsPerPage")
	private int recordsPerPage;
	
	@SerializedName("paginationStyle")
	private String paginationStyle;
	
	/**
	 * Stays 1 when the key is absent, but any explicit value, 0 included, replaces it. Nothing
	 * here checks its range.
	 */
	@SerializedName("defaultRowCount")
	private int defaultRowCount = 1;
	
	@SerializedName("pageNumber")
	private int pageNumber;

	public void setPageNumber(int pageNumber)
	{
		this.pageNumber = pageNumber;
	}

	public int getDefaultRowCount()
	{
		return defaultRowCount;
	}
	
	public String getFormDataGenyId()
	{
		return formDataGenyId;
	}
	
	public String getPaginationStyle()
	{
		return paginationStyle;
	}
	
	public int getRecordsPerPage()
	{
		return recordsPerPage;
	}
	
	public String getScreenDataGenyId()
	{
		return screenDataGenyId;
	}
	
	public boolean getAllowEditOtherRecords() {
		return allowEditOtherRecords;
	}

	public void setAllowEditOtherRecords(boolean allowEditOtherRecords) {
		this.allowEditOtherRecords = allowEditOtherRecords;
	}
	
	public void setDefaultRowCount(int defaultRowCount)
	{
		this.defaultRowCount = defaultRowCount;
	}
	
	public void setFormDataGenyId(String formDataGenyId)
	{
		this.formDataGenyId = formDataGenyId;
	}
	
	public void setPaginationStyle(String paginationStyle)
	{
		this.paginationStyle = paginationStyle;
	}
	
	public void setRecordsPerPage(int recordsPerPage)
	{
		this.recordsPerPage = recordsPerPage;
	}
	
	public void setScreenDataGenyId(String screenDataGenyId)
	{
		this.screenDataGenyId = screenDataGenyId;
	}
}
