package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.taldenor.mycity.core.GPSManager;
import com.taldenor.mycity.gruyere.ui.GameResultActivity;
import com.taldenor.mycity.gruyere.ui.HuntActivity;
import com.taldenor.mycity.gruyere.ui.PoiActivity;
import com.taldenor.mycity.gruyere.ui.PoiCategoriesActivity;
import com.taldenor.mycity.gruyere.ui.QuizzItemActivity;
import com.taldenor.mycity.host.AppHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The games of a POI opened from its map marker: question quiz, picture quiz, treasure hunt, result screen. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    private static final String CASTLE = "46.5844,7.0828";

    @Test
    public void theGamesOfAPoiOpenedFromItsMarkerLeadToTheResultScreen() throws InterruptedException {
        AppHost host = TestHost.home("tap=home_action_pois", "tap-text=Museums & castles", "tap-text=Castle (demo)");
        // Opened from the list, the POI shows no game; from its map marker it does.
        assertFalse(host.texts().contains("Quiz"));
        host.play("tap=topbar_action_locate");
        host.play("marker=101");
        assertTrue(host.texts().contains("Quiz"));

        // Out of the POI's zone: the "not in zone" dialog instead of the quiz.
        host.play("location=46.60,7.10");
        host.play("tap-text=Quiz");
        assertTrue(host.texts().contains("You must be near this place to play."));
        host.play("tap-text=OK");

        // In the zone: the question and its answers; none chosen (a second tap clears the
        // choice) gives the "no selection" dialog.
        host.play("location=" + CASTLE);
        host.play("tap-text=Quiz");
        assertEquals(QuizzItemActivity.class, host.top().getClass());
        assertTrue(host.texts().containsAll(List.of("How many towers does the demo castle have?", "One", "Two", "Five")));
        host.play("tap-text=One");
        host.play("tap-text=One");
        host.play("tap-text=Validate");
        assertTrue(host.texts().contains("Please choose an answer first."));
        host.play("tap-text=OK");

        // The right answer: the result screen in the level's colours, the happy image; OK goes back to the POI.
        host.play("tap-text=Two");
        host.play("tap-text=Validate");
        assertResult(host, true);
        host.play("tap=quizzitem_result_bouton");
        assertEquals(PoiActivity.class, host.top().getClass());

        // A wrong answer (the last one tapped counts): the sad image and the "lost" text.
        host.play("tap-text=Quiz");
        host.play("tap-text=Two");
        host.play("tap-text=Five");
        host.play("tap-text=Validate");
        assertResult(host, false);
        openFromMarker(host, "Cheese dairies", "Cheese dairy (demo)", 102);

        // The picture quiz: the camera permission is asked first; refused, nothing opens; the
        // camera's answer leads to the result, a cancelled picture leaves the quiz open.
        host.play("location=46.5868,7.0738");
        host.play("tap-text=Photo game");
        host.play("tap-text=Take a photo");
        host.play("deny");
        assertTrue(host.outside().isEmpty());
        host.play("tap-text=Take a photo");
        host.play("allow");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.outside().get(0).getAction());
        host.play("result=cancel");
        assertEquals(QuizzItemActivity.class, host.top().getClass());
        host.play("tap-text=Take a photo");
        host.play("result=ok");
        assertResult(host, true);
        openFromMarker(host, "Museums & castles", "Town museum (demo)", 104);

        // The treasure hunt opens without the zone check; the distance and direction come from the
        // GPS fixes and the compass; within 10 m, the result.
        host.play("tap-text=Treasure hunt");
        assertEquals(HuntActivity.class, host.top().getClass());
        host.play("heading=0");
        host.play("location=46.6176,7.0567"); // 111 m south of the museum
        assertTrue(host.texts().contains("The treasure is 111 m away."));
        assertTreasureIcon(host, R.drawable.ic_bubble_treasure_hunt);
        assertEquals(0, huntDirection(host), 5); // straight ahead, less the magnetic declination
        host.play("location=46.6166,7.0567"); // 222 m: out of the radar's 200 m
        assertTrue(host.texts().contains("The treasure is 222 m away."));
        assertTreasureIcon(host, R.drawable.ic_arrow_out_of_zone_icon);
        host.play("location=46.6186,7.0500"); // due west of it, facing north: to the right
        assertEquals(90, huntDirection(host), 5);
        host.play("heading=90"); // facing east: straight ahead
        assertEquals(0, huntDirection(host), 5);
        host.play("location=46.61865,7.0567");
        assertResult(host, true);

        // Two compass updates at the treasure, both under way before either has reported: one result.
        host.play("back");
        host.play("location=46.60,7.10");
        host.play("tap-text=Treasure hunt");
        HuntActivity.HuntFragment hunt = (HuntActivity.HuntFragment) ((HuntActivity) host.top())
                .getSupportFragmentManager().getFragments().get(0);
        Location there = new Location("gps");
        there.setLatitude(46.61865);
        there.setLongitude(7.0567);
        synchronized (GPSManager.getInstance()) {
            hunt.bearingUpdate(there, 0);
            hunt.bearingUpdate(there, 0);
            Thread.sleep(500);
        }
        host.settle();
        assertResult(host, true);
        host.play("back");
        assertEquals(PoiActivity.class, host.top().getClass());
    }

    /** Back to the categories, then the POI from its list, its map, its marker. */
    private static void openFromMarker(AppHost host, String category, String poi, int id) {
        while (!(host.top() instanceof PoiCategoriesActivity)) {
            host.play("back");
        }
        host.play("tap-text=" + category);
        host.play("tap-text=" + poi);
        host.play("tap=topbar_action_locate");
        host.play("marker=" + id);
    }

    private static void assertResult(AppHost host, boolean win) {
        assertEquals(GameResultActivity.class, host.top().getClass());
        assertTrue(host.texts().contains(win ? "Well done, you won!" : "Sorry, that was not the right answer."));
        ImageView image = (ImageView) host.findById("quizzitem_result_image");
        assertEquals(win ? R.drawable.ic_armailli_happy : R.drawable.ic_armailli_sad, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The level's colours: the top bar, the points and the button in its cell colour.
        int cell = host.top().getColor(R.color.armailli_cell_back);
        for (String id : new String[] {"layout_actionbar", "quizzitem_result_points", "quizzitem_result_bouton"}) {
            assertEquals(id, cell, ((ColorDrawable) host.findById(id).getBackground()).getColor());
        }
        assertEquals(host.top().getColor(R.color.armailli_back), ((ColorDrawable) image.getBackground()).getColor());
    }

    private static void assertTreasureIcon(AppHost host, int drawable) {
        ImageView icon = (ImageView) host.findById("hunt_icon_treasure");
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** The hunt's pointer: degrees clockwise from straight ahead, in (-180, 180]. */
    private static float huntDirection(AppHost host) {
        View pointer = host.findById("hunt_icon_treasure_layout");
        float degrees = ReflectionHelpers.getField(pointer.getAnimation(), "mToDegrees");
        return degrees > 180 ? degrees - 360 : degrees;
    }
}
