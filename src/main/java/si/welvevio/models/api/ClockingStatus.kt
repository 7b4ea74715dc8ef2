/*
 * Holds a clocking status that Gson fills from the JSON keys in the annotations, with optional
 * buttons and presence, and builds a greeting for the logged-in user that depends on the hour of
 * day.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

import org.joda.time.DateTime

import si.welvevio.App
import si.welvevio.R
import si.welvevio.helpers.LoginManager

class ClockingStatus (@SerializedName("ClockingButtons") val buttons: List<ClockButtonData>?,
                      @SerializedName("Status")val presence: Status?){

    val greetingLocalized : String
        get(){
            val user = LoginManager.currentUser
            // If no user is logged in, firstName is null and is still passed to the format.
            val firstName = user?.firstName
            val hour = DateTime.now().hourOfDay
            // Hours 4 to 11 give the morning text and 12 to 17 the afternoon text; any other hour,
            // for example 2 or 20, gives the plain hello.
            val morning = hour in 4..11;
            val afternoon = hour in 12..17;
            lateinit var welcomeText: String

            if (morning) {
                welcomeText = String.format(
                        App.appContext.getString(R.string.clocking_greeting_morning),
                        firstName)
            } else if (afternoon) {
                welcomeText = String.format(
                        App.appContext.getString(R.string.clocking_greeting_afternoon),
                        firstName)
            } else {
                welcomeText = String.format(
                        App.appContext.getString(R.string.clocking_greeting_hello),
                        firstName)
            }

            return welcomeText
        }

}
