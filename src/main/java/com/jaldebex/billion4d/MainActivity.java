/*
 * Hosts the app's screens. A bottom navigation bar swaps one of five fragment instances into the
 * contentLayout container and rebuilds the shared options menu for that tab. Creating the activity
 * opens the database and appends a row to the runtime table. The favorites and dictionary actions
 * open popups that check the entered text before handing it to the matching fragment. Results
 * fragments held in fragmentResultsList receive the game id and date relayed through sendData.
 */
package com.jaldebex.billion4d;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Implements FragmentResults.SendMessage so results fragments can report a chosen game and date
 * back through this activity.
 */
public class MainActivity extends AppCompatActivity implements FragmentResults.SendMessage {
    private static final String TAG = "MainActivity";
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * Each tab fragment is created once per activity instance and reused on every tab switch, so a
     * fragment's fields survive switching away and back.
     */
    private FragmentFavorites fragmentFavorites = new FragmentFavorites();
    private FragmentDictionary fragmentDictionary = new FragmentDictionary();
    private FragmentGame fragmentGame = new FragmentGame();
    public FragmentResultsPager fragmentResultsPager = new FragmentResultsPager();
    private FragmentSpecialDraw fragmentSpecialDraw = new FragmentSpecialDraw();
    public boolean redirectedToResult = false;
    /**
     * Nothing in this class adds to this list; sendData only iterates it.
     */
    public ArrayList<FragmentResults> fragmentResultsList = new ArrayList<>();
    /**
     * The menu stays null until onCreateOptionsMenu has run, so clearing before that is skipped.
     */
    public void removeAllMenuItems(){
        if(menu != null)
            menu.clear();
    }
    /**
     * Set once by onCreateOptionsMenu and then shared: each tab selection clears it and, for
     * favorites and dictionary only, inflates that tab's actions into it.
     */
    public Menu menu;
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle("Billion 4D Live - " + title);
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            FragmentManager manager = getSupportFragmentManager();
            // Clearing first means a tab that inflates nothing, such as game or results, leaves
            // the bar without actions from the previous tab.
            removeAllMenuItems();
            switch (item.getItemId()) {
                case R.id.navigation_game:
                    Log.d(TAG, String.valueOf(R.string.title_game));
                    // getTag() is whatever tag the fragment already carries, which is null before
                    // it has ever been added.
                    manager.beginTransaction().replace(R.id.contentLayout, fragmentGame, fragmentGame.getTag()).commit();
                    return true;
                case R.id.navigation_favorites:
                    Log.d(TAG, String.valueOf(R.string.title_favorites));
                    getMenuInflater().inflate(R.menu.favorites, menu);
                    manager.beginTransaction().replace(R.id.contentLayout, fragmentFavorites, fragmentFavorites.getTag()).commit();
                    return true;
                case R.id.navigation_dictionary:
                    Log.d(TAG, String.valueOf(R.string.title_dictionary));
                    getMenuInflater().inflate(R.menu.dictionary, menu);
                    manager.beginTransaction().replace(R.id.contentLayout, fragmentDictionary, fragmentDictionary.getTag()).commit();
                    return true;
                case R.id.navigation_results:
                    Log.d(TAG, String.valueOf(R.string.title_results));
                    manager.beginTransaction().replace(R.id.contentLayout, fragmentResultsPager, fragmentResultsPager.getTag()).commit();
                    return true;
                case R.id.navigation_special:
                    Log.d(TAG, String.valueOf(R.string.title_special));
                    manager.beginTransaction().replace(R.id.contentLayout, fragmentSpecialDraw, fragmentSpecialDraw.getTag()).commit();
                    return true;
            }
            // Returning false for an unknown id tells the navigation view not to mark that item as
            // selected.
            return false;
        }

    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the platform's menu object so the navigation listener can fill it later; it is
        // left empty here, and returning true still lets it be shown.
        this.menu = menu;
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        Log.d(TAG, "Starting activities");

        dbHelper = new DatabaseHelper(this);
        db = dbHelper.getWritableDatabase();

        // Appends one timestamped row every time onCreate runs, which includes each recreation of
        // the activity, not only app launch.
        String sql = "insert into 'runtime' (date) values ('"+HelperFunction.currentDateTime()+"')";
        HelperFunction.log(TAG,sql);
        db.execSQL(sql);
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d(TAG, "Activity started");

        // Only used when the container holds no fragment, as on first launch; once a tab has been
        // chosen, resuming keeps whatever fragment is already showing.
        FragmentGame fragmentGame = new FragmentGame();
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentById(R.id.contentLayout) == null)
            manager.beginTransaction().replace(R.id.contentLayout, fragmentGame, fragmentGame.getTag()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Search and add are consumed here; any other id, including the home button, falls through
        // to the framework's handling.
        boolean handled = true;
        switch (item.getItemId())
        {
            case R.id.navigation_dictionary_search:
                Log.d(TAG, "search action detected");
                showPopupDictionary();
                break;
            case R.id.navigation_favorites_add:
                showPopupFavorites();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void showPopupFavorites() {
        final View parent = findViewById(R.id.contentLayout);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so the popup's size comes only from the WRAP_CONTENT arguments
        // below.
        View popupView = inflater.inflate(R.layout.popup_favorites, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, WRAP_CONTENT, WRAP_CONTENT);
        final EditText editText = popupView.findViewById(R.id.popup_favorites_num);
        final Switch mSwitch = popupView.findViewById(R.id.popup_favorites_box_switch);
        Button btnSearch = popupView.findViewById(R.id.popup_favorites_btn_add);
        Button btnCancel = popupView.findViewById(R.id.popup_favorites_btn_cancel);

        // A focusable popup lets the EditText take keyboard input.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        Log.d(TAG, "popup shown");

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order. First the length must lie within favoriteNumberMinLength
                // and favoriteNumberMaxLength inclusive. Then box mode is allowed only at exactly
                // four characters. For example, "123" with the switch on is rejected by the second
                // check if 3 is within the bounds, while "1234" with it on passes both checks.
                if(editText.getText().length() < G.favoriteNumberMinLength || editText.getText().length() > G.favoriteNumberMaxLength) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext());
                    // Because the dialog is not cancelable, only OK closes it; the empty handler
                    // is enough because the button dismisses the dialog itself.
                    builder.setMessage("Invalid number length.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else if(editText.getText().length() != 4 && mSwitch.isChecked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext());
                    builder.setMessage("Only 4D allow BOX.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else {
                    // Appending "" turns the Editable into a String. The popup closes only here,
                    // so after an error the user can correct the number without retyping.
                    fragmentFavorites.addNumber(editText.getText() + "", mSwitch.isChecked());
                    popupWindow.dismiss();
                }
            }
        });
    }

    public void showPopupDictionary() {
        final View parent = findViewById(R.id.contentLayout);
        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_dictionary, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, WRAP_CONTENT, WRAP_CONTENT);
        TextView titleText = popupView.findViewById(R.id.popup_dictionary_search_title);
        Button btnSearch = popupView.findViewById(R.id.popup_dictionary_btn_search);
        Button btnCancel = popupView.findViewById(R.id.popup_dictionary_btn_cancel);
        final EditText editText = popupView.findViewById(R.id.popup_dictionary_text_search);

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        Log.d(TAG, "popup shown");

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected; text made of spaces still goes to the search.
                if(editText.getText().length()==0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext());
                    builder.setMessage("Nothing to add").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else {
                    // The dictionary fragment receives the raw text; any trimming or case handling
                    // is left to search.
                    fragmentDictionary.search(editText.getText() + "");
                    popupWindow.dismiss();
                }
            }
        });
    }

    @Override
    public void sendData(int gameid, String date){
        // Fans the same game id and date out to every registered results fragment in list order;
        // with an empty list the call does nothing.
        for(int i=0; i<fragmentResultsList.size(); i++)
        {
            fragmentResultsList.get(i).dateReceive(gameid, date);
        }
    }
}
