/*
 * Tells build variants apart by case-insensitive substring checks on the flavor name, or on the
 * build type for isHuawei.
 */
package si.welvevio.helpers

import si.welvevio.BuildConfig

object BuildFlavor {
    fun isAllHours(): Boolean = BuildConfig.FLAVOR.lowercase().contains("allhours")
    fun isTimeAndSpace(): Boolean = BuildConfig.FLAVOR.lowercase().contains("timeandspace")
    fun isHuawei(): Boolean = BuildConfig.BUILD_TYPE.lowercase().contains("huawei")
}
