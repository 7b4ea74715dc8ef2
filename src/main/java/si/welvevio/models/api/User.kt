/*
 * Holds a user's profile as read by Gson and turns its list of claims into permission flags. Every
 * flag funnels into claimCheck, which looks for a claim with a given type and action pair. Several
 * flags OR together more than one pair. addMissingEventPrivilege and addAbsenceRequestPrivilege
 * also combine the private flags. Each flag is recomputed on every read from the current claims,
 * and the class is Serializable so a User can go through Java serialization.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName
import si.welvevio.models.api.Claim.Action
import si.welvevio.models.api.Claim.Type

import java.io.Serializable

data class User(
        @SerializedName(value = "user_id", alternate = ["Id"])
        val id: String,
        @SerializedName(value = "first_name", alternate = ["FirstName"])
        val firstName: String?,
        @SerializedName(value = "last_name", alternate = ["LastName"])
        val lastName: String?,
        @SerializedName(value = "email", alternate = ["Email"])
        val email: String?,
        @SerializedName(value = "picture")
        val picture: String?,
        @SerializedName("claims")
        val claims: List<Claim>?
) : Serializable {


    val fullName: String
        get() = "$firstName $lastName"

    /**
     * True when at least one claim matches both type and action; a null claims list skips find and
     * gives null, so the result is false.
     */
    fun claimCheck(type: Type, action: Action): Boolean {
        return claims?.find {
            it.type == type
                    &&
                    it.action == action
        } != null

    }

    /**
     * Add on either AddClockings or the broader Clockings type grants this.
     */
    private val hasAddClockingPrivilege: Boolean
        get() = claimCheck(Type.AddClockings, Action.Add) || claimCheck(Type.Clockings, Action.Add)

    private val hasAddClockingWithoutRequestPrivilege: Boolean
        get() = claimCheck(Type.AddClockings, Action.AddRequestAndPreApprove)
                || claimCheck(Type.ApprovalRequests, Action.AddOnBehalfOf)

    private val hasAddClockingRequestPrivilege: Boolean
        get() = claimCheck(Type.AddClockings, Action.AddRequest)

    private val hasAddAbsencePrivilege: Boolean
        get() = claimCheck(Type.AddAbsences, Action.Add)


    private val hasAddAbsenceRequestPrivilege: Boolean
        get() = claimCheck(Type.AddAbsences, Action.AddRequestAndPreApprove)
                || claimCheck(Type.AddAbsences, Action.AddRequest)


    val hasMobileClockingPrivilege: Boolean
        get() = claimCheck(Type.AllowClockingOnMobile, Action.Enabled)


    /**
     * Any one of the three clocking routes grants adding a missing event: direct add, pre-approved
     * or on-behalf add, or plain request.
     */
    val addMissingEventPrivilege: Boolean
        get() = hasAddClockingPrivilege
                || hasAddClockingWithoutRequestPrivilege
                || hasAddClockingRequestPrivilege


    val geoFencing: Boolean
        get() = claimCheck(Type.MobileClientAllowGeoFencing, Action.Enabled)

    val manageRequestsPrivilege: Boolean
        get() = claimCheck(Type.ApprovalRequests, Action.Manage)


    val addAbsenceRequestPrivilege: Boolean
        get() = hasAddAbsencePrivilege || hasAddAbsenceRequestPrivilege

    val showPresencePrivilege: Boolean
        get() = claimCheck(Type.PresenceView, Action.Enabled) || claimCheck(Type.PresenceWidget, Action.Enabled)

    /**
     * Add, Enabled or AddRequest on AddAdjustments each suffice on their own.
     */
    val addAdjustmentPrivilege: Boolean
        get() = claimCheck(Type.AddAdjustments, Action.Add)
                || claimCheck(Type.AddAdjustments, Action.Enabled)
                || claimCheck(Type.AddAdjustments, Action.AddRequest)

    val showAdminAbsenceDefinitionsPrivilege: Boolean
        get() = claimCheck(Type.Absence, Action.Add) || claimCheck(Type.Absence, Action.Edit)

    val requestLocationOnClocking: Boolean
        get() = claimCheck(Type.RequireLocationBeforeClockingEvent, Action.Enabled)

    val canViewApprovalRequests: Boolean
        get() = claimCheck(Type.ApprovalRequests, Action.View)

    val canDeleteClockings: Boolean
        get() = claimCheck(Type.EditDeleteClockings, Action.Delete)


    val canDeleteAbsences: Boolean
        get() = claimCheck(Type.EditDeleteAbsences, Action.Delete)


    val canDeleteAdjustments: Boolean
        get() = claimCheck(Type.EditDeleteAdjustments, Action.Delete)

    val canViewTimelines: Boolean
        get() = claimCheck(Type.OnePerson, Action.Enabled)

    val canViewHistory: Boolean
        get() = claimCheck(Type.EmployeeDay, Action.Enabled)


    val hasPresenceInfoPrivilege: Boolean
        get() = claimCheck(Type.PresenceInfo, Action.View)
}
