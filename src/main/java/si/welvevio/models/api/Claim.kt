package si.welvevio.models.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Property names differ from the JSON keys, and the SerializedName values set what is read.
 */
data class Claim(
    @SerializedName("ClaimName") val name: String,
    @SerializedName("ClaimId") val id: String,
    @SerializedName("ClaimActionType") val actionType: Int,
    @SerializedName("ClaimActionId") val actionId: String,
) : Serializable {

    /**
     * Each id is matched against ClaimId ignoring case, so changing one breaks recognition of that
     * claim.
     */
    enum class Type(val id: String) {
        Unknown(""),
        AllowClockingOnMobile("baecbc57-7d91-034a-98c5-5e01d150a01f"), //Allow access to mobile clocking.
        AddClockings("92782344-b4b4-4b25-8a8a-cd1e65daac2f"),//Open clocking registration on behalf of others
        Clockings("543d1dd5-345a-a141-8b45-d95790f16780"),
        ApprovalRequests("ad2304f8-6774-c242-b8d6-829c384fbdde"),
        RequireLocationBeforeClockingEvent("eeef92e7-8325-0f40-9e46-23124e675337"), //Must be inside an enabled geofence before acting
        AddAbsences("48de2d83-f4d3-4601-ae6d-d244d19272d5"), //Open absence registration on behalf of others
        Absence("5fd8c510-4eb5-a04b-bdce-6703cdc846cc"),
        PresenceView("d4f6d57a-9837-344c-8abf-f6be5096cd5e"),
        PresenceWidget("b778d224-6e43-4953-a998-b699d3dccfcb"),
        PresenceInfo("bc6db91a-c1ee-4261-a6a3-f0c6396b7e36"),

        MobileClientAllowGeoFencing("2fa3c6ef-00bc-1946-b128-615f0f32f053"),
        AddAdjustments("65e446bf-51e4-4cfd-929f-f64f3f48e502"), //Open adjustment registration on behalf of others
        EditDeleteClockings("489940d7-c788-b54d-9e29-3c119ef98d23"), //Edit, view and delete
        EditDeleteAdjustments("59c59989-3bf9-bf47-aa4d-6aa6c22459bb"), //Edit, view and delete
        EditDeleteAbsences("be0e7898-c1c0-a84d-88ad-eadd13302780"), //Edit, view and delete

        OnePerson("5ac25f4c-7f68-204b-b2b2-89bb0494a464"),
        EmployeeDay("84ef693f-4c91-4748-ab5f-7bcc106fbcfe")
    }

    /**
     * Each type value is matched against ClaimActionType, so these numbers must match the codes
     * the server sends.
     */
    enum class Action(val type: Int) {
        Unknown(-1),
        Enabled(0),
        View(1),
        Edit(2),
        Add(3),
        Delete(4),
        None(5),
        Manage(6),
        AddOnBehalfOf(7),
        AddRequestAndPreApprove(8),
        AddRequest(9)
    }

    /**
     * Both sides are lowercased, so ids that differ only in letter case still match. Ids that
     * match nothing give Unknown instead of throwing.
     */
    val type: Type get() {
        return Type.values().firstOrNull { it.id.lowercase() == id.lowercase() } ?: Type.Unknown
    }

    /**
     * An unlisted actionType code gives Unknown rather than failing.
     */
    val action: Action get() {
        return Action.values().firstOrNull { it.type == actionType } ?: Action.Unknown
    }
}
