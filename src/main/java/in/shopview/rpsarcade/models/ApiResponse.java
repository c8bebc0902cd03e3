package in.shopview.rpsarcade.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The response cache (GlobalMethods.getResponse / saveResponse), stored by ActiveAndroid in the "ApiResponse"
 * table: one value for each key.
 */
@Table(name="ApiResponse")
public class ApiResponse extends Model {

	@Column(name="response_key")
	String	response_key;
	@Column(name="response_value")
	String	response_value;

	public ApiResponse() {
		super();
	}

	public ApiResponse(String response_key, String response_value) {
		super();
		this.response_key = response_key;
		this.response_value = response_value;
	}

	public	String	getResponse_value() {
		return	response_value;
	}
	public	void	setResponse_value(	String	response_value) {
		this.response_value = response_value;
	}
}
