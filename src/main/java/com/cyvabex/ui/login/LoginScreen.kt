/*
 * Renders the login form over an optional remote background, with a logo and greeting text when
 * they are set, and sends the typed credentials to LoginViewModel. The view model owns the login
 * state, the initial credentials and the remote settings as flows. The screen keeps the typed text
 * locally and calls login with it. A change of state to Success triggers onLoginSuccess, Loading
 * disables the inputs, and Error shows its message under the fields.
 */
package com.cyvabex.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.cyvabex.ui.theme.BrandAccent
import com.cyvabex.ui.theme.DeepBlueBackground
import com.cyvabex.ui.theme.DeepBlueSurface
import com.cyvabex.ui.theme.ErrorRed
import com.cyvabex.ui.theme.TextGray
import com.cyvabex.ui.theme.TextWhite

/**
 * Pantalla de login Xtream: usuario y contraseña (con las últimas credenciales ya escritas), logo,
 * texto y fondo de la configuración remota.
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel()
) {
    // Each flow is collected as state, so a new login state or remote setting recomposes the form.
    val uiState by viewModel.uiState.collectAsState()
    val appLogoUrl by viewModel.appLogoUrl.collectAsState()
    val loginText by viewModel.loginText.collectAsState()
    val loginBackgroundUrl by viewModel.loginBackgroundUrl.collectAsState()

    // Typed text lives in saveable local state, so it survives configuration changes. It is seeded
    // from the view model's initial values only on first composition.
    var username by rememberSaveable { mutableStateOf(viewModel.initialUsername) }
    var password by rememberSaveable { mutableStateOf(viewModel.initialPassword) }
    val focusManager = LocalFocusManager.current
    val usernameFocusRequester = remember { FocusRequester() }
    // This one flag drives the disabled fields and the button guard.
    val isLoading = uiState is LoginUiState.Loading

    // The effect is keyed on the state, so it restarts on each change and calls onLoginSuccess
    // when the new state is Success.
    LaunchedEffect(uiState) {
        if (uiState is LoginUiState.Success) onLoginSuccess()
    }
    // El mando empieza en el campo de usuario.
    LaunchedEffect(Unit) { runCatching { usernameFocusRequester.requestFocus() } }

    Box(modifier = Modifier.fillMaxSize().background(DeepBlueBackground), contentAlignment = Alignment.Center) {
        // The background image is drawn only for a non-null, non-empty URL, cropped to fill the
        // screen.
        if (!loginBackgroundUrl.isNullOrEmpty()) {
            AsyncImage(
                model = loginBackgroundUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // A 60% black scrim over the image keeps the white form text readable.
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)))
        }

        // The form is a fixed 420 dp wide column centered in the box, with 16 dp between its
        // children.
        Column(
            modifier = Modifier.width(420.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            if (!appLogoUrl.isNullOrEmpty()) {
                AsyncImage(
                    model = appLogoUrl,
                    contentDescription = "Logo",
                    modifier = Modifier.height(100.dp),
                    contentScale = ContentScale.Fit
                )
            }
            // An empty login text adds no Text element to the column.
            if (loginText.isNotEmpty()) {
                Text(loginText, style = MaterialTheme.typography.titleLarge, color = TextWhite, textAlign = TextAlign.Center)
            }

            // IME Next moves focus down to the password field.
            OutlinedTextField(
                value = username,
                onValueChange = { username = it; viewModel.resetErrorState() },
                label = { androidx.compose.material3.Text("Usuario") },
                singleLine = true,
                enabled = !isLoading,
                colors = darkTextFieldColors(),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) }),
                modifier = Modifier.fillMaxWidth().focusRequester(usernameFocusRequester)
            )
            // The password is masked, and Done on the keyboard submits the current username and
            // password without pressing the button.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it; viewModel.resetErrorState() },
                label = { androidx.compose.material3.Text("Contraseña") },
                singleLine = true,
                enabled = !isLoading,
                colors = darkTextFieldColors(),
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { viewModel.login(username, password) }),
                modifier = Modifier.fillMaxWidth()
            )

            // Loading shows a 40 dp spinner and Error shows its message in red. Any other state
            // adds nothing between the fields and the button.
            when (val state = uiState) {
                is LoginUiState.Loading -> CircularProgressIndicator(color = BrandAccent, modifier = Modifier.size(40.dp))
                is LoginUiState.Error -> Text(state.message, color = ErrorRed, textAlign = TextAlign.Center)
                else -> {}
            }

            // Clicks are ignored while loading, so a second login is not started while one is
            // running.
            Button(
                onClick = { if (!isLoading) viewModel.login(username, password) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.colors(
                    containerColor = Color.White.copy(alpha = 0.1f),
                    contentColor = TextWhite,
                    focusedContainerColor = BrandAccent,
                    focusedContentColor = DeepBlueSurface
                )
            ) {
                Text("Ingresar", modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
            }
        }
    }
}

/** Colores de campo de texto para el fondo oscuro de la app. */
@Composable
internal fun darkTextFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = TextWhite,
    unfocusedTextColor = TextWhite,
    disabledTextColor = TextGray,
    focusedBorderColor = BrandAccent,
    unfocusedBorderColor = TextGray,
    focusedLabelColor = BrandAccent,
    unfocusedLabelColor = TextGray,
    cursorColor = BrandAccent
)
