/*
 * Drives MainActivity with English and General chosen: the search box, the navigation drawer's
 * items, back handling, the toolbar's exit item, and the suggestion and about screens reached from
 * the drawer. Every test starts from the same setup, which grants storage permissions and gives
 * each clip a five-second length, so a tapped row keeps playing while later steps run. Drawer
 * moves are animated, so each one is followed by settle(). Screens opened from the drawer are read
 * back as the next started intent.
 */
package ds.dsbt.whatsappvoicemessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

public class NavigationTest extends AppTest {

    /**
     * These are set anew before each test by the setup method.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    DrawerLayout drawer;

    @Before
    public void startEnglishAndGeneral() {
        // Five seconds outlasts the one-second settles, so a clip started by a tap is still
        // playing when a test checks that some action stopped it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Granted before launch, so the activity finds the permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = launch("English", "General").setup();
        activity = controller.get();
        drawer = activity.findViewById(R.id.drawer_layout);
    }

    /**
     * Runs a second of main-looper time for the drawer animation. computeScroll then lets the
     * drawer finish its settling scroll, and a final idle delivers the callbacks that scroll
     * posted.
     */
    void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The drawer is opened before the item is picked, as a user would, so tests can see it close
     * afterwards.
     */
    void choose(int item) {
        drawer.openDrawer(GravityCompat.START);
        settle();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle();
    }

    String opened(int item) {
        choose(item);
        // getNextStartedActivity removes the intent it returns, so consecutive calls each read
        // their own screen.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void searchMatchesNamesAndHiddenWordsInAnyCase() {
        EditText search = activity.findViewById(R.id.inputSearch);
        TextView alert = activity.findViewById(R.id.emptyAlert);
        // The first row is played before typing, so the test can check that a search stops
        // playback.
        tap(activity, 0);

        search.setText("GOOD");
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        // The first entry of playStates reads 0 after the search has stopped playback.
        assertEquals(0, MainActivity.playStates[0]);
        assertEquals(Collections.singletonList("Good night"), rows(activity));
        // "bravo" is not in any shown name, yet Applause matches it, so clips carry search words
        // beyond their names.
        search.setText("bravo");
        assertEquals(Collections.singletonList("Applause"), rows(activity));

        search.setText("xyz");
        assertEquals(0, rows(activity).size());
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals(activity.getString(R.string.nothing_found), alert.getText().toString());

        // Clearing the search restores all four rows in category order and hides the alert again.
        search.setText("");
        assertEquals(Arrays.asList("Hello", "Good night", "Applause", "Laugh"), rows(activity));
        assertEquals(View.INVISIBLE, alert.getVisibility());
    }

    @Test
    public void drawerClosesOnVoicesAndOpensEachScreen() {
        // Choosing the voices item leaves the list on screen with the drawer shut.
        choose(R.id.nav_voices);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        assertEquals(SettingsActivity.class.getName(), opened(R.id.nav_settings));
        assertEquals(SuggestionActivity.class.getName(), opened(R.id.nav_suggestion));
        assertEquals(AboutActivity.class.getName(), opened(R.id.nav_about));
        // The drawer is also shut after items that start another screen.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        choose(R.id.nav_rate_us);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link carries the app's own package name as its id query parameter.
        assertEquals(activity.getPackageName(), store.getData().getQueryParameter("id"));
    }

    @Test
    public void drawerChoiceStopsPlaybackAndExitEndsTheApp() {
        tap(activity, 0);
        // Opening another screen from the drawer stops the clip and puts the row back to the play
        // icon.
        choose(R.id.nav_settings);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon(activity, 0));

        tap(activity, 0);
        choose(R.id.nav_exit);
        assertTrue(activity.isFinishing());
        assertFalse(MainActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void backClosesTheOpenDrawerThenEndsTheApp() {
        tap(activity, 0);
        drawer.openDrawer(GravityCompat.START);
        settle();

        // The first back press only closes the drawer and the activity stays open; the second
        // press finishes it and stops the clip.
        activity.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(MainActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void optionsMenuExitEndsTheApp() {
        tap(activity, 0);
        // The options menu is read from the toolbar, which holds the activity's menu items.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(activity.getString(R.string.exit), menu.findItem(R.id.action_exit_app).getTitle().toString());

        menu.performIdentifierAction(R.id.action_exit_app, 0);
        assertTrue(activity.isFinishing());
        assertFalse(MainActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void suggestionIsMailedAndAnEmptyOneIsNot() {
        // The suggestion screen is built from the intent the drawer item started, so it opens
        // whatever class that item names.
        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class, new Intent().setClassName(activity, opened(R.id.nav_suggestion))).setup().get();
        View send = suggestion.findViewById(R.id.createButton);

        // With the field still empty, no mail intent starts and the empty-suggestion toast shows.
        send.performClick();
        assertNull(shadowOf(suggestion).getNextStartedActivity());
        assertEquals(suggestion.getString(R.string.empty_suggestion), ShadowToast.getTextOfLatestToast());

        ((EditText) suggestion.findViewById(R.id.suggestionEditText)).setText("More cats");
        send.performClick();
        Intent mail = shadowOf(suggestion).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("More cats", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsItsText() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent().setClassName(activity, opened(R.id.nav_about))).setup().get();

        // The first child of the content frame is taken to be the about layout's text view.
        TextView text = (TextView) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.about_text), text.getText().toString());
        assertTrue(text.isShown());
    }

    @Test
    public void theAppRunsThroughTheAdViewsLifecycle() {
        // Runs the activity through pause, stop and destroy, which drive its banner view's
        // lifecycle calls. The test passes if none of them throws.
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }
}
