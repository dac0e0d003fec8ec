/*
 * Renders a lock-setup dialog whose body switches between a menu, a PIN form and a two-step
 * pattern drawing, chosen by the string held in screenState. Every input value, error message and
 * screen choice is hoisted state owned by the caller, so this code only reads and writes it. The
 * caller also supplies the error texts to show (pinInput, confirmPinInput, patternInput). Menu
 * options reset the state their screen uses before switching to it. Successful saves, biometric
 * enrollment and lock removal all go through the view model and then call onDone.
 */
package app.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import app.ui.screens.PatternLock
import com.tortara.app.R
import com.tortara.app.ui.viewmodel.AppLockSetupViewModel

@Composable
internal fun AppLockSetupContent(viewModel: AppLockSetupViewModel, host: FragmentActivity, onDone: () -> Unit, pinInput: String, confirmPinInput: String, patternInput: String, screenState: MutableState<String>, lockTypeState: State<String>, pinValueState: MutableState<String>, confirmValueState: MutableState<String>, pinErrorState: MutableState<String?>, patternValueState: MutableState<String?>, patternErrorState: MutableState<String?>) {
    Surface(modifier = ThemeModifiers.dialogBackground(22, Modifier.fillMaxWidth()), color = Color.Transparent) {
        Column(modifier = Modifier.padding(22.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(imageVector = Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(34.dp), tint = AppColors.accent)

            Spacer(Modifier.height(10.dp))

            Text(text = stringResource(R.string.lock_setup_title), fontSize = 19.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)

            Spacer(Modifier.height(4.dp))

            Text(text = stringResource(R.string.lock_setup_sub), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)

            Spacer(Modifier.height(18.dp))

            // Only "menu", "pin" and "pattern" have branches, so any other value in screenState
            // shows just the icon and the two titles.
            when (screenState.value) {
                "menu" -> {
                    // An empty lock type is shown as the "none" label. A type outside the three
                    // known ones is shown raw, so a stored "face" would appear as the text face.
                    val label = if (lockTypeState.value.isEmpty()) stringResource(R.string.lock_setup_none) else when (lockTypeState.value) {
                        "pin" -> stringResource(R.string.lock_setup_pin)
                        "pattern" -> stringResource(R.string.lock_setup_pattern)
                        "biometric" -> stringResource(R.string.lock_setup_biometric)
                        else -> lockTypeState.value
                    }
                    Text(text = stringResource(R.string.lock_setup_current, label), fontSize = 12.sp, color = AppColors.accent)

                    Spacer(Modifier.height(12.dp))

                    // Clears both PIN fields and the PIN error on entry, so text or an error left
                    // from an earlier attempt does not carry into this one.
                    LockOptionRow(icon = Icons.Filled.Lock, label = stringResource(R.string.lock_setup_option_pin)) {
                    	screenState.value = "pin"
                    	pinValueState.value = ""
                    	confirmValueState.value = ""
                    	pinErrorState.value = null
                    }

                    // Setting the first pattern to null makes the next drawing count as the first
                    // step rather than the confirmation.
                    LockOptionRow(icon = Icons.Filled.Apps, label = stringResource(R.string.lock_setup_option_pattern)) {
                    	screenState.value = "pattern"
                    	patternValueState.value = null
                    	patternErrorState.value = null
                    }

                    // The biometric option appears only when the view model reports it as
                    // available. onDone runs as soon as onEnrollSuccess returns.
                    if (viewModel.isBiometricAvailable()) LockOptionRow(icon = Icons.Filled.Fingerprint, label = stringResource(R.string.lock_setup_option_biometric)) {
                    	viewModel.onEnrollSuccess(host)
                    	onDone()
                    }

                    // Removal is offered only while some lock type is set, since an empty type
                    // already means no lock.
                    if (lockTypeState.value.isNotEmpty()) LockOptionRow(icon = Icons.Filled.LockOpen, label = stringResource(R.string.lock_setup_remove_lock)) {
                    	viewModel.disableLock()
                    	onDone()
                    }
                }
                "pin" -> {
                    // Shared by the keyboard Done action and the Save button. Length is checked
                    // before equality: "123" with a matching confirmation still gets the pinInput
                    // error. "1234" against "1243" passes the length check and gets the
                    // confirmPinInput error.
                    val savePin: () -> Unit = {
                        val pin = pinValueState.value
                        when {
                            pin.length !in 4..8 -> pinErrorState.value = pinInput
                            pin != confirmValueState.value -> pinErrorState.value = confirmPinInput
                            else -> {
                                viewModel.savePin(pin)
                                onDone()
                            }
                        }
                    }

                    // Any edit clears the current error, so its message disappears as soon as the
                    // user types.
                    OutlinedTextField(value = pinValueState.value, onValueChange = {
                    	pinValueState.value = it
                    	pinErrorState.value = null
                    }, modifier = Modifier.fillMaxWidth(), label = {
                    	Text(stringResource(R.string.lock_setup_pin_label))
                    }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Next), visualTransformation = PasswordVisualTransformation(), singleLine = true)

                    Spacer(Modifier.height(10.dp))

                    // Only the confirmation field is marked as an error, whichever of the two
                    // messages is set.
                    OutlinedTextField(value = confirmValueState.value, onValueChange = {
                    	confirmValueState.value = it
                    	pinErrorState.value = null
                    }, modifier = Modifier.fillMaxWidth(), label = {
                    	Text(stringResource(R.string.lock_setup_confirm_label))
                    }, isError = pinErrorState.value != null, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Done), visualTransformation = PasswordVisualTransformation(), keyboardActions = KeyboardActions(onDone = {
                    	savePin()
                    }), singleLine = true)

                    // The error string comes from the caller, so this shows whatever text was
                    // passed in for the failed check.
                    pinErrorState.value?.let { err ->
                        Spacer(Modifier.height(6.dp))
                        Text(text = err, fontSize = 12.sp, color = MaterialTheme.colorScheme.error)
                    }

                    Spacer(Modifier.height(14.dp))

                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        // Going back leaves the typed PIN values in place. They are cleared only
                        // when the PIN option is chosen again from the menu.
                        TextButton(onClick = { screenState.value = "menu" }) {
                        	Text(stringResource(R.string.lock_setup_back))
                        }

                        Spacer(Modifier.width(8.dp))

                        // Uses the same 4..8 range as savePin, so this button can never hit the
                        // length error. Only the keyboard Done action on the confirmation field
                        // can trigger it.
                        TextButton(onClick = {
                        	savePin()
                        }, enabled = pinValueState.value.length in 4..8) {
                        	Text(stringResource(R.string.lock_setup_save))
                        }
                    }
                }
                "pattern" -> {
                    // The hint switches to the confirmation prompt once a first pattern has been
                    // stored.
                    Text(text = stringResource(if (patternValueState.value == null) R.string.lock_setup_draw_pattern_hint else R.string.lock_setup_draw_confirm_hint), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)

                    Spacer(Modifier.height(12.dp))

                    // The first drawing is kept in patternValueState. A second drawing equal to it
                    // is saved. A different one discards the first and shows patternInput, so the
                    // user must draw both steps again. The error stays visible until the next
                    // first drawing clears it.
                    PatternLock(error = patternErrorState.value != null) { pattern ->
                        val first = patternValueState.value
                        if (first == null) {
                            patternValueState.value = pattern
                            patternErrorState.value = null
                        } else if (first == pattern) {
                            viewModel.savePattern(pattern)
                            onDone()
                        } else {
                            patternValueState.value = null
                            patternErrorState.value = patternInput
                        }
                    }

                    patternErrorState.value?.let { err ->
                        Spacer(Modifier.height(6.dp))
                        Text(text = err, fontSize = 12.sp, color = MaterialTheme.colorScheme.error)
                    }

                    Spacer(Modifier.height(8.dp))

                    // Back discards any half-entered first pattern but leaves the error. That
                    // error is cleared when the pattern option is chosen again from the menu.
                    TextButton(onClick = {
                    	screenState.value = "menu"
                    	patternValueState.value = null
                    }) {
                    	Text(stringResource(R.string.lock_setup_back))
                    }
                }
            }
        }
    }
}
