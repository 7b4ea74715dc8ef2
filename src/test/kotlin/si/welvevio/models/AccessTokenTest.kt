package si.welvevio.models

import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import si.welvevio.models.api.AccessToken
import si.welvevio.models.local.SystemSettings

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AccessTokenTest {
    private fun jwt(payload: String): String {
        val flags = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        fun part(json: String) = Base64.encodeToString(json.toByteArray(), flags)
        return part("""{"alg":"none","typ":"JWT"}""") + "." + part(payload) + ".sig"
    }

    @Test
    fun tenantIdIsReadFromTheTokenAndIsNullWithoutTheClaim() {
        val token = AccessToken(jwt("""{"sub":"1","tenantId":"t-7"}"""), refreshToken = "r", expiresIn = "3600")
        assertEquals("t-7", token.decodeTenantId())
        assertEquals("Bearer ${token.accessToken}", token.headerValue)
        assertNull(token.copy(accessToken = jwt("""{"sub":"1"}""")).decodeTenantId())
    }

    @Test
    fun unknownBalanceTypeFallsBackToBalance() {
        assertEquals(SystemSettings.ResponseBalanceType.Overtime, SystemSettings(responseBalanceTypeValue = 1).responseBalanceType)
        assertEquals(SystemSettings.ResponseBalanceType.Balance, SystemSettings(responseBalanceTypeValue = 5).responseBalanceType)
    }
}
