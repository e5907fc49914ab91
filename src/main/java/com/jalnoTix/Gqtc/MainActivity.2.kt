package com.jalnoTix.Gqtc

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.jalnoTix.Gqtc.ViewUI.DeviceConnectView
import com.jalnoTix.Gqtc.ViewUI.GalleryContent
import com.jalnoTix.Gqtc.ViewUI.HelpView
import com.jalnoTix.Gqtc.ViewUI.LanguageSettingContent
import com.jalnoTix.Gqtc.ViewUI.MainContent
import com.jalnoTix.Gqtc.ViewUI.MediaShowViewUI
import com.jalnoTix.Gqtc.ViewUI.privacyPolicyView
import com.jalnoTix.Gqtc.model.DeviceViewModel
import com.jalnoTix.Gqtc.ui.theme.JalnoTixTheme
import com.jalnoTix.Gqtc.utilities.LogUtil
import com.google.accompanist.insets.ProvideWindowInsets
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Changes the shared Resources configuration so later string lookups resolve in this language; it
 * runs again on every recomposition of the caller.
 */
@Composable
private fun SetLanguage(language: String) {
    val locale = Locale(language)
    val configuration = LocalConfiguration.current
    configuration.setLocale(locale)
    val resources = LocalContext.current.resources
    val displayMetrics = resources.displayMetrics
    resources.updateConfiguration(configuration, displayMetrics)
}

@Composable
fun MainContent(model: DeviceViewModel = viewModel(
    factory = DataStoreViewModelFactory(DataStorePreferenceRepository(LocalContext.current)))){

    // Until the view model emits a language, the value is null and the activity's current locale
    // language is used instead.
    SetLanguage(model.language.observeAsState().value
        ?: MainActivity.instance.resources.configuration.locale.language)

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val navController = rememberNavController()
    // Kept at this level, so the back-press state survives moving between routes.
    var backTime by remember { mutableStateOf(0L) }
    var isFirstPress by remember { mutableStateOf(true) }
    // Reassigned on every recomposition so code outside composition can reach the live controller
    // and model through MainActivity.
    MainActivity.navController = navController
    MainActivity.viewModel = model
    val systemUiController = rememberSystemUiController()
    val useDarkIcons = false // Choose whether the status bar icons should be dark or light
    // SideEffect runs after each successful composition, so the transparent status bar is
    // reapplied every time.
    SideEffect {
        systemUiController.setStatusBarColor(
            color = Color.Transparent,
            darkIcons = useDarkIcons
        )
    }

    ProvideWindowInsets {
        JalnoTixTheme {
            // A surface container using the 'background' color from the theme
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colors.background
            ) {
                // Routes are plain strings, so every navigate call must use these exact names.
                NavHost(
                    navController = navController,
                    startDestination = "connectView",
                    modifier = Modifier.fillMaxSize()
                ){
                    composable(route = "connectView"){
                        // 连接界面
                        DeviceConnectView(model, navController)
                    }

                    composable(route = "mainView"){
                        // Press back twice within a short time to exit
                        BackHandler {
                            if (isFirstPress) {
                                backTime = System.currentTimeMillis()
                                // The scope belongs to this composition, so leaving it cancels the
                                // pending reset.
                                scope.launch {
                                    delay(1200L)
                                    isFirstPress = true
                                }
                                isFirstPress = false
                                Toast.makeText(
                                    MainActivity.instance,
                                    context.getString(R.string.backExit),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                // A first press at 0 ms and a second at 800 ms exits. A second
                                // press at 1100 ms only re-arms the flag, with no toast. After
                                // 1200 ms the coroutine has already re-armed it.
                                if (System.currentTimeMillis() - backTime < 1000) {
                                    MainActivity.instance.finish()
                                } else {
                                    isFirstPress = true
                                }
                            }
                            LogUtil.e("------------------------")
                        }
                        // 主界面
                        MainContent(model,navController)
                    }

                    composable(route = "gallery"){
                        GalleryContent(model ,navController)
                    }

                    composable(route = "showMedia"){
                        MediaShowViewUI(navController,model)
                    }

                    composable(route = "privacyView"){
                        privacyPolicyView(navController)
                    }

                    composable(route = "help"){
                        HelpView(navController)
                    }

                    composable(route = "languageSetting"){
                        LanguageSettingContent(model, navController)
                    }

                }
            }
        }
    }

}
