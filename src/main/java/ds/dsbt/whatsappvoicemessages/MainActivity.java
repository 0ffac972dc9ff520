/*
 * Builds the voice list screen and keeps the voice data in public static lists. onCreate clears
 * those lists and reads the language flags from the "Preferences" store. It appends the matching
 * resource arrays to voices, voiceNames and hiddenWords in Turkish, English, General order, copies
 * the result into the original lists and hands voices to the adapter. List, search, dialog and
 * drawer events go to separate listener classes that receive this activity. decodeAndPlay turns an
 * encoded audio stream into a cached private mp3 and swaps the static mediaPlayer for one that
 * plays it. playStates keeps one int per voice row, indexed by selectedPosition.
 */
package ds.dsbt.whatsappvoicemessages;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    // Voice lists
    static public ArrayList originalVoices = new ArrayList();
    /**
     * These and originalVoices are filled at the end of onCreate with the full combined lists.
     * voices, voiceNames and hiddenWords are parallel lists, so one index describes one voice
     * across all three.
     */
    static public ArrayList<String> originalVoiceNames = new ArrayList<>();
    static public ArrayList<String> originalHiddenWords = new ArrayList<>();
    static public ArrayList<String> voices = new ArrayList<>();
    static public ArrayList<String> voiceNames = new ArrayList<>();
    static public ArrayList hiddenWords = new ArrayList();
    /**
     * The Turkish, English and General voice and name lists stay null until their language flag is
     * true in onCreate, and are rebuilt from resources on each creation.
     */
    static public ArrayList turkishVoices;
    static public ArrayList turkishVoiceNames;
    /**
     * Starts empty and is replaced by a new list from resources whenever the Turkish flag is set;
     * the English and General hidden-word lists follow the same rule.
     */
    static public ArrayList turkishHiddenWords = new ArrayList();
    static public ArrayList englishVoices;
    static public ArrayList englishVoiceNames;
    static public ArrayList englishHiddenWords = new ArrayList();
    static public ArrayList generalVoices;
    static public ArrayList generalVoiceNames;
    static public ArrayList generalHiddenWords = new ArrayList();
    static public ArrayList searchVoices = new ArrayList();
    static public ArrayList searchVoiceNames = new ArrayList();
    static public ArrayList searchHiddenWords = new ArrayList();

    // For mediaPlayer to be accessible from everywhere
    public static MediaPlayer mediaPlayer;
    // Playstates
    public static int[] playStates;

    // List view items
    ListView listView;
    // Empty list alert
    TextView emptyAlertView;
    // Search
    EditText searchInput;
    // Banner
    private AdView adView;
    // Adapter
    VoiceListAdapter adapter;
    // Index variable
    int selectedPosition = -1;
    // /Android/data/ds.dsbt.whatsappvoicemessages
    File dataDirectory;

    // Click listener
    View.OnClickListener clickListener = new ShareClickListener(this);


    // Decode and play audio
    public void decodeAndPlay(Uri uri, String audioName) {

        // Reads the whole stream at uri into memory and shifts each byte down by one. It writes
        // the result to audioName.mp3 in the app's private files only if that file is not there
        // yet, then plays it. decodedUri is assigned only on the success path, because both
        // failure branches return first.
        Uri decodedUri = null;

        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);

            assert inputStream != null;
            // The buffer is sized from available() and filled by a single read call, so the whole
            // audio is held in memory at once.
            byte[] bArray = new byte[inputStream.available()];
            inputStream.read(bArray);
            inputStream.close();

            // Shift every byte down by one, wrapping -128 to 127
            for (int i = 0; i < bArray.length; i++) {
                // Example: a byte of 65 becomes 64, and a byte of -128 becomes 127.
                if (bArray[i] == Byte.MIN_VALUE) {
                    bArray[i] = Byte.MAX_VALUE;
                } else {
                    bArray[i] -= 1;
                }
            }

            // openFileOutput below writes into getFilesDir, the same folder this path points at,
            // so a name written once is reused on later calls. The byte loop above still runs on
            // every call; only the write is skipped.
            File outFile = new File(getFilesDir() + "/" + audioName + ".mp3");

            if (!outFile.exists()) {

                // The dialog is dismissed in the finally block, so it closes even when the write
                // throws.
                ProgressDialog dialog = ProgressDialog.show(this, "Başlık", "İçerik");
                FileOutputStream fileOutputStream = openFileOutput(audioName + ".mp3", Context.MODE_PRIVATE);
                try {
                    fileOutputStream.write(bArray);
                } finally {
                    fileOutputStream.close();
                    dialog.dismiss();
                }
            }

            decodedUri = Uri.fromFile(outFile);


        } catch (FileNotFoundException e) {
            // On either failure the stack trace is printed and the method returns before the
            // current player is released, so whatever was playing keeps playing.
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Release the current player
        mediaPlayer.release();
        // Play the clicked audio
        mediaPlayer = MediaPlayer.create(this, decodedUri);
        // The previous static player is released before MediaPlayer.create builds one for the
        // cached file, so only one player holds audio resources; the completion listener is given
        // this activity.
        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
        mediaPlayer.start();
    }


    // Navigation drawer item selection
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Check playState first
        if (mediaPlayer.isPlaying()) {
            // A playing player means a row is active, so its playStates entry at selectedPosition
            // is reset to 0 and the rows are redrawn. This needs selectedPosition to be a valid
            // row index whenever audio is playing.
            mediaPlayer.stop();
            playStates[selectedPosition] = 0;
            adapter.notifyDataSetChanged();
        }

        int id = item.getItemId();

        // Let's check all items one by one
        if (id == R.id.nav_voices) {

            // This item only closes the drawer; the shared close at the end of the method runs as
            // well.
            final DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_settings) {

            // This activity stays open underneath; SettingsActivity starts a new MainActivity when
            // it saves.
            startActivity(new Intent(this, SettingsActivity.class));

        } else if (id == R.id.nav_suggestion) {

            startActivity(new Intent(this, SuggestionActivity.class));

        } else if (id == R.id.nav_rate_us) {

            // Rate us
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the app's store page in whichever app handles the view intent.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=ds.dsbt.whatsappvoicemessages"));
            startActivity(intent);

        } else if (id == R.id.nav_about) {

            startActivity(new Intent(this, AboutActivity.class));

        } else if (id == R.id.nav_exit) {

            // finishAffinity finishes this task's activities, but the static player is separate
            // from them, so it is stopped explicitly.
            finishAffinity();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }

        // Runs for every item, including those that just started another activity, so the drawer
        // is closed when the user returns.
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Returning true marks the item as handled and shows it as selected.
        return true;
    }


    // Back button press handling
    @Override
    public void onBackPressed() {

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // With the drawer open, back only closes it; with it closed, back exits the same way as
        // the exit items.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // If navigation drawer is unvisible
            finishAffinity();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redraws the rows for the new configuration.
        adapter.notifyDataSetChanged();
    }


    // Called when the activity is first created. And also every time the activity is created by system
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Emptyness of voices and hiddenWords
        voices.clear();
        // The lists are static and outlive any one activity. Without these clears, every new
        // MainActivity, such as the one SettingsActivity starts after saving, would append a
        // second copy of each voice.
        voiceNames.clear();
        hiddenWords.clear();
        originalVoices.clear();
        originalVoiceNames.clear();
        originalHiddenWords.clear();

        // Load some preferences
        final SharedPreferences mPrefs = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // Reference to /Android/data/ds.dsbt.whatsappvoicemessages
        dataDirectory = new File(Environment.getExternalStorageDirectory() + "/Android/data/ds.dsbt.whatsappvoicemessages");

        if (null != mPrefs) {

            // firstStart defaults to false, so this block runs once per install; the flag is saved
            // before the dialog is shown.
            if (!mPrefs.getBoolean("firstStart", false)) {

                // Put first start to true
                SharedPreferences.Editor ed = mPrefs.edit();
                ed.putBoolean("firstStart", true);
                ed.apply();

                // Create the directory /Android/data/ds.dsbt.whatsappvoicemessages
                if (!dataDirectory.exists()) {
                    // Tried again in onRequestPermissionsResult once storage permission is
                    // granted.
                    dataDirectory.mkdirs();
                }

                // The welcome dialog can't be cancelled, so it closes only through its OK button,
                // which opens SettingsActivity.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder
                        .setTitle(getString(R.string.welcome))
                        .setMessage(getString(R.string.firstStartMessage))
                        .setCancelable(false);

                alertDialogBuilder.setPositiveButton(getString(R.string.okay), new OpenSettingsListener(MainActivity.this));
                alertDialogBuilder.create().show();
            }

            // The order of these three blocks sets the row order. Example: with 3 Turkish and 2
            // English entries, the English voices take indexes 3 and 4. Each group's voices, names
            // and hidden-words arrays must be the same length, or the combined lists stop lining
            // up by index.
            if (mPrefs.getBoolean("Turkish", false)) {
                turkishVoices = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.turkish_voices)));
                turkishVoiceNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.turkish_voices_name)));
                turkishHiddenWords = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.turkish_voices_hidden_words)));
                voices.addAll(turkishVoices);
                voiceNames.addAll(turkishVoiceNames);
                hiddenWords.addAll(turkishHiddenWords);
            }
            if (mPrefs.getBoolean("English", false)) {
                englishVoices = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.english_voices)));
                englishVoiceNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.english_voices_name)));
                englishHiddenWords = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.english_voices_hidden_words)));
                voices.addAll(englishVoices);
                voiceNames.addAll(englishVoiceNames);
                hiddenWords.addAll(englishHiddenWords);
            }
            if (mPrefs.getBoolean("General", false)) {
                generalVoices = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.general_voices)));
                generalVoiceNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.general_voices_name)));
                generalHiddenWords = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.general_voices_hidden_words)));
                voices.addAll(generalVoices);
                voiceNames.addAll(generalVoiceNames);
                hiddenWords.addAll(generalHiddenWords);
            }
        }

        // We'll be calling this textview to crate an alert if there is no voice messages to be displayed in the list view
        emptyAlertView = findViewById(R.id.emptyAlert);
        // Initialize the search input
        searchInput = findViewById(R.id.inputSearch);

        // Create playstates array
        if (voices.size() != 0) {

            // One zero entry per combined voice. When voices is empty, playStates is not
            // reassigned and keeps its previous value.
            playStates = new int[voices.size()];

            // Request code 1 is the only one onRequestPermissionsResult handles.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }

        } else {

            // If voices is empty and there is no available voice messages
            emptyAlertView.setText(R.string.no_content);
            // With nothing to list, the search field is hidden and the no-content text is shown.
            searchInput.setVisibility(View.INVISIBLE);
            emptyAlertView.setVisibility(View.VISIBLE);
        }

        // Pure, reference copy
        originalVoices.addAll(voices);
        // addAll copies element references into separate lists, so later changes to voices and its
        // siblings leave the original lists unchanged.
        originalVoiceNames.addAll(voiceNames);
        originalHiddenWords.addAll(hiddenWords);

        // Use the toolbar as the action bar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create a new media player
        if (mediaPlayer != null) mediaPlayer.release();
        // A player left by an earlier instance is released first. The new idle player lets the
        // isPlaying checks in the menu and back handlers run before any audio has been played.
        mediaPlayer = new MediaPlayer();

        // Create our listView and set it's adapter, and on click listener
        listView = findViewById(R.id.listView);
        // The adapter is given voices itself, not a copy, so changes to that list appear after
        // notifyDataSetChanged.
        adapter = new VoiceListAdapter(this, this, R.layout.list_item, voices);
        listView.setAdapter(adapter);
        // Item click
        listView.setOnItemClickListener(new ItemClickListener(this));

        // Search function goes below
        searchInput.addTextChangedListener(new SearchTextWatcher(this));

        // Drawer layout things are below
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer's open state; syncState sets its
        // starting state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Initialize mobile ads
        MobileAds.initialize(getApplicationContext(), getString(R.string.list_footer_banner_id));
        // Load adview
        adView = findViewById(R.id.ad_view);
        // The banner is requested only after MobileAds is initialised with the banner id resource.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }


    /**
     * The banner is destroyed before super.onDestroy.
     */
    @Override
    public void onDestroy() {

        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    /**
     * The exit action behaves like the drawer's exit item; every other item falls through to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection for main activity's action bar
        int id = item.getItemId();

        // If exit button is pressed exit the program
        if (id == R.id.action_exit_app) {

            finishAffinity();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * The banner is paused before super.onPause, and onResume below resumes it after
     * super.onResume.
     */
    @Override
    public void onPause() {

        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }


    // Create the data directory once the storage permission is granted
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {

            // grantResults[0] belongs to WRITE_EXTERNAL_STORAGE, the first permission onCreate
            // asks for, so only that grant creates the directory.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission granted. Create the directory /Android/data/ds.dsbt.whatsappvoicemessages
                    if (!dataDirectory.exists()) {
                        dataDirectory.mkdirs();
                    }
                }
            }
        }
    }


    @Override
    public void onResume() {

        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
