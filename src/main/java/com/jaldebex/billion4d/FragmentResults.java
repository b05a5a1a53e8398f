/*
 * Shows one game's draw results for one date, caches them in a local SQLite table and keeps them
 * current by polling a results URL. onCreateView opens the database and loads favorite numbers.
 * onViewCreated binds the views and shows the newest cached result. onResume starts a 30-second
 * loop of ResultHttpRequest calls, and each accepted response flows through completeHTTP into
 * buildStruct, then updateUI, then updateDB. The Previous and Next buttons change currentDate and
 * report the new date to the host activity through SendMessage, and dateReceive applies dates that
 * other game fragments send. setGame must be called before the view is created, because game is
 * dereferenced from onViewCreated onward.
 */
package com.jaldebex.billion4d;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class FragmentResults extends Fragment{

    private static final String TAG = "FragmentResults";
    /**
     * Set through setGame before the view exists; its gameid keys every query, URL and logo file
     * name, and texten fills the title.
     */
    public Game game;
    SendMessage SM;
    private TextView gameName, first4d, second4d, third4d, special4d, consolation4d;
    private TextView firstPrize, secondPrize, thirdPrize, textViewx;
    /**
     * s1..s13 receive entries with option codes a0..a12, and c1..c10 receive b0..b9, as dispatched
     * in updateUI.
     */
    private TextView s1,s2,s3,s4,s5,s6,s7,s8,s9,s10,s11,s12,s13;
    private TextView c1,c2,c3,c4,c5,c6,c7,c8,c9,c10;
    private TextView title5D, first5d, second5d, third5d, firstPrize5d, secondPrize5d, thirdPrize5d;
    private TextView title6D, first6d, firstPrize6d;
    private TextView tvCurrentDate;
    private Button btnPrevious, btnNext;

    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * Holds the cached response read at view creation, or "" when the table has no row for this
     * game.
     */
    private String tempresult = "";
    private boolean offLine = false;
    /**
     * Until the first response is parsed this holds the defaults: empty dates and 23 prizes.
     */
    private Result resultStruct = new Result();
    /**
     * Distinct numbers from favoritenumber_breakdown, matched against drawn numbers to choose
     * highlight backgrounds.
     */
    private ArrayList<String> favoriteNumber = new ArrayList<String>();

    private ImageView imageView;

    /**
     * Set after the first accepted response, so each fragment instance requests the logo only
     * once.
     */
    private boolean imageLoaded = false;

    /**
     * Highlight backgrounds: the yellow one marks an exact favorite match, and the pink one marks
     * a top-three number whose digits after the first match a favorite.
     */
    private static final ColorDrawable bgNormal = new ColorDrawable(Color.TRANSPARENT);
    private static final ColorDrawable bgStrike456D = new ColorDrawable(Color.rgb(255, 255, 0));
    private static final ColorDrawable bgStrike3D = new ColorDrawable(Color.rgb(255, 154, 154));

    private static final float labelSize = 20;
    private static final float textSize = 22;
    private static final int labelColor = Color.rgb(102, 102, 102);


    private static final int upColor = Color.RED;
    private static final int resultColor = Color.BLACK;
    private static final float gameNameTextSize = 30;

    /**
     * Logo files are named prefix + gameid + ".png"; for game 3 that is "logo3.png", shared by the
     * load and save code.
     */
    private static final String filenamePrefix = "logo";

    /**
     * Starts as today's date from HelperFunction and is replaced by dateChanged and by each
     * network response, so the poll always asks for the date last shown or chosen.
     */
    private String currentDate = HelperFunction.currentDate();


    public void setGame(Game g)
    {
        this.game = g;
    }

    /**
     * The host activity implements this to pass a date change from one game fragment to the
     * others; the sender's gameid lets each receiver skip its own message.
     */
    interface SendMessage{
        void sendData(int gameid, String date);
    }


    /**
     * The database is opened here, before setupFavoriteNumber, because that method queries it;
     * loadFromDatabase and updateDB use the same handle later.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate currentDate : " + currentDate);

        dbHelper = new DatabaseHelper(getActivity());
        db = dbHelper.getWritableDatabase();

        //for load up the favorite number
        setupFavoriteNumber();

        return inflater.inflate(R.layout.fragment_results, container, false);
    }

    /**
     * Runs after onCreateView has returned the inflated layout, so getView() is non-null for all
     * the lookups below.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        try {
            // The cast throws when the host does not implement SendMessage, and the empty catch
            // then leaves the field null.
            SM = (SendMessage) getActivity();
        }catch (Exception e)
        {}

        imageView = getView().findViewById(R.id.imageView);
        gameName = getView().findViewById(R.id.gameName);
        first4d = getView().findViewById(R.id.first4d);
        second4d = getView().findViewById(R.id.second4d);
        third4d = getView().findViewById(R.id.third4d);
        special4d = getView().findViewById(R.id.special4d);
        consolation4d = getView().findViewById(R.id.consolation4d);
        firstPrize = getView().findViewById(R.id.firstPrize);
        secondPrize = getView().findViewById(R.id.secondPrize);
        thirdPrize = getView().findViewById(R.id.thirdPrize);
        s1 = getView().findViewById(R.id.textViewS1);
        s2 = getView().findViewById(R.id.textViewS2);
        s3 = getView().findViewById(R.id.textViewS3);
        s4 = getView().findViewById(R.id.textViewS4);
        s5 = getView().findViewById(R.id.textViewS5);
        s6 = getView().findViewById(R.id.textViewS6);
        s7 = getView().findViewById(R.id.textViewS7);
        s8 = getView().findViewById(R.id.textViewS8);
        s9 = getView().findViewById(R.id.textViewS9);
        s10 = getView().findViewById(R.id.textViewS10);
        s11 = getView().findViewById(R.id.textViewS11);
        s12 = getView().findViewById(R.id.textViewS12);
        s13 = getView().findViewById(R.id.textViewS13);
        c1 = getView().findViewById(R.id.textViewC1);
        c2 = getView().findViewById(R.id.textViewC2);
        c3 = getView().findViewById(R.id.textViewC3);
        c4 = getView().findViewById(R.id.textViewC4);
        c5 = getView().findViewById(R.id.textViewC5);
        c6 = getView().findViewById(R.id.textViewC6);
        c7 = getView().findViewById(R.id.textViewC7);
        c8 = getView().findViewById(R.id.textViewC8);
        c9 = getView().findViewById(R.id.textViewC9);
        c10 = getView().findViewById(R.id.textViewC10);

        title5D = getView().findViewById(R.id.textView5DTitle);
        title6D = getView().findViewById(R.id.textView6DTitle);
        first5d = getView().findViewById(R.id.textView5DFirst);
        second5d = getView().findViewById(R.id.textView5DSecond);
        third5d = getView().findViewById(R.id.textView5DThird);
        first6d = getView().findViewById(R.id.textView6DFirst);
        firstPrize5d = getView().findViewById(R.id.firstPrize5d);
        secondPrize5d = getView().findViewById(R.id.secondPrize5d);
        thirdPrize5d = getView().findViewById(R.id.thirdPrize5d);
        firstPrize6d = getView().findViewById(R.id.firstPrize6d);

        tvCurrentDate = getView().findViewById(R.id.currentDate);

        btnPrevious = getView().findViewById(R.id.btnPrevious);
        btnNext = getView().findViewById(R.id.btnNext);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPrevious();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doNext();
            }
        });

        // Needs game to be set already; a fragment shown without setGame fails here.
        gameName.setText(game.texten);
        gameName.setTextSize(gameNameTextSize);
        gameName.setTypeface(gameName.getTypeface(), Typeface.BOLD);

        // Only the static captions get the grey label style; the result cells are styled in
        // setLabelText.
        setLabel(first4d);
        setLabel(second4d);
        setLabel(third4d);
        setLabel(special4d);
        setLabel(consolation4d);

        setLabel(title5D);
        setLabel(first5d);
        setLabel(second5d);
        setLabel(third5d);

        setLabel(title6D);
        setLabel(first6d);

        // Shows the newest stored result on or before today right away. Passing false keeps
        // currentDate as today, so the first poll still asks the server for today.
        tempresult = loadFromDatabase(currentDate);
        if (HelperFunction.checkResponse(tempresult))
        {
            completeHTTP(tempresult, false);
        }

        // Shows the logo saved by an earlier HttpImage run, if there is one, before any network
        // reply arrives.
        loadImageFromStorage();
    }

    /**
     * A delay of 0 fires a request as soon as the fragment resumes; the runnable then reschedules
     * itself.
     */
    @Override
    public void onResume() {
        super.onResume();
        timerHandler.postDelayed(timerRunnable, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the polling loop while paused. A request already started still completes and
        // updates the views.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created with the fragment and bound to the looper of the thread that constructs it, so the
     * runnable runs on that thread.
     */
    Handler timerHandler = new Handler();
    Runnable timerRunnable = new Runnable() {

        // Each run requests results for the current currentDate and game, for example
        // "?date=<currentDate>&game=2" for game 2, then schedules the next run 30000 ms later.
        @Override
        public void run() {
            // check update status
                    String myUrl = G.resultUrl + "?date="+currentDate+"&game="+game.gameid;
                    Log.d(TAG, myUrl);
                    new ResultHttpRequest().execute(myUrl);

            timerHandler.postDelayed(this, 30000);
        }
    };

    /**
     * currentDate is set before the request so later timer ticks ask for the same date. The
     * response then overwrites it with the date the server reports, because onPostExecute passes
     * true.
     */
    public void dateChanged(String newDate)
    {
        currentDate = newDate;
        String myUrl = G.resultUrl + "?date="+newDate+"&game="+game.gameid;
        Log.d(TAG, myUrl);
        new ResultHttpRequest().execute(myUrl);
    }

    /**
     * Messages from this same game are ignored, because the sending fragment already fetched the
     * date itself in doPrevious or doNext.
     */
    protected void dateReceive(int gameid, String date)
    {
        Log.d(TAG, "Game " + game.gameid + " date received " + date);
        if(gameid != this.game.gameid)
        {
            // pull the content by date
            dateChanged(date);
        }
    }

    /**
     * Uses the previous date from the last parsed response, which is empty before any response
     * arrives, then relays that date to the host so the other game fragments follow.
     */
    public void doPrevious()
    {
        dateChanged(resultStruct.previousDate);
        // send update to other fragment
        SM.sendData(game.gameid, resultStruct.previousDate);
    }

    /**
     * The same as doPrevious, but with the next date from the last response.
     */
    public void doNext()
    {
        dateChanged(resultStruct.nextDate);
        // send update to other fragment
        SM.sendData(game.gameid, resultStruct.nextDate);
    }

    /**
     * Appends to the list rather than rebuilding it, and the contains check keeps each number once
     * even when the view is created again. A null cursor adds nothing.
     */
    public void setupFavoriteNumber()
    {
        String s = "select number from favoritenumber_breakdown";
        Cursor c;
        c = HelperFunction.mqd(db, s);
        // Reads from the cursor's current position until it passes the last row, with no explicit
        // moveToFirst.
        while(c != null && !c.isAfterLast()) {
            String number = c.getString(0);
            if ( !favoriteNumber.contains(number)) {
                favoriteNumber.add(c.getString(0));
            }
            c.moveToNext();
        }
        if (c != null) c.close();
    }

    /**
     * Inserts or replaces the cached response for this game, keyed by the date parsed from the
     * response (resultStruct.currentDate) and not by the requested date. It therefore has to run
     * after completeHTTP has rebuilt resultStruct.
     */
    public void updateDB(String result_input)
    {
        String s;
        s = "select count(rowid) as a from results where gameid = '" + game.gameid + "' and drawdate = " + DatabaseUtils.sqlEscapeString(resultStruct.currentDate);
        Cursor c;
        c = HelperFunction.mqd(db,s);
        int recFound = 0;
        // An empty or null cursor leaves recFound at 0, which selects the insert branch.
        if(c != null && !c.isAfterLast())
        {
            recFound = c.getInt(0);
        }
        if (c != null) c.close();
        if(recFound == 0)
        {
            // String values pass through sqlEscapeString; gameid is concatenated directly inside
            // quotes.
            s = "insert into results (gameid, drawdate, result) values ('" + game.gameid + "'," + DatabaseUtils.sqlEscapeString(resultStruct.currentDate) + "," + DatabaseUtils.sqlEscapeString(result_input) + ")";
        }
        else
        {
            s = "update results set result = " + DatabaseUtils.sqlEscapeString(result_input) + " where gameid = '" + game.gameid + "' and drawdate = " + DatabaseUtils.sqlEscapeString(resultStruct.currentDate);
        }
        // The insert or update statement goes through the same query helper, and the returned
        // cursor is not read.
        c = HelperFunction.mqd(db,s);
    }

    /**
     * With an empty date it returns the newest stored result for the game. Otherwise it returns
     * the newest result dated on or before dateInput; for example, if rows exist for two earlier
     * dates but none for the requested one, the later of the two is returned. It returns "" when
     * no row matches.
     */
    public String loadFromDatabase(String dateInput)
    {
        String result_input = "";
        String s = "select result from results where gameid = '" + game.gameid + "' order by drawdate desc limit 0,1";
        if(dateInput.length() > 0)
        {
            s = "select result from results where drawdate <= " + DatabaseUtils.sqlEscapeString(dateInput) + " and gameid = '" + game.gameid + "' order by drawdate desc limit 0,1";
        }
        Cursor c;
        c = HelperFunction.mqd(db,s);
        if(c != null && !c.isAfterLast())
        {
            result_input = c.getString(0);
        }
        if (c != null) c.close();
        return result_input;
    }

    /**
     * Rebuilds the display from a raw response string. updateCurrentDate is true for network
     * replies and false for the cached copy.
     */
    public void completeHTTP(String content, boolean updateCurrentDate)
    {
        offLine = false;

        buildStruct(content, updateCurrentDate);

        // The logo URL comes from the parsed response, so the download has to follow buildStruct.
        if(!imageLoaded) {
            new HttpImage().execute(resultStruct.imageUrl);

            imageLoaded = true;
        }
    }

    /**
     * A missing or unreadable file throws inside the try and is swallowed, which leaves the image
     * view as the layout defines it.
     */
    private void loadImageFromStorage()
    {
        // path to /data/data/yourapp/app_data/imageDir
        File directory = new ContextWrapper(getActivity().getApplicationContext()).getDir("imageDir", Context.MODE_PRIVATE);
        File mypath=new File(directory, filenamePrefix + game.gameid + ".png");
        try {
            FileInputStream in = new FileInputStream(mypath);
            Bitmap b = BitmapFactory.decodeStream(in);
            in.close();
            imageView.setImageBitmap(b);
            Log.d(TAG, "Image loaded from local");
        }
        catch (Exception e)
        {

        }
    }

    public void setLabel(TextView tv)
    {
        tv.setTextSize(labelSize);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setTextColor(labelColor);
    }

    /**
     * The default of 23 prizes equals the 13 a-slots plus the 10 b-slots, and for that count the
     * 5D/6D block is removed from the layout. Any exception from the lookup or removal is
     * swallowed, so a repeat call after the block is gone still runs the rest of this method.
     */
    public void updateUI()
    {
        if(resultStruct.numberOfPrize == 23) {
            try {
                LinearLayout linearLayoutMain = getView().findViewById(R.id.mainlinearlayout);
                LinearLayout linearLayout5d6d = getView().findViewById(R.id.linearlayout5d6d);

                linearLayoutMain.removeView(linearLayout5d6d);
            } catch (Exception e)
            {

            }
        }
        // set the date
        tvCurrentDate.setText(HelperFunction.formatDate(resultStruct.currentDate) + "【" + HelperFunction.getWeekDay(resultStruct.currentDate) + "】");
        tvCurrentDate.setTextSize(textSize);

        // set Next function
        if(resultStruct.nextDate.length() == 0)
        {
            btnNext.setVisibility(View.INVISIBLE);
        }
        else {
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setText("➡️【" + HelperFunction.getWeekDay(resultStruct.nextDate) + "】");
        }

        // set previous function
        if(resultStruct.previousDate.length() == 0)
        {
            btnPrevious.setVisibility(View.INVISIBLE);
        }
        else {
            btnPrevious.setVisibility(View.VISIBLE);
            btnPrevious.setText("【" + HelperFunction.getWeekDay(resultStruct.previousDate) + "】⬅️");
        }

        // The three top-prize boxes are reset on every update so that highlights and numbers from
        // the previously shown date do not carry over. The border resource replaces the
        // transparent drawable as the background.
        firstPrize.setBackground(bgNormal);
        secondPrize.setBackground(bgNormal);
        thirdPrize.setBackground(bgNormal);

        firstPrize.setBackgroundResource(R.drawable.textviewborder);
        secondPrize.setBackgroundResource(R.drawable.textviewborder);
        thirdPrize.setBackgroundResource(R.drawable.textviewborder);

        firstPrize.setText("");
        secondPrize.setText("");
        thirdPrize.setText("");
        
        firstPrize.setTextSize(textSize);
        secondPrize.setTextSize(textSize);
        thirdPrize.setTextSize(textSize);

        // Each of the first numberOfPrize entries is parsed into option, prize and number.
        // buildStruct puts exactly that many entries into results.
        ArrayList<Bidno> bidnoArr = new ArrayList<Bidno>();

        for(int i=0; i<resultStruct.numberOfPrize; i++)
        {
            Bidno bidno = new Bidno(resultStruct.results.get(i));
            bidnoArr.add(bidno);
        }

        // Each option code has one target cell. Unknown codes are logged and skipped, so extra
        // entries from the server do no harm.
        for(int i=0; i < bidnoArr.size(); i++)
        {
            if(bidnoArr.get(i).poption.equals("a0")) {
                setLabelText(bidnoArr.get(i), s1);
            }else
            if(bidnoArr.get(i).poption.equals("a1")) {
                setLabelText(bidnoArr.get(i), s2);
            }else
            if(bidnoArr.get(i).poption.equals("a2")) {
                setLabelText(bidnoArr.get(i), s3);
            }else
            if(bidnoArr.get(i).poption.equals("a3")) {
                setLabelText(bidnoArr.get(i), s4);
            }else
            if(bidnoArr.get(i).poption.equals("a4")) {
                setLabelText(bidnoArr.get(i), s5);
            }else
            if(bidnoArr.get(i).poption.equals("a5")) {
                setLabelText(bidnoArr.get(i), s6);
            }else
            if(bidnoArr.get(i).poption.equals("a6")) {
                setLabelText(bidnoArr.get(i), s7);
            }else
            if(bidnoArr.get(i).poption.equals("a7")) {
                setLabelText(bidnoArr.get(i), s8);
            }else
            if(bidnoArr.get(i).poption.equals("a8")) {
                setLabelText(bidnoArr.get(i), s9);
            }else
            if(bidnoArr.get(i).poption.equals("a9")) {
                setLabelText(bidnoArr.get(i), s10);
            }else
            if(bidnoArr.get(i).poption.equals("a10")) {
                setLabelText(bidnoArr.get(i), s11);
            }else
            if(bidnoArr.get(i).poption.equals("a11")) {
                setLabelText(bidnoArr.get(i), s12);
            }else
            if(bidnoArr.get(i).poption.equals("a12")) {
                setLabelText(bidnoArr.get(i), s13);
            }else
            if(bidnoArr.get(i).poption.equals("b0")) {
                setLabelText(bidnoArr.get(i), c1);
            }else
            if(bidnoArr.get(i).poption.equals("b1")) {
                setLabelText(bidnoArr.get(i), c2);
            }else
            if(bidnoArr.get(i).poption.equals("b2")) {
                setLabelText(bidnoArr.get(i), c3);
            }else
            if(bidnoArr.get(i).poption.equals("b3")) {
                setLabelText(bidnoArr.get(i), c4);
            } else
            if(bidnoArr.get(i).poption.equals("b4")) {
                setLabelText(bidnoArr.get(i), c5);
            }else
            if(bidnoArr.get(i).poption.equals("b5")) {
                setLabelText(bidnoArr.get(i), c6);
            }else
            if(bidnoArr.get(i).poption.equals("b6")) {
                setLabelText(bidnoArr.get(i), c7);
            }else
            if(bidnoArr.get(i).poption.equals("b7")) {
                setLabelText(bidnoArr.get(i), c8);
            }else
            if(bidnoArr.get(i).poption.equals("b8")) {
                setLabelText(bidnoArr.get(i), c9);
            }else
            if(bidnoArr.get(i).poption.equals("b9")) {
                setLabelText(bidnoArr.get(i), c10);
            }else
            if(bidnoArr.get(i).poption.equals("d51")) {
                setLabelText(bidnoArr.get(i), firstPrize5d);
            }else
            if(bidnoArr.get(i).poption.equals("d52")) {
                setLabelText(bidnoArr.get(i), secondPrize5d);
            }else
            if(bidnoArr.get(i).poption.equals("d53")) {
                setLabelText(bidnoArr.get(i), thirdPrize5d);
            }else
            if(bidnoArr.get(i).poption.equals("d61")) {
                setLabelText(bidnoArr.get(i), firstPrize6d);
            }
            else
            {
                Log.d(TAG, "comparison not found");
            }
        }
    }

    /**
     * Fills one result cell. Entries with prize 1, 2 or 3 show a medal marker in the cell and copy
     * their number into the matching top-prize box. Other entries with a positive prize leave the
     * cell text unchanged. Entries with prize 0 or less show their own number.
     */
    public void setLabelText(Bidno bidno, TextView label)
    {
        label.setTextSize(textSize);
        label.setTextColor(resultColor);
        label.setTypeface(label.getTypeface(), Typeface.BOLD);
        // The border resource overrides the transparent background, and a later favorite match
        // replaces the border with a highlight.
        label.setBackground(bgNormal);
        label.setBackgroundResource(R.drawable.textviewborder);
        int tempPrize = HelperFunction.strToInt(bidno.prize);

        if(tempPrize > 0)
        {
            if(tempPrize == 1)
            {
                label.setText("🥇1⃣");
                label.setTextColor(upColor);
                firstPrize.setText(bidno.bidno);
                firstPrize.setTypeface(firstPrize.getTypeface(), Typeface.BOLD);
                firstPrize.setTextColor(resultColor);
                if(favoriteNumber.contains(bidno.bidno)) {
                    firstPrize.setBackground(bgStrike456D);
                }
                else if(favoriteNumber.contains(bidno.bidno.substring(1)))
                {
                    firstPrize.setBackground(bgStrike3D);
                }
            } else
            if(tempPrize == 2)
            {
                label.setText("🥈2⃣");
                label.setTextColor(upColor);
                secondPrize.setText(bidno.bidno);
                secondPrize.setTypeface(secondPrize.getTypeface(), Typeface.BOLD);
                secondPrize.setTextColor(resultColor);
                if(favoriteNumber.contains(bidno.bidno)) {
                    secondPrize.setBackground(bgStrike456D);
                }
                else if(favoriteNumber.contains(bidno.bidno.substring(1)))
                {
                    secondPrize.setBackground(bgStrike3D);
                }
            }else
            if(tempPrize == 3)
            {
                label.setText("🥉3⃣");
                label.setTextColor(upColor);
                thirdPrize.setText(bidno.bidno);
                thirdPrize.setTypeface(thirdPrize.getTypeface(), Typeface.BOLD);
                thirdPrize.setTextColor(resultColor);
                if(favoriteNumber.contains(bidno.bidno)) {
                    thirdPrize.setBackground(bgStrike456D);
                }
                else if(favoriteNumber.contains(bidno.bidno.substring(1)))
                {
                    thirdPrize.setBackground(bgStrike3D);
                }
            }
        }
        else
        {
            label.setText(bidno.bidno);

            // Ordinary cells are highlighted only on an exact match against a favorite.
            if(favoriteNumber.contains(bidno.bidno)) {
                label.setBackground(bgStrike456D);
            }
        }
    }

    /**
     * Splits the response on "_" and keeps only the text before each separator, so anything after
     * the last "_" is dropped. Token 1 is the image URL, 2 the shown date, 3 the previous date, 4
     * the next date, 5 the refresh value, 6 the prize count N, and tokens 7 to 6+N are the prize
     * entries. For example, "h_u_d_p_n_30_1_a0#0#1234#_" gives N=1 and the single entry
     * "a0#0#1234#". A response with fewer than 7+N tokens throws an index exception.
     */
    public void buildStruct(String content, boolean updateCurrentDate)
    {
        ArrayList<String> strarr = new ArrayList<String>();
        String rest = content;
        while(rest.indexOf("_") > -1)
        {
            String tmp = rest.substring(0, rest.indexOf("_"));
            strarr.add(tmp);
            rest = rest.substring(rest.indexOf("_")+1);
        }

        ArrayList<String> tempPrize = new ArrayList<String>();
        for(int i=0; i<HelperFunction.strToInt(strarr.get(6)); i++)
        {
            tempPrize.add(strarr.get(i + 7));
        }

        int refreshTimer = HelperFunction.strToInt(strarr.get(5));
        int numberOfPrize = HelperFunction.strToInt(strarr.get(6));

        // Only network replies move currentDate, so the next poll asks for the date the server
        // actually returned.
        if(updateCurrentDate) {
            currentDate = strarr.get(2);
        }

        // The whole structure is replaced, which is why updateUI and updateDB read it only after
        // this assignment.
        resultStruct = new Result( strarr.get(1) // imageUrl
                                            , strarr.get(2) // currentDate
                                            , strarr.get(3) // previousDate
                                            , strarr.get(4) // nextDate
                                            , refreshTimer
                                            , numberOfPrize
                                            , tempPrize
                                            );

        // update UI
        updateUI();
    }

    /**
     * Performs a GET request with 5-second connect and read timeouts off the main thread. Any
     * failure returns null, and the result is handled on the main thread in onPostExecute.
     */
    private class ResultHttpRequest extends AsyncTask<String, Void, String> {
        public static final int CONNECTION_TIMEOUT = 5000;
        public static final int READ_TIMEOUT = 5000;
        private static final String TAG = "HttpRequest";
        public static final String REQUEST_METHOD = "GET";

        @Override
        protected String doInBackground(String... params) {
            String stringUrl = params[0];
            String result = null;
            String inputLine;
            try {
                //Create a URL object holding our url
                URL myUrl = new URL(stringUrl);
                HttpURLConnection connection =(HttpURLConnection)
                        myUrl.openConnection();
                //Set methods and timeouts
                connection.setRequestMethod(REQUEST_METHOD);
                connection.setDoOutput(false);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                //Connect to our url
                connection.connect();


                BufferedReader rd = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String content = "";
                while ((inputLine = rd.readLine()) != null) {
                    // A newline follows each line, so a response ending in "_" keeps the trailing
                    // newline in the part that buildStruct drops.
                    content += inputLine + "\n";
                }
                rd.close();
                connection.disconnect();

                result = content;
            } catch (Exception e) {
            }

            return result;
        }

        /**
         * Only responses that pass HelperFunction.checkResponse are shown and stored. completeHTTP
         * runs first so that updateDB keys the row by the newly parsed date.
         */
        @Override
        protected void onPostExecute(String result) {
            if(HelperFunction.checkResponse(result))
            {
                completeHTTP(result, true);
                updateDB(result);
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Downloads the logo from the response's image URL. On success it shows the logo and saves it
     * as a PNG under the file name that loadImageFromStorage reads, and on failure it prints the
     * stack trace and leaves the view unchanged.
     */
    private class HttpImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            Bitmap icon = null;
            try {
                InputStream in = new URL(url).openStream();
                icon = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return icon;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if(bitmap != null)
            {
                imageView.setImageBitmap(bitmap);

                // save it.
                // path to /data/data/yourapp/app_data/imageDir
                File directory = new ContextWrapper(imageView.getContext().getApplicationContext()).getDir("imageDir", Context.MODE_PRIVATE);
                File mypath=new File(directory, filenamePrefix + game.gameid + ".png");

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(mypath);
                    // Use the compress method on the BitMap object to write image to the OutputStream
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {

                }
                // The stream is closed in its own try, so it is closed even when compress or
                // opening the file fails part way.
                try {
                    if(out != null) {
                        out.close();
                    }
                } catch (Exception e) {}
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * One prize entry in the form "option#prize#number#", where each field must end with "#". For
     * example, "d51#0#12345#" gives option "d51", prize "0" and number "12345".
     */
    private class Bidno {
        public String poption;
        public String bidno;
        public String prize;

        public Bidno()
        {
            poption = "";
            bidno = "";
            prize = "";
        }

        /**
         * When a separator is missing, indexOf returns -1 and the substring call throws, so
         * malformed entries stop updateUI.
         */
        public Bidno(String str)
        {
            poption = "";
            bidno = "";
            prize = "";

            this.poption = str.substring(0, str.indexOf("#"));
            str = str.substring(str.indexOf("#")+1);
            this.prize = str.substring(0, str.indexOf("#"));
            str = str.substring(str.indexOf("#")+1);
            this.bidno = str.substring(0, str.indexOf("#"));
        }
    }

    /**
     * The parsed form of one response: the display date, its neighbours, the logo URL and the raw
     * prize entries.
     */
    private class Result
    {
        public String imageUrl;
        public String currentDate;
        public String previousDate;
        public String nextDate;
        public int refreshTimer;
        public int numberOfPrize;
        public ArrayList<String> results;

        /**
         * These defaults are in effect before any response: empty dates hide both navigation
         * buttons, and 23 prizes selects the layout without the 5D/6D block.
         */
        public Result()
        {
            imageUrl = "";
            currentDate = "";
            previousDate = "";
            nextDate = "";
            refreshTimer = 30;
            numberOfPrize = 23;
            results = new ArrayList<String>();
        }

        /**
         * Keeps the passed list itself as results without copying it; buildStruct creates a new
         * list for every response.
         */
        public Result(String imageUrl, String currentDate, String previousDate, String nextDate, int refreshTimer,int numberOfPrize, ArrayList<String> results)
        {
            this.imageUrl = imageUrl;
            this.currentDate = currentDate;
            this.previousDate = previousDate;
            this.nextDate = nextDate;
            this.refreshTimer = refreshTimer;
            this.numberOfPrize = numberOfPrize;
            this.results = results;
        }
    }
}
