/*
 * Describes a user with five independent strings: first name, last name, email, a userSysId and
 * initials. Nothing here derives one field from another, so the initials are not computed from the
 * names and must be supplied by whoever fills the object. Any field the JSON omits stays null.
 */
package app.form;

import com.google.gson.annotations.SerializedName;

public class FormUserValue extends FormValue
{
	@SerializedName("firstName")
	private String firstName;
	
	@SerializedName("lastName")
	private String lastName;
	
	@SerializedName("email")
	private String email;
	
	@SerializedName("userSysId")
	private String userSysId;
	
	@SerializedName("userInitials")
	private String userInitials;
	
	public String getEmail()
	{
		return email;
	}
	
	public String getFirstName()
	{
		return firstName;
	}
	
	public String getLastName()
	{
		return lastName;
	}
	
	public String getUserInitials()
	{
		return userInitials;
	}
	
	public String getUserSysId()
	{
		return userSysId;
	}
	
	public void setEmail(String email)
	{
		this.email = email;
	}
	
	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}
	
	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}
	
	public void setUserInitials(String userInitials)
	{
		this.userInitials = userInitials;
	}
	
	public void setUserSysId(String userSysId)
	{
		this.userSysId = userSysId;
	}
	
}
