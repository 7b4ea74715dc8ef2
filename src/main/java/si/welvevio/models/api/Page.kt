/*
 * Holds one page of a paged JSON response: its elements plus the page and element totals.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

data class Page<T> (
    @SerializedName("PageCount") val pageCount: Int,
    @SerializedName("ElementsCount") val elementsCount: Int,
    @SerializedName("Elements") val elements: List<T>
)
