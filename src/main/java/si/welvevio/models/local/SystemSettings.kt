/*
 * Holds system settings as a Serializable data class, exposing the raw balance type integer
 * through a typed enum.
 */
package si.welvevio.models.local

import java.io.Serializable
import si.welvevio.models.api.CounterDefinition

data class SystemSettings(
    val showBalances: Boolean = true,
    val responseBalanceTypeValue: Int = 0,
    val calculateVacationTillEndOfPeriod: Boolean = false,
    val counterDefinitionRules: List<CounterDefinition> = emptyList()): Serializable {
    /**
     * Values that match no enum entry fall back to Balance.
     */
    val responseBalanceType : ResponseBalanceType
    get() = ResponseBalanceType.parse(responseBalanceTypeValue) ?: ResponseBalanceType.Balance

    enum class ResponseBalanceType(val value: Int) {
        Balance(0),
        Overtime(1);

        companion object {
            /**
             * Scans every entry linearly and returns null when none has the given value, e.g. 2.
             */
            fun parse(value: Int): ResponseBalanceType? {
                for (type in values()) {
                    if (type.value == value) return type
                }

                return null
            }
        }
    }
}
