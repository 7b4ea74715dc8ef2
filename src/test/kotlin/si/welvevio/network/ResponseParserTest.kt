/*
 * Checks how ResponseParser turns Retrofit responses into NetworkResponse. A server error body
 * gives the Failure its message. A 500 body is searched for ExceptionMessage, then for error, and
 * otherwise falls back to the app's general error text. An empty body counts as a success only
 * where the call expects no body. The first and last tests go through the stub server as the
 * signed-in user, while the middle test builds its responses by hand.
 */
package si.welvevio.network

import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response
import si.welvevio.App
import si.welvevio.R
import si.welvevio.TestSupport
import si.welvevio.data.AdjustmentsRepository
import si.welvevio.models.api.User
import si.welvevio.network.responseCallAdapter.NetworkResponse
import stub.StubServer

@RunWith(RobolectricTestRunner::class)
class ResponseParserTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = TestSupport.startServer()
        TestSupport.signIn()
    }

    @After
    fun tearDown() = server.stop()

    private fun failureMessage(response: NetworkResponse<*>) =
        (response as NetworkResponse.Failure).data.prettyErrorMessage()

    @Test
    fun anErrorBodyGivesTheFailureItsMessage() {
        val response = runBlocking { AdjustmentsRepository().deleteAdjustment("missing") }

        assertEquals("No adjustment missing.", failureMessage(response))
    }

    @Test
    fun anInternalServerErrorTakesExceptionMessageThenErrorThenTheGeneralText() {
        // with(ResponseParser) brings the extension asNetworkResponse into scope for the
        // hand-built responses.
        fun parse(body: String) = with(ResponseParser) {
            Response.error<User>(500, body.toResponseBody("application/json".toMediaType())).asNetworkResponse(User::class.java)
        }

        // When both keys are present, ExceptionMessage wins over error.
        assertEquals("boom", failureMessage(parse("""{"ExceptionMessage":"boom","error":"other"}""")))
        assertEquals("other", failureMessage(parse("""{"error":"other"}""")))
        // A body that is not JSON falls back to the general_error string.
        assertEquals(App.appContext.getString(R.string.general_error), failureMessage(parse("not json")))
    }

    @Test
    fun anEmptyBodyIsASuccessOnlyWhereNoBodyIsExpected() {
        // Recalculation expects no body, so an empty reply becomes Success(Unit).
        val recalculated = runBlocking { RestClient.api.recalculateUserCalculations("u-ana", JsonObject()) }
        // A success with a null body where a User was expected is reported as a Failure with its
        // own message.
        val empty = with(ResponseParser) { Response.success<User>(null).asNetworkResponse(User::class.java) }

        assertEquals(NetworkResponse.Success(Unit), recalculated)
        assertEquals("Empty response body", failureMessage(empty))
    }
}
