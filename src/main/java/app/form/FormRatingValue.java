/*
 * Stores a rating as a primitive int, which defaults to 0 when absent from the JSON.
 */
package app.form;

import com.google.gson.annotations.SerializedName;

public class FormRatingValue extends FormValue
{
	@SerializedName("rating")
	private int rating;
	
	public int getRating()
	{
		return rating;
	}
	
	public void setRating(int rating)
	{
		this.rating = rating;
	}
}
