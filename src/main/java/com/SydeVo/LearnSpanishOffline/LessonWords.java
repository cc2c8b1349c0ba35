/*
 * Builds a lesson screen: it reads word pairs from the JSON asset data.txt, keeps those of the
 * lesson chosen by the launching intent's "lessonId" extra, and lists their English text under a
 * banner ad. Tapping a row opens a player dialog that plays the word's English clip and then its
 * Spanish clip from raw resources, with next and previous buttons that step through the lesson.
 * The activity's enPlayer and spPlayer fields and the adapter's currentPosition and englishDue are
 * shared by the row click, the toggle listener, the next and previous handlers and the dismiss
 * listener. Each of these swaps or releases the same two players.
 */
package com.SydeVo.LearnSpanishOffline;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonWords extends AppCompatActivity {
/**
 * Created and loaded in onCreate and destroyed in onDestroy.
 */
private AdView adView;
/**
 * Titles indexed by the zero-based lessonId extra; a missing extra gives 0 and so "Family", and an
 * index of 10 or more throws ArrayIndexOutOfBoundsException here.
 */
String[] lessonsNames={"Family",
"Know Others",
"School",
"Languages And Countries",
"Reading And Writing",
"Numbers",
"Date And Time",
"Activities",
"Colors",
"Fruits And Food"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lesson_words);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow this shows is handled in onOptionsItemSelected under android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden so that the layout's own toolbar_title view shows the
        // lesson name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		// For example, lessonId 3 shows "Languages And Countries".
		mTitle.setText(lessonsNames[getIntent().getIntExtra("lessonId", 0)]);
        // The placement id comes from the fb_banner string resource, and the banner is 50dp tall.
        adView = new AdView(this, getResources().getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);
        // Request an ad
        adView.loadAd();

		// Get a handle to the ListView
		ListView listView = (ListView) findViewById(R.id.listView);
		// This empty player is released and replaced by MediaPlayer.create on the first row tap
		// before anything is played.
		enPlayer=new MediaPlayer();


    // Reading and parsing happen in one try block, so any IO or JSON error skips setAdapter and
    // leaves the list empty apart from the toast.
    try
        {
                 ArrayList<phase> list = new ArrayList<phase>();
            InputStream is = getAssets().open("data.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);

            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine strips line ends, so each line is appended with a newline; JSON parsing
            // ignores that whitespace either way.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            reader.close();

            // The whole file must be one JSON array of objects, and each matching object needs
            // lesson_id, sp, en and id, or getInt/getString throws JSONException and aborts the
            // whole load.
            JSONArray jsonArray=new JSONArray(sb.toString());
        // keep only the words of the selected lesson (lesson ids start at 1)
        for (int i = 0; i < jsonArray.length(); i++)
        {
        JSONObject jsonObject=jsonArray.getJSONObject(i);
            // Lesson ids in the file are one-based, so lessonId 2 ("School") keeps objects whose
            // lesson_id is 3.
            if(jsonObject.getInt("lesson_id")==getIntent().getIntExtra("lessonId", 0)+1){
            phase newphase=new phase();
            newphase.sp=jsonObject.getString("sp");
            newphase.en=jsonObject.getString("en");
            // The id selects this word's audio resources in the player dialog.
            newphase.id=jsonObject.getInt("id");
            list.add(newphase);
            }
        }



                 // Rows appear in the order the matching objects occur in the file.
                 listView.setAdapter(new listAdapter(this, list));

    } catch (IOException e)
            {
                   // The toast shows the exception's toString text.
                   Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            }
            catch (JSONException e)
            {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            }
    }
    //MediaPlayer
MediaPlayer enPlayer;

/**
 * Null until the first row tap creates it, which is why onDestroy and the row click null-check it.
 */
MediaPlayer spPlayer;

/**
 * One word pair: Spanish text, English text, and the numeric id that names its audio clips.
 */
class phase
    {
    public String sp;
    public String en;
    public int id;
    }
    @Override
	protected void onDestroy() {
	super.onDestroy();
	// The ad and both current players are freed with the activity; enPlayer is never null here
	// because onCreate assigns it.
	adView.destroy();
	enPlayer.release();
	if (spPlayer != null) spPlayer.release();


	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added, so only the toolbar's up arrow reaches onOptionsItemSelected.
		return super.onCreateOptionsMenu(menu);
	}

@Override
public boolean onOptionsItemSelected(MenuItem item)
		{
		// Only the home id is handled; every other item falls through to the superclass.
		switch (item.getItemId()) 
		{
		case android.R.id.home: 
		// The up arrow behaves like the back key and closes this screen.
		onBackPressed();
		break;
		}
		return super.onOptionsItemSelected(item);
		}
    /**
     * One row per phase showing its English text; a row tap opens the player dialog whose handlers
     * share this adapter's currentPosition and englishDue.
     */
    class listAdapter extends BaseAdapter {
        Context ctx;
        int currentPosition;
        // true while the English clip is the next one to play, false once the Spanish clip is due
        boolean englishDue = true;
        ArrayList<phase> list = new ArrayList<phase>();

        /**
         * The field's initial empty list is replaced by the caller's list, so the adapter and
         * onCreate share one list.
         */
        public listAdapter(Context c, ArrayList a) {
            this.ctx = c;
            list = a;
        }

        /**
         * An empty lesson gives zero rows.
         */
        public int getCount() {
            return list.size();
        }

        /**
         * Rows read their phase straight from list by position, so this lookup is not used by the
         * code here.
         */
        public Object getItem(int i) {
            return null;
        }

        /**
         * The row position doubles as its id.
         */
        public long getItemId(int i) {
            return i;
        }

        public View getView(final int position, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.single_word, viewGroup, false);

            TextView textView = (TextView) rowView.findViewById(R.id.textView3);
            textView.setText(list.get(position).en);
            // The listener captures position, so each row opens the dialog at its own word.
            rowView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view)
            {
                // currentPosition is shared by the whole adapter, so next and previous in the
                // dialog move from the tapped row; the tapped word's play starts from its English clip.
                currentPosition = position;
                englishDue = true;

                // The dialog is built on the activity so it can use the activity's theme and
                // window.
                final AlertDialog.Builder popupBuilder = new AlertDialog.Builder(LessonWords.this);

                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View playerView = inflater.inflate(R.layout.player, null, false);

                final Button next = (Button) playerView.findViewById(R.id.button2);
                final Button previous = (Button) playerView.findViewById(R.id.button);
                final TextView enHeader = (TextView) playerView.findViewById(R.id.textView4);
                final TextView spHeader = (TextView) playerView.findViewById(R.id.textView5);
                final ToggleButton play = (ToggleButton) playerView.findViewById(R.id.toggleButton);

                enHeader.setText(list.get(currentPosition).en);
                spHeader.setText(list.get(currentPosition).sp);
                // raw audio files are named "a<id>" (Spanish) and "e<id>" (English)
                Uri uriSP = Uri.parse("android.resource://" + getPackageName() + "/raw/a" + list.get(currentPosition).id);
                Uri uriEN = Uri.parse("android.resource://" + getPackageName() + "/raw/e" + list.get(currentPosition).id);

                // The players being replaced are released first (spPlayer is null before
                // the first tap).
                enPlayer.release();
                if (spPlayer != null) spPlayer.release();
                // MediaPlayer.create prepares the player, so start can be called on it without a
                // separate prepare.
                enPlayer = MediaPlayer.create(ctx, uriEN);
                spPlayer = MediaPlayer.create(ctx, uriSP);

                // The toggle listener is attached only after this, so unchecking here triggers
                // nothing and playback waits until the user presses play.
                play.setChecked(false);

                play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isCheck)
                    {
                        if (isCheck)
                        {
                            play.setBackgroundResource(R.drawable.pause);
                            // englishDue picks which clip resumes: the English one before it has
                            // finished, the Spanish one after.
                            if ((!enPlayer.isPlaying()) && (englishDue))
                            {
                                enPlayer.start();
                            }
                            else if ((!spPlayer.isPlaying()) && (!englishDue))
                            {
                                spPlayer.start();
                            }
                        }
                        else
                        {
                            play.setBackgroundResource(R.drawable.playbutton);
                            // Only one clip plays at a time, so at most one branch pauses.
                            if (enPlayer.isPlaying())
                            {
                                enPlayer.pause();
                            }
                            else if (spPlayer.isPlaying())
                            {
                                spPlayer.pause();
                            }
                        }
                        // English completion starts the Spanish clip; Spanish completion unchecks
                        // the toggle, which runs this listener again to restore the play image,
                        // then resets englishDue.
                        enPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                            public void onCompletion(MediaPlayer mp)
                            {
                                spPlayer.start();
                                englishDue = false;
                            }
                        });
                        spPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                            public void onCompletion(MediaPlayer mp)
                            {
                                play.setChecked(false);
                                englishDue = true;
                            }
                        });
                    }
                });
                next.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        // The last word is the limit: with 5 words, pressing next at position 4
                        // does nothing.
                        if (currentPosition < list.size() - 1)
                        {
                            currentPosition += 1;
                            enHeader.setText(list.get(currentPosition).en);
                            spHeader.setText(list.get(currentPosition).sp);
                            enPlayer.release();
                            spPlayer.release();
                            Uri uriSP = Uri.parse("android.resource://" + getPackageName() + "/raw/a" + list.get(currentPosition).id);
                            Uri uriEN = Uri.parse("android.resource://" + getPackageName() + "/raw/e" + list.get(currentPosition).id);
                            enPlayer = MediaPlayer.create(ctx, uriEN);
                            spPlayer = MediaPlayer.create(ctx, uriSP);
                            // englishDue is reset, since the new word starts from its English clip; unchecking first
                            // makes the toggle's listener set its completion listeners on the new players.
                            englishDue = true;
                            play.setChecked(false);
                            // Unlike a row tap, moving to another word starts its English clip at
                            // once.
                            enPlayer.start();
                            enPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                            {
                                public void onCompletion(MediaPlayer mp)
                                {
                                    spPlayer.start();
                                    englishDue = false;
                                }
                            });
                            // Shows the pause image; when this changes the toggle, its listener
                            // does not start enPlayer a second time because it is already
                            // playing.
                            play.setChecked(true);
                        }
                    }
                });
                previous.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        // The first word is the limit: pressing previous at position 0 does
                        // nothing.
                        if (currentPosition > 0)
                        {
                            currentPosition -= 1;
                            enHeader.setText(list.get(currentPosition).en);
                            spHeader.setText(list.get(currentPosition).sp);
                            enPlayer.release();
                            spPlayer.release();
                            Uri uriSP = Uri.parse("android.resource://" + getPackageName() + "/raw/a" + list.get(currentPosition).id);
                            Uri uriEN = Uri.parse("android.resource://" + getPackageName() + "/raw/e" + list.get(currentPosition).id);
                            enPlayer = MediaPlayer.create(ctx, uriEN);
                            spPlayer = MediaPlayer.create(ctx, uriSP);
                            // englishDue is reset, since the new word starts from its English clip; unchecking first
                            // makes the toggle's listener set its completion listeners on the new players.
                            englishDue = true;
                            play.setChecked(false);
                            // Starts the English clip at once, and the listener below chains the
                            // Spanish clip after it, as in the next handler.
                            enPlayer.start();
                            enPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                            {
                                public void onCompletion(MediaPlayer mp)
                                {
                                    spPlayer.start();
                                    englishDue = false;
                                }
                            });
                            play.setChecked(true);
                        }
                    }
                });
                popupBuilder.setView(playerView);
                // Closing the dialog stops and frees its word's clips.
                popupBuilder.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    public void onDismiss(DialogInterface dialog)
                    {
                        // The fields keep pointing at these released players until the next row
                        // tap replaces them.
                        enPlayer.release();
                        spPlayer.release();
                    }
                });
                // show builds the dialog from the builder and displays it; each row tap builds a
                // new dialog with fresh players.
                popupBuilder.show();
            }

            });
            return rowView;
        }
    }

    }
