/*
 * Declares the Retrofit endpoints of the backend, grouped by area: auth, clockings, absences and
 * adjustments, approval requests, user calculations, presence and reference lists. The methods
 * come in two styles. Plain ones return a Retrofit Call, which the caller must execute or enqueue
 * itself. Suspend ones return a NetworkResponse success-or-failure wrapper, and
 * ResponseParser.asNetworkResponse shows how a Retrofit Response maps onto it. Four endpoints
 * appear in both styles, and the underscore-prefixed name is always the suspend form. Paths are
 * relative, so each resolves against the base URL of the Retrofit instance that builds the
 * interface.
 */
package si.welvevio.network

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import si.welvevio.models.api.Absence
import si.welvevio.models.api.AbsenceDefinition
import si.welvevio.models.api.AbsencePeriodAvailability
import si.welvevio.models.api.AccessToken
import si.welvevio.models.api.Adjustment
import si.welvevio.models.api.AdjustmentDefinition
import si.welvevio.models.api.ApprovalRequest
import si.welvevio.models.api.ApprovalRequestDefinition
import si.welvevio.models.api.ClockDefinition
import si.welvevio.models.api.ClockEvent
import si.welvevio.models.api.ClockingPoint
import si.welvevio.models.api.ClockingPointRestriction
import si.welvevio.models.api.ClockingStatus
import si.welvevio.models.api.CounterDefinition
import si.welvevio.models.api.OrganizationUnit
import si.welvevio.models.api.Presence
import si.welvevio.models.api.PresenceViewFilterType
import si.welvevio.models.api.SystemSetting
import si.welvevio.models.api.Tag
import si.welvevio.models.api.User
import si.welvevio.models.api.UserCalculationValues
import si.welvevio.models.api.UserCalculations
import si.welvevio.models.api.UsersPresencePage
import si.welvevio.models.api.VacationQuota
import si.welvevio.network.responseCallAdapter.NetworkResponse

/**
 * Stops Kotlin from writing wildcard generic types (such as ? extends) into the method signatures
 * that Retrofit reads by reflection, because Retrofit rejects wildcard parameter types.
 */
@JvmSuppressWildcards
interface Api {

    /** Auth */
    @FormUrlEncoded
    @POST("connect/token")
    fun refreshAccessToken(@Header("Authorization") authHeader: String,
                           @FieldMap map: Map<String, String>): Call<AccessToken>
    /**
     * Uses the same token endpoint as refreshAccessToken, but as a suspend call with no
     * Authorization header. The Content-Type default lets callers pass only the form fields, which
     * are sent form-encoded from fieldMap.
     */
    @FormUrlEncoded
    @POST("connect/token")
    suspend fun loginUser(@Header("Content-Type") contentType: String = "application/x-www-form-urlencoded",
                          @FieldMap fieldMap: Map<String, String>
    ): NetworkResponse<AccessToken>


    /** Authentic Clock Events */
    @POST("Clockings/Authentic")
    fun createClockEvent(@Body body: JsonObject): Call<ClockEvent>

    /** Absences and Adjustments */
    @POST("Absences/Bulk")
    fun addAbsenceRequest(@Body jsonObject: JsonObject): Call<JsonArray>

    /**
     * The created Adjustment comes back in NetworkResponse.Success. Under asNetworkResponse, a 2xx
     * reply with no body becomes a failure here, because the success type is not Unit.
     */
    @POST("Adjustments")
    suspend fun createAdjustment(@Body body: JsonObject): NetworkResponse<Adjustment>

    /**
     * NetworkResponse<Unit> matters for body-less replies. asNetworkResponse turns a successful
     * empty response into Success(Unit) only when the success type is Unit, so a 204 here succeeds
     * instead of failing with "Empty response body".
     */
    @DELETE("Adjustments/{adjustmentId}")
    suspend fun deleteAdjustmentEvent(@Path(value = "adjustmentId") id: String): NetworkResponse<Unit>

    @DELETE("Absences/{absenceId}")
    suspend fun deleteAbsenceRequest(@Path(value = "absenceId") id: String,
                                     @Query("eventDeleteMode") eventDeleteMode: Int): NetworkResponse<Unit>

    /**
     * Retrofit leaves out any query parameter whose value is null, so a call with only dateFrom
     * sends no dateTo at all. Dates go out as strings the caller has already formatted.
     */
    @GET("Absences/Personal")
    suspend fun getPersonalAbsences(@Query("dateFrom") dateFrom: String,
                               @Query("dateTo") dateTo: String? = null
    ): NetworkResponse<List<Absence>>

    /**
     * isPartial defaults to null and is then left out of the query, while the other five
     * parameters are always sent.
     */
    @GET("Absences/Availability")
    fun checkAbsencePeriodAvailability(@Query("absenceDefinitionId") absenceDefinitionId: String,
                                       @Query("userId") userId: String,
                                       @Query("periodOptions") periodOptions: Int,
                                       @Query("dateFrom") periodFrom: String,
                                       @Query("dateTo") periodTo: String,
                                       @Query("isPartial") isPartial: Boolean? = null
    ): Call<AbsencePeriodAvailability>

    @GET("AbsenceDefinitions")
    fun getAbsenceDefinitions(): Call<List<AbsenceDefinition>>

    @GET("AbsenceDefinitions/Personal")
    fun getAbsenceDefinitionsPersonal(): Call<List<AbsenceDefinition>>

    /**
     * This is the suspend twin of getAbsenceDefinitionsPersonal on the same path. The
     * underscore-prefixed methods at the end of the interface follow the same pattern.
     */
    @GET("AbsenceDefinitions/Personal")
    suspend fun _getAbsenceDefinitionsPersonal(): NetworkResponse<List<AbsenceDefinition>>

    @GET("AdjustmentDefinitions")
    suspend fun getAdjustmentDefinitions(): NetworkResponse<List<AdjustmentDefinition>>

    @GET("AdjustmentDefinitions/Personal")
    suspend fun getAdjustmentDefinitionsPersonal(): NetworkResponse<List<AdjustmentDefinition>>

    /** Approval Requests */

    @GET("ApprovalRequests")
    fun getAllApprovalRequests(@Query("requestStatus") approvalState: Int,
                               @Query("dateFrom") fromDateTime: String,
                               @Query("dateTo") toDateTime: String,
                               @Query("eventDefinitionType") approvalRequestType: Int): Call<List<ApprovalRequest>>

    /**
     * Call<Void> fits when only the status matters: the caller checks isSuccessful on the
     * Response, since the body stays null.
     */
    @DELETE("ApprovalRequests/{requestId}")
    fun deleteApprovalRequest(@Path("requestId") requestId: String): Call<Void>

    @GET("ApprovalRequests/ApprovalRequestDefinitions")
    suspend fun getApprovalRequestDefinitions(): NetworkResponse<List<ApprovalRequestDefinition>>

    /**
     * eventDefinitionType and requestStatus default to null and are then left out of the query
     * string. Only the two dates are always sent.
     */
    @GET("ApprovalRequests/Personal")
    fun getPersonalApprovalRequests(@Query("dateFrom") from: String,
                                    @Query("dateTo") to: String,
                                    @Query("eventDefinitionType") eventDefinitionType: Int? = null,
                                    @Query("requestStatus") requestStatus: Int? = null): Call<List<ApprovalRequest>>

    @POST("ApprovalRequests")
    suspend fun createApprovalRequest(@Body body: JsonObject): NetworkResponse<ApprovalRequest>

    /**
     * A null comment drops the Comment query parameter. approvalAction is sent as an integer code.
     */
    @PUT("ApprovalRequests/{requestId}")
    fun updateApprovalRequest(@Path("requestId") requestId: String,
                              @Query("approvalAction") approvalAction: Int,
                              @Query("Comment") comment: String?): Call<ApprovalRequest>

    /**
     * Takes a JsonArray body and expects the updated requests back as a list. An empty JSON list
     * still counts as success, because only a null body is treated as empty.
     */
    @PUT("ApprovalRequests/Bulk")
    suspend fun updateApprovalRequests(@Body body: JsonArray): NetworkResponse<List<ApprovalRequest>>

    /** Clock Events */
    @GET("ClockingDefinitions")
    fun getClockingDefinitions(): Call<List<ClockDefinition>>

    @GET("ClockingDefinitions/Personal")
    fun getClockingDefinitionsPersonal(): Call<List<ClockDefinition>>

    @GET("ClockingPoints/Summary")
    suspend fun getClockingPoints(): NetworkResponse<List<ClockingPoint>>

    /**
     * Location goes out as the Latitude, Longitude and Accuracy query values. beaconId and
     * clockingPointId are nullable and are omitted when null, so a status can be requested from
     * coordinates alone.
     */
    @GET("clocks/mobile")
    fun getClockingStatus(
            @Query("Latitude") lat: Double,
            @Query("Longitude") lng: Double,
            @Query("Accuracy") accuracy: Int,
            @Query("BleBeaconId") beaconId: String?,
            @Query("entityId") clockingPointId: String?
    ): Call<ClockingStatus>

    /**
     * There are two separate deletes. This one targets the Undo subpath and returns a Call, while
     * deleteClockEvent deletes the clocking itself as a suspend call.
     */
    @DELETE("Clockings/{eventId}/Undo")
    fun deleteEvent(@Path("eventId") eventId: String): Call<Void>

    @DELETE("Clockings/{clockingId}")
    suspend fun deleteClockEvent(@Path(value = "clockingId") id: String): NetworkResponse<Unit>

    /**
     * Posts one JsonObject and receives the created events as a list.
     */
    @POST("Clockings/Bulk")
    suspend fun insertClockEvent(@Body body: JsonObject): NetworkResponse<List<ClockEvent>>

    /** Misc */
    @GET("presence/{userId}?provideCurrentBalance=true")
    fun getPresence(@Path("userId") userId: String): Call<Presence>

    @GET("userCalculations/{userId}/CalculationValues")
    suspend fun getUserCalculationValues(@Path("userId") userId: String,
                                         @Query("date") date: String,
                                         @Query("calculationResultTypeCode") resultType: Int
    ): NetworkResponse<UserCalculationValues>

    @GET("userCalculations/{userId}/VacationQuota")
    suspend fun getVacationQuota(@Path("userId") userId: String): NetworkResponse<VacationQuota>

    /** Users */
    @GET("Users/{userId}/ClockingPointRestrictions")
    suspend fun getUserClockingPointRestrictions(@Path("userId") userId: String): NetworkResponse<List<ClockingPointRestriction>>

    @GET("UserCalculations/{userId}")
    suspend fun getUserCalculations(@Path("userId") userId: String,
                                    @Query("dateFrom") dateFrom: String,
                                    @Query("dateTo") dateTo: String
    ): NetworkResponse<UserCalculations>

    /**
     * The trailing slash in the path is sent as written. A body-less success maps to
     * Success(Unit), because the success type is Unit.
     */
    @POST("UserCalculations/{userId}/Recalculate/")
    suspend fun recalculateUserCalculations(@Path("userId") userId: String,
                                            @Body body: JsonObject
    ): NetworkResponse<Unit>

    /** Manager Functions */
    @GET("Presence/Current")
    suspend fun getEmployeesPresence(@Query("viewType") presenceViewType: Int,
                                     @Query("organizationUnitId") organizationUnitIds: String?,
                                     @Query("tagId") tags: String?,
                                     @Query("presenceViewSortedBy") storeId: Int,
                                     @Query("searchTerm") search: String?,
                                     @QueryMap paginationParameters: Map<String, Int>
    ): NetworkResponse<UsersPresencePage>

    /**
     * These reference-list calls take no parameters, and each returns its whole list wrapped in
     * NetworkResponse.
     */
    @GET("Presence/Types")
    suspend fun getPresenceViewFilterTypes(): NetworkResponse<List<PresenceViewFilterType>>

    @GET("SystemSettings")
    suspend fun getSystemSettings(): NetworkResponse<List<SystemSetting>>

    @GET("CounterDefinitions")
    suspend fun getCounterDefinitions(): NetworkResponse<List<CounterDefinition>>

    @GET("OrganizationUnits")
    suspend fun getOrganizationUnits(): NetworkResponse<List<OrganizationUnit>>

    @GET("Tags")
    suspend fun getTags(): NetworkResponse<List<Tag>>

    /** New Calls */
    @GET("AbsenceDefinitions")
    suspend fun _getAbsenceDefinitions(): NetworkResponse<List<AbsenceDefinition>>

    @GET("ClockingDefinitions")
    suspend fun _getClockingDefinitions(): NetworkResponse<List<ClockDefinition>>

    @GET("ClockingDefinitions/Personal")
    suspend fun _getClockingDefinitionsPersonal(): NetworkResponse<List<ClockDefinition>>

    /**
     * Takes no arguments, so the User returned depends only on the Authorization header the
     * request carries.
     */
    @GET("UserInfo")
    suspend fun getUser(): NetworkResponse<User>
}
