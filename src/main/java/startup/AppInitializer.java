package startup;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import components.ComponentCallbacksExtensions;

import customerobjectives.CustomerObjectivesViewModel;

import kotlin.jvm.JvmClassMappingKt;

import ru.galvofen.corporate.trainer.core.App;

/**
 * One-time set-up run from App.onCreate.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(App app) {
        // The default FirebaseApp is made here (FirebaseMessaging needs it); the ids are
        // placeholders in the formats Firebase checks, as this build has no google-services file.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                    .setApplicationId("1:000000000000:android:0000000000000000")
                    .setApiKey("AIzaSy000000000000000000000000000000000")
                    .setProjectId("trainer-placeholder")
                    .setGcmSenderId("000000000000")
                    .build());
        }
        // The objectives screen's view model, resolved through ComponentCallbacksExtensions.getDefaultScope.
        ComponentCallbacksExtensions.getDefaultScope(app).declare(JvmClassMappingKt.getKotlinClass(CustomerObjectivesViewModel.class), null, parameters -> new CustomerObjectivesViewModel());
    }
}
