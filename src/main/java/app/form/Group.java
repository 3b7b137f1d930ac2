package app.form;

import com.google.gson.annotations.SerializedName;

/**
 * A group picked in a group-list widget. Callers also read the sys id as the id, the name as the
 * name and the initials as the dataGeny.
 */
public class Group extends FormValue
{
	@SerializedName("groupName")
	private String groupName;

	@SerializedName("groupSysId")
	private String groupSysId;

	@SerializedName("groupInitials")
	private String groupInitials;

	public Group(String groupName, String groupSysId, String groupInitials)
	{
		this.groupName = groupName;
		this.groupSysId = groupSysId;
		this.groupInitials = groupInitials;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public String getGroupSysId()
	{
		return groupSysId;
	}

	public String getGroupInitials()
	{
		return groupInitials;
	}

	public String getId()
	{
		return groupSysId;
	}

	public String getName()
	{
		return groupName;
	}

	public String getDataGeny()
	{
		return groupInitials;
	}
}
