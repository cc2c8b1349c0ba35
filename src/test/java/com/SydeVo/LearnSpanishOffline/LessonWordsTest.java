/*
 * Drives the LessonWords activity under Robolectric and checks what a user sees and hears: the
 * title, where the ad banner sits, the word list, and the player dialog, whose toggle, previous
 * and next buttons step through English and then Spanish clips. Each test builds a fresh activity
 * through start, or through OwnData with the static ownData set first. Helpers read rows and
 * dialog text by view id. play advances the paused main looper so the shadow players finish their
 * clips on demand.
 */
package com.SydeVo.LearnSpanishOffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LessonWordsTest {
    private static final String RAW = "android.resource://com.SydeVo.LearnSpanishOffline/raw/";

    /**
     * MediaInfo(1000, 0) gives every source a 1000 ms duration and no preparation delay, which is
     * why play(1000) ends exactly one clip.
     */
    @Before
    public void everyClipLastsOneSecond() {
        // The host's player knows each shipped clip as a phone would after opening it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * This is static because Robolectric creates OwnData through its no-argument constructor, so
     * the apk path can reach getAssets only this way; it must be set before the activity is built.
     */
    private static File ownData;

    /** LessonWords reading its assets from {@link #ownData}, an apk holding only assets/data.txt. */
    public static class OwnData extends LessonWords {
        @Override
        public AssetManager getAssets() {
            // A fresh AssetManager that holds only the temporary zip, so the activity reads the
            // test's JSON instead of the app's own data.txt.
            AssetManager assets = new AssetManager();
            assets.addAssetPath(ownData.getPath());
            return assets;
        }
    }

    /**
     * A null id puts no lessonId extra on the intent; setup takes the activity through create,
     * start, resume and a visible layout, so its views have sizes.
     */
    private static LessonWords start(Integer lessonId) {
        Intent intent = new Intent();
        if (lessonId != null) intent.putExtra("lessonId", lessonId);
        return Robolectric.buildActivity(LessonWords.class, intent).setup().get();
    }

    /**
     * Builds a fresh row for each position (null convertView) and reads textView3 from it, so rows
     * that are off screen are counted too.
     */
    private static List<String> words(LessonWords activity) {
        ListView listView = activity.findViewById(R.id.listView);
        ListAdapter adapter = listView.getAdapter();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            words.add(text(adapter.getView(i, null, listView), R.id.textView3));
        }
        return words;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps row {@code position} of the list and returns the player dialog's view. */
    private static View tapRow(LessonWords activity, int position) {
        ListView listView = activity.findViewById(R.id.listView);
        // performClick on a detached row runs only that row's own OnClickListener, not the
        // ListView's item-click listener, so this works only while the adapter sets the listener
        // on the row view.
        listView.getAdapter().getView(position, null, listView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The toggle's root is the dialog's decor view, so later findViewById calls on it reach
        // every widget in the dialog.
        return dialog.findViewById(R.id.toggleButton).getRootView();
    }

    private static String clip(MediaPlayer player) {
        // Strips the raw-resource prefix so that assertions compare short clip names such as e2;
        // the source must have been set as a URI under that prefix.
        return shadowOf(player).getSourceUri().toString().replace(RAW, "");
    }

    private static void play(long millis) {
        // Runs the main-looper tasks that fall due within millis of fake time, including the
        // shadow player's completion callbacks.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aWordLackingEnglishShowsTheJsonErrorAndNoList() throws Exception {
        // A zip whose single entry is assets/data.txt is enough for addAssetPath to read it as an
        // apk.
        ownData = File.createTempFile("data", ".apk");
        try (ZipOutputStream apk = new ZipOutputStream(new FileOutputStream(ownData))) {
            apk.putNextEntry(new ZipEntry("assets/data.txt"));
            // The only word has sp but no en, so reading en throws before any list exists.
            apk.write("[{\"id\": 1, \"lesson_id\": 1, \"sp\": \"uno\"}]".getBytes("UTF-8"));
        }
        LessonWords activity = Robolectric.buildActivity(OwnData.class, new Intent()).setup().get();
        // The toast shows the exception's toString, class name first, and the adapter is never
        // set.
        assertEquals("org.json.JSONException: No value for en", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) activity.findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void titleNamesTheChosenLessonAndFamilyWithoutOne() {
        assertEquals("Family", text(start(null).findViewById(R.id.toolbar), R.id.toolbar_title));
        // With no extra the title falls back to Family; lesson 3 shows its own name.
        assertEquals("Languages And Countries", text(start(3).findViewById(R.id.toolbar), R.id.toolbar_title));
    }

    @Test
    public void bannerHoldsOneAdViewUnderTheListOnScreen() {
        LessonWords activity = start(0);
        LinearLayout banner = activity.findViewById(R.id.banner_container);
        ListView listView = activity.findViewById(R.id.listView);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertTrue(listView.getHeight() > 0);
        // The height is nonzero because the AdView stub measures itself at its AdSize height.
        assertTrue(banner.getChildAt(0).getHeight() > 0);
        int[] list = new int[2], ad = new int[2];
        listView.getLocationOnScreen(list);
        banner.getLocationOnScreen(ad);
        // Equal y values mean the banner starts exactly where the list ends, with no overlap and
        // no gap.
        assertEquals(list[1] + listView.getHeight(), ad[1]);
    }

    @Test
    public void upArrowFinishesTheActivity() {
        LessonWords activity = start(0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listShowsTheLessonsEnglishWordsInFileOrderUpToTheLastObject() {
        assertEquals(Arrays.asList("apple", "bread"), words(start(9)));
    }

    @Test
    public void tappingARowOpensThePlayerOnThatWord() {
        // Row 1 of lesson 0 is father, and opening the dialog does not start playback.
        View player = tapRow(start(0), 1);
        assertEquals("father", text(player, R.id.textView4));
        assertEquals("el padre", text(player, R.id.textView5));
        assertFalse(((ToggleButton) player.findViewById(R.id.toggleButton)).isChecked());
    }

    @Test
    public void playPlaysEnglishThenSpanishThenUnchecksTheToggle() {
        LessonWords activity = start(0);
        ToggleButton toggle = tapRow(activity, 1).findViewById(R.id.toggleButton);
        toggle.performClick();
        assertEquals("e2", clip(activity.enPlayer));
        assertTrue(activity.enPlayer.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(toggle.getBackground()).getCreatedFromResId());
        // After one second the English clip e2 has completed and the Spanish clip a2 has taken
        // over; after another second the sequence ends, and the toggle goes back to unchecked with
        // the play drawable.
        play(1000);
        assertEquals("a2", clip(activity.spPlayer));
        assertTrue(activity.spPlayer.isPlaying());
        assertFalse(activity.enPlayer.isPlaying());
        play(1000);
        assertFalse(activity.spPlayer.isPlaying());
        assertFalse(toggle.isChecked());
        assertEquals(R.drawable.playbutton, shadowOf(toggle.getBackground()).getCreatedFromResId());
    }

    @Test
    public void tapWhilePlayingPausesAndTheNextTapResumesTheSameClip() {
        LessonWords activity = start(0);
        ToggleButton toggle = tapRow(activity, 0).findViewById(R.id.toggleButton);
        toggle.performClick();
        // The second tap pauses, and the third resumes the same English player instead of starting
        // over.
        toggle.performClick();
        assertFalse(activity.enPlayer.isPlaying());
        toggle.performClick();
        assertTrue(activity.enPlayer.isPlaying());
        play(1000);
        // Once English has finished, pause and resume act on the Spanish player, and English does
        // not play again.
        toggle.performClick();
        assertFalse(activity.spPlayer.isPlaying());
        toggle.performClick();
        assertTrue(activity.spPlayer.isPlaying());
        assertFalse(activity.enPlayer.isPlaying());
    }

    @Test
    public void nextAndPreviousPlayTheNeighbourAndStopAtTheEnds() {
        LessonWords activity = start(0);
        View player = tapRow(activity, 0);
        // Previous on row 0 stays on mother and leaves the toggle off, so nothing plays at the
        // start edge.
        player.findViewById(R.id.button).performClick();
        assertEquals("mother", text(player, R.id.textView4));
        assertFalse(((ToggleButton) player.findViewById(R.id.toggleButton)).isChecked());
        // Next moves to father and starts its English clip e2 at once, checking the toggle.
        player.findViewById(R.id.button2).performClick();
        assertEquals("el padre", text(player, R.id.textView5));
        assertEquals("e2", clip(activity.enPlayer));
        assertTrue(activity.enPlayer.isPlaying());
        assertTrue(((ToggleButton) player.findViewById(R.id.toggleButton)).isChecked());
        // From father, the first press reaches sister (e3), the last row, and the second press
        // changes nothing.
        player.findViewById(R.id.button2).performClick();
        player.findViewById(R.id.button2).performClick();
        assertEquals("sister", text(player, R.id.textView4));
        assertEquals("e3", clip(activity.enPlayer));
        player.findViewById(R.id.button).performClick();
        assertEquals("father", text(player, R.id.textView4));
        assertEquals("e2", clip(activity.enPlayer));
    }

    @Test
    public void eachNewWordPlaysFromItsEnglishClip() {
        LessonWords activity = start(0);
        View player = tapRow(activity, 0);
        ToggleButton toggle = player.findViewById(R.id.toggleButton);
        toggle.performClick();
        play(1000);
        // Pressed while the Spanish clip is playing, next starts the new word's English clip, not
        // its Spanish one.
        player.findViewById(R.id.button2).performClick();
        assertTrue(activity.enPlayer.isPlaying());
        assertFalse(activity.spPlayer.isPlaying());
        // 2000 ms covers that word's English clip and then its Spanish clip, so the toggle ends
        // unchecked.
        play(2000);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        play(1000);
        toggle.performClick();
        // Previous pressed while Spanish is paused also starts from English.
        player.findViewById(R.id.button).performClick();
        assertTrue(activity.enPlayer.isPlaying());
        assertFalse(activity.spPlayer.isPlaying());
        play(1000);
        toggle.performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // After the dialog is dismissed, a different row still starts with its own English clip,
        // e3.
        toggle = tapRow(activity, 2).findViewById(R.id.toggleButton);
        toggle.performClick();
        assertEquals("e3", clip(activity.enPlayer));
        assertTrue(activity.enPlayer.isPlaying());
        assertFalse(activity.spPlayer.isPlaying());
    }

    @Test
    public void playersAreReleasedWhenReplacedWhenThePlayerClosesAndWhenTheScreenEnds() {
        ActivityController<LessonWords> controller = Robolectric.buildActivity(LessonWords.class, new Intent()).setup();
        LessonWords activity = controller.get();
        // Holds on to the player the activity has before any clip is chosen, to show that the
        // first play releases it.
        MediaPlayer empty = activity.enPlayer;
        tapRow(activity, 0).findViewById(R.id.toggleButton).performClick();
        assertEquals(State.END, shadowOf(empty).getState());
        ShadowDialog.getLatestDialog().dismiss();
        // Runs the dismiss handling posted to the main looper before the players are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(State.END, shadowOf(activity.enPlayer).getState());
        assertEquals(State.END, shadowOf(activity.spPlayer).getState());
        tapRow(activity, 1).findViewById(R.id.toggleButton).performClick();
        play(1000);
        // Tearing the activity down during the Spanish clip must release both players as well.
        controller.pause().stop().destroy();
        assertEquals(State.END, shadowOf(activity.enPlayer).getState());
        assertEquals(State.END, shadowOf(activity.spPlayer).getState());
    }
}
