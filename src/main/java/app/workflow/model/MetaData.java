/*
 * Wraps the userDetails object found under an approval record's metaData key; getUserDetails
 * returns null when that key is absent.
 */
package app.workflow.model;

import com.google.gson.annotations.SerializedName;

public class MetaData
{

    @SerializedName("userDetails")
    private UserDetails userDetails;


    public UserDetails getUserDetails ( ) {return userDetails; }


    public void setUserDetails ( UserDetails userDetails ) { this.userDetails = userDetails; }
}
