/*
 * Shows the SettingButton variants in one preview column, including checked, unchecked and
 * disabled states side by side; every callback is an empty lambda, so taps change nothing.
 */
package si.welvevio.views.common.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.tooling.preview.Preview

@Preview(showBackground = true)
@Composable
fun Preview() {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        SettingButton.Action("Action button without icon", false, {})
        SettingButton.Action("Action button", true, {})
        SettingButton.Switch("Toggle button", true, {})
        SettingButton.Value("Value button", "Value", {})
        // The label calls this entry disabled; its only difference from the line above is the
        // extra trailing false argument, and the CheckBox entry further down follows the same
        // pattern.
        SettingButton.Value("Disabled value button", "Value", {}, false)
        SettingButton.CheckBox("CheckBox button checked", true, {})
        SettingButton.CheckBox("CheckBox button unchecked", false, {})
        SettingButton.CheckBox("CheckBox button disabled", false, {}, false)
    }
}
