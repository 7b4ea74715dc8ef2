/*
 * Checks that responseBalanceType maps the value 1 to Overtime and an unmapped value such as 5 to
 * Balance rather than failing.
 */
package si.welvevio.models

import org.junit.Assert.assertEquals
import org.junit.Test
import si.welvevio.models.local.SystemSettings

class SystemSettingsTest {
    @Test
    fun anUnknownBalanceTypeFallsBackToBalance() {
        assertEquals(SystemSettings.ResponseBalanceType.Overtime, SystemSettings(responseBalanceTypeValue = 1).responseBalanceType)
        assertEquals(SystemSettings.ResponseBalanceType.Balance, SystemSettings(responseBalanceTypeValue = 5).responseBalanceType)
    }
}
