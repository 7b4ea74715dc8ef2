/*
 * A shared contract giving serializable definition models an id and a name.
 */
package si.welvevio.models.api

import java.io.Serializable

interface BaseDefinition : Serializable {
    val id: String
    val name: String
}
