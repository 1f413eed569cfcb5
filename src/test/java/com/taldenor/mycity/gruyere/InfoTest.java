/*
 * Checks the info menu opened over Home and its screens against a running fake server. The tests
 * cover where each row leads, the feedback form's posted JSON and its validation, and the asset
 * pages chosen by device locale, with the about page's script bridge. They also cover the partner
 * and other-apps lists with the intents their taps send out, the licences list, and a refused data
 * deletion. Each test starts from TestHost.home with scripted steps, then reads host.top(),
 * host.texts(), host.outside() and AppHost.server().
 */
package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.taldenor.mycity.core.MyCityCore;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.ui.AboutActivity;
import com.taldenor.mycity.core.ui.FeedbackActivity;
import com.taldenor.mycity.core.ui.LicencesActivity;
import com.taldenor.mycity.core.ui.OtherMyCityActivity;
import com.taldenor.mycity.core.ui.PrivacyActivity;
import com.taldenor.mycity.gruyere.ui.CreditsActivity;
import com.taldenor.mycity.gruyere.ui.FaqActivity;
import com.taldenor.mycity.gruyere.ui.HomeActivity;
import com.taldenor.mycity.gruyere.ui.LauncherActivity;
import com.taldenor.mycity.gruyere.ui.PartnersActivity;
import com.taldenor.mycity.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

/** The info menu over Home and its screens, with the server up. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Test
    public void eachRowOfTheInfoMenuOpensItsScreen() {
        AppHost host = TestHost.home("tap=topbar_action_info");
        // Each row pairs the menu text to tap with the activity class it must open.
        Object[][] rows = {{"Send feedback", FeedbackActivity.class}, {"FAQ", FaqActivity.class},
                {"Credits", CreditsActivity.class}, {"Partner apps", PartnersActivity.class},
                {"About", AboutActivity.class}, {"Other city apps", OtherMyCityActivity.class},
                {"Licences", LicencesActivity.class}, {"Privacy", PrivacyActivity.class}};
        for (Object[] row : rows) {
            host.play("tap-text=" + row[0]);
            assertEquals(row[1], host.top().getClass());
            host.play("back");
            assertEquals(HomeActivity.class, host.top().getClass());
            // The Licences row still showing after back means the menu stays open over Home, so
            // the next row is tapped without reopening it.
            assertTrue(host.texts().contains("Licences"));
        }
    }

    @Test
    public void aValidFeedbackIsPostedToTheChosenRecipientAndTheThanksCloseTheScreen() {
        AppHost host = TestHost.home("tap=topbar_action_info", "tap-text=Send feedback",
                "type=form_feedback_name:Ann", "type=form_feedback_email:ann+info@mail.example.org",
                "type=form_feedback_send_to_spinner:Content team", "type=form_feedback_message:Nice walks",
                "tap=form_feedback_send_button");
        // The server keeps every body posted to the feedback endpoint in order; the last one is
        // this form's.
        List<String> posted = AppHost.server().posted("feedback");
        // The spinner choice becomes recipient 1, and the '+' in the address is sent as typed. The
        // visitor id is whatever the app stored, so that part of the expected body is read from
        // Helpers.getUserId at run time.
        assertEquals("{\"name\":\"Ann\",\"email\":\"ann+info@mail.example.org\",\"feedback\":\"Nice walks\",\"recipient\":1,"
                        + "\"device_platform\":2,\"visitor\":{\"id\":" + Helpers.getUserId(RuntimeEnvironment.getApplication())
                        + "},\"mobileapp\":{\"id\":4}}",
                posted.get(posted.size() - 1));
        assertTrue(host.texts().contains("Your message has been sent. Thank you for your feedback!"));
        host.play("tap-text=OK");
        assertEquals(HomeActivity.class, host.top().getClass());
    }

    @Test
    public void aMissingNameOrMessageOrABadAddressGivesItsMessageAndPostsNothing() {
        AppHost host = TestHost.home("tap=topbar_action_info", "tap-text=Send feedback");
        // The count is taken before the attempts, so a post from any invalid form would show as
        // growth at the end.
        int posted = AppHost.server().posted("feedback").size();
        // Each form breaks one rule: an empty name, an address without a dotted domain ending, or
        // an empty message.
        String[][] forms = {{"", "ann@example.org", "Hi"}, {"Ann", "ann@example", "Hi"}, {"Ann", "ann@example.org", ""}};
        for (String[] form : forms) {
            // The reset stops a toast from the previous form from satisfying this form's check.
            ShadowToast.reset();
            host.play("type=form_feedback_name:" + form[0]);
            host.play("type=form_feedback_email:" + form[1]);
            host.play("type=form_feedback_message:" + form[2]);
            host.play("tap=form_feedback_send_button");
            // The joined fields are the assertion message, so a failure names the form that gave
            // the wrong toast.
            assertEquals(String.join("|", form), "Please enter your name, a valid email address and a message.",
                    ShadowToast.getTextOfLatestToast());
        }
        assertEquals(FeedbackActivity.class, host.top().getClass());
        assertEquals(posted, AppHost.server().posted("feedback").size());
    }

    @Test
    public void faqCreditsAndAboutShowTheirPagesFromTheAssets() throws Exception {
        AppHost host = TestHost.home("tap=topbar_action_info", "tap-text=FAQ");
        assertPage(host, "faq_en.html");
        host.play("back");
        host.play("tap-text=Credits");
        assertPage(host, "credits.html");
        host.play("back");
        host.play("tap-text=About");
        assertPage(host, "about.html");
        // The page's script reads the app's name, version and maker from the bridge window.MyCity.
        Object bridge = shadowOf(webView(host)).getJavascriptInterface("MyCity");
        // Each value goes through call, which also asserts that the method is annotated for script
        // access.
        assertEquals("Gruyère guide", call(bridge, "appName"));
        assertEquals("2.6.1", call(bridge, "version"));
        assertEquals("Made by the Gruyère guide team", call(bridge, "appMade"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void theFaqIsInFrenchOnAFrenchDevice() throws IOException {
        // The qualifier sets the device locale, so the FAQ row loads that language's asset.
        // Without a qualifier the first test gets faq_en.html.
        assertPage(TestHost.home("tap=topbar_action_info", "tap-text=FAQ"), "faq_fr.html");
    }

    @Test
    @Config(qualifiers = "de")
    public void theFaqIsInGermanOnAGermanDevice() throws IOException {
        assertPage(TestHost.home("tap=topbar_action_info", "tap-text=FAQ"), "faq_de.html");
    }

    @Test
    public void partnersListsTheTwoPartnerAppsAndATapOpensItsStorePage() {
        AppHost host = TestHost.home("tap=topbar_action_info", "tap-text=Partner apps");
        // The list must equal exactly these two rows, so any extra text on the screen would fail
        // the check.
        assertEquals(List.of("Parks of the region", "Partner nature park"), host.texts());
        host.play("tap-text=Partner nature park");
        // The intent the tap sent is the last one recorded outside the app; earlier ones are
        // ignored.
        Intent store = host.outside().get(host.outside().size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=de.alpstein.alpregio.ParcEla", store.getDataString());
    }

    @Test
    public void otherAppsListsTheServersAppsButThisOneWithIconsAndATapOpensItsLink() {
        AppHost host = TestHost.home("tap=topbar_action_info", "tap-text=Other city apps");
        // mobileapps.json holds this app (4) and one other.
        assertEquals(List.of("Other demo town"), host.texts());
        // A BitmapDrawable in the row's image view means an icon image was actually set from
        // bitmap data.
        assertTrue(((ImageView) host.findById("list_application_item_image")).getDrawable() instanceof BitmapDrawable);
        host.play("tap-text=Other demo town");
        Intent link = host.outside().get(host.outside().size() - 1);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/app5", link.getDataString());
    }

    @Test
    public void licencesShowsTheLicencesTextOneParagraphARow() {
        AppHost host = TestHost.home("tap=topbar_action_info", "tap-text=Licences");
        ListView list = (ListView) host.top().findViewById(android.R.id.list);
        // Nine rows come from the text split into paragraphs, so no row may still hold a blank
        // line, as the loop checks.
        assertEquals(9, list.getCount());
        assertEquals("This app uses the following open source libraries.", list.getItemAtPosition(0));
        assertTrue(((String) list.getItemAtPosition(8)).startsWith("ViewPagerIndicator - Copyright"));
        for (int i = 0; i < list.getCount(); i++) {
            assertFalse(((String) list.getItemAtPosition(i)).contains("\n\n"));
        }
    }

    @Test
    public void aDeleteTheServerRefusesGivesTheErrorAndKeepsTheProfile() {
        // A visitor the server does not know: it answers 404.
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = TestHost.home();
        // The id is set after start-up, so the stored visitor is one the fake server has no record
        // of.
        Helpers.setUserId(app, 999);
        host.play("tap=topbar_action_info");
        host.play("tap-text=Privacy");
        host.play("tap=privacy_btn");

        assertEquals("Your data could not be deleted. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(PrivacyActivity.class, host.top().getClass());
        assertFalse(host.texts().contains("Your data has been deleted from our server."));
        // The stored id and the completed assistant both survive the refusal, so the local profile
        // is left as it was.
        assertEquals(Integer.valueOf(999), Helpers.getUserId(app));
        assertTrue(MyCityCore.isAssistantCompleted(app, LauncherActivity.ASSISTANT_VERSION));
    }

    private static WebView webView(AppHost host) {
        return (WebView) host.findById("mycity_webview");
    }

    /** The top screen loaded that page of the assets, and the page is there. */
    private static void assertPage(AppHost host, String page) throws IOException {
        assertEquals("file:///android_asset/" + page, shadowOf(webView(host)).getLastLoadedUrl());
        // open throws IOException if the asset is missing, which fails the test; the stream is
        // closed at once.
        host.top().getAssets().open(page).close();
    }

    /** What the page's script gets from a method of the bridge; only annotated methods are callable. */
    private static Object call(Object bridge, String name) throws Exception {
        // getMethod finds only public methods, so a non-public bridge method also fails the test
        // here.
        Method method = bridge.getClass().getMethod(name);
        assertTrue(name, method.isAnnotationPresent(JavascriptInterface.class));
        // Without this, invoke could throw IllegalAccessException when the bridge's class itself
        // is not public.
        method.setAccessible(true);
        return method.invoke(bridge);
    }
}
