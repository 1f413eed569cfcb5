package com.taldenor.mycity.gruyere;

import com.taldenor.mycity.core.MyCityCore;
import com.taldenor.mycity.gruyere.ui.HomeActivity;
import com.taldenor.mycity.gruyere.ui.LauncherActivity;
import com.taldenor.mycity.host.AppHost;

import org.robolectric.RuntimeEnvironment;

/** Starts of the app that the tests share. */
final class TestHost {

    private TestHost() {
    }

    /** A returning user's start (assistant done, location allowed), on Home; then the steps. */
    static AppHost home(String... steps) {
        MyCityCore.setAssistantCompleted(RuntimeEnvironment.getApplication(), LauncherActivity.ASSISTANT_VERSION);
        AppHost host = AppHost.launch();
        if (!(host.top() instanceof HomeActivity)) {
            host.play("allow");
        }
        for (String step : steps) {
            host.play(step);
        }
        return host;
    }
}
