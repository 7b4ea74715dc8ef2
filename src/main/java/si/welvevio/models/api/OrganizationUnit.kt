/*
 * One organization unit mapped from JSON; defaults on all properties give a no-argument
 * constructor, and open allows subclassing.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

open class OrganizationUnit(
    @SerializedName("Id")
    var id: String = "",
    @SerializedName("Name")
    var name: String = "",
    @SerializedName("ParentOrganizationUnitId")
    var parentOrganizationUnitId: String? = null
) {
}
