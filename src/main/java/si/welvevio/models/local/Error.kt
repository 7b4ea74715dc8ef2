/*
 * Holds an error body that Gson fills from the "Message" and "error" fields, and turns it into
 * display text or an authentication check.
 */
package si.welvevio.models.local

import com.google.gson.annotations.SerializedName
import si.welvevio.App
import si.welvevio.R

//Type of errors returned by the API endpoints
class Error(
	@SerializedName("Message") private val message: String? = null,
	@SerializedName("error") private val error: String? = null,
	val code: Int? = 0,
	val errorType: Int? = null
) {

	/**
	 * A non-null message wins even when empty, then error, then the generic string.
	 */
	fun prettyErrorMessage(): String {
		return message ?: error ?: App.appContext.getString(R.string.general_error)
	}

	fun isAuthenticationError(): Boolean {
		return error == "invalid_grant"
	}
}
