package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.taldenor.mycity.core.data.MediaItemManager;
import com.taldenor.mycity.core.helpers.EMime;
import com.taldenor.mycity.core.helpers.EMimeType;
import com.taldenor.mycity.core.ui.FullScreenGallery;
import com.taldenor.mycity.gruyere.ui.LivingTraditionDetailsActivity;
import com.taldenor.mycity.gruyere.ui.LivingTraditionsActivity;
import com.taldenor.mycity.gruyere.ui.MediaCategoriesActivity;
import com.taldenor.mycity.gruyere.ui.MediasGridActivity;
import com.taldenor.mycity.host.AppHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Living traditions: the media categories, the presentation, a category's details, its media grid. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Test
    public void theMediaOfACategoryOpenInTheGalleryOrAnOutsidePlayer() {
        AppHost host = TestHost.home("tap=home_action_media");
        assertEquals(MediaCategoriesActivity.class, host.top().getClass());
        // The root category is the header row (the presentation), the others are listed.
        assertEquals(List.of("Living traditions", "About living traditions", "Topics", "Cheese making", "From milk to wheel"), host.texts());
        // The example data lists the root's own entry after its topic's: the root is first met as the topic's parent.
        assertEquals("Living traditions > Cheese making", MediaItemManager.getInstance().getCategory(51).toString());
        host.play("tap-text=About living traditions");
        assertEquals(LivingTraditionsActivity.class, host.top().getClass());
        host.play("back");

        host.play("tap-text=Cheese making");
        assertEquals(LivingTraditionDetailsActivity.class, host.top().getClass());
        assertTrue(host.texts().containsAll(List.of("Cheese making", "From milk to wheel", "How the demo cheese is made.")));
        host.play("tap-text=Photos and videos");
        assertEquals(MediasGridActivity.class, host.top().getClass());
        GridView grid = (GridView) host.findById("media_grid");
        assertEquals(3, grid.getCount());
        // The image's cell, reused for the video, keeps no picture of the image.
        ImageView cell = (ImageView) grid.getChildAt(0);
        assertNotNull(cell.getDrawable());
        grid.getAdapter().getView(1, cell, grid);
        assertNull(cell.getDrawable());

        // An image opens the gallery at that image.
        host.play("tap-item=0");
        assertEquals(FullScreenGallery.class, host.top().getClass());
        assertEquals(0, ((ViewPager) host.findById("mycity_full_gallery_viewpager")).getCurrentItem());
        assertTrue(host.texts().contains("Copper cauldron"));
        host.play("back");

        // A video goes to an outside player, by its MIME type.
        host.play("tap-item=1");
        assertEquals(MediasGridActivity.class, host.top().getClass());
        Intent video = host.outside().get(0);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/mp4", video.getType());
        assertTrue(video.getDataString().endsWith("/img/m703.mp4"));

        // An audio item opens in the gallery at its page, and from there goes to an outside player.
        host.play("tap-item=2");
        assertEquals(2, ((ViewPager) host.findById("mycity_full_gallery_viewpager")).getCurrentItem());
        host.play("tap-text=Herders' song");
        Intent audio = host.outside().get(1);
        assertEquals(Intent.ACTION_VIEW, audio.getAction());
        assertTrue(audio.getDataString().endsWith("/img/m704.m4a"));
    }

    @Test
    public void aMediaMimeIsReadFromItsNameOrContentTypeAndGivesItsKind() {
        assertEquals(EMime.mp4, EMime.getFromString("MP4"));
        assertEquals(EMime.m4a, EMime.getFromString("audio/mp4"));
        assertEquals(EMime.jpeg, EMime.getFromString("JPG"));
        assertEquals(EMime.png, EMime.getFromString("png"));
        // Anything unknown is taken for a JPEG image.
        assertEquals(EMime.jpeg, EMime.getFromString("gif"));
        assertEquals(EMime.jpeg, EMime.getFromString(null));

        assertEquals(EMimeType.VIDEO, EMime.mp4.getType());
        assertEquals(EMimeType.AUDIO, EMime.m4a.getType());
        assertEquals(EMimeType.IMAGE, EMime.png.getType());
        assertEquals("video/mp4", EMime.mp4.contentType);
    }
}
