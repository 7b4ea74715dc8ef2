/*
 * Internal Throwable subtype that carries no message or cause of its own.
 */
package si.welvevio.geofencing

internal class GeoFenceNotFoundException: Throwable()
