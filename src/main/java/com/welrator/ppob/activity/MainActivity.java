/*
 * Runs the home screen shown after sign-in. It sets up a toolbar and navigation drawer, shows the
 * stored profile and balance, and rotates a three-page banner. It then fetches account data and
 * news from the member API. Each of the three API calls posts the same four form fields (idmitra,
 * pkey, a timestamp trxid, and a sign built from those three) and applies the reply on the UI
 * thread. The static instance field is set in onCreate and is the context used by the callbacks,
 * the drawer handler, and the banner adapter and fragments. A local "doCmd" broadcast lets other
 * screens ask for a profile redraw or a balance reload.
 */
package com.welrator.ppob.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrator.ppob.R;
import com.welrator.ppob.adapter.GridAdapter;
import com.welrator.ppob.adapter.ThumbnailAdapter;
import com.welrator.ppob.model.MenuItem2;
import com.welrator.ppob.model.ProductInfo;
import com.welrator.ppob.utils.AppUtils;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.BasicNameValuePair;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    /**
     * Set at the start of onCreate. BannerPagerAdapter and BannerFragment read the banner list
     * through it, so they rely on onCreate having run first.
     */
    static MainActivity instance;

    /**
     * Built in onCreate before loadAccountData and loadNews, which both show this one dialog. It
     * cannot be cancelled, so it stays up until a callback dismisses it. Whichever reply arrives
     * first dismisses it.
     */
    private MaterialDialog loadingDialog;

    private ViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    /**
     * Its size sets the banner page count and the wrap point of the slideshow, and BannerFragment
     * indexes into it by page position.
     */
    List<MenuItem2> banners = new ArrayList<>();
    /**
     * Next banner page to show. The slideshow runnable posts it and then increments it, resetting
     * it to 0 once it equals the list size.
     */
    int bannerIndex = 0;
    private Timer slideTimer;
    RecyclerView newsRecycler;

    /**
     * Closes the drawer first, then maps the chosen drawer item to a screen. Logout and unknown
     * items leave intent null, so startActivity runs only for the mapped screens. Unknown ids just
     * toast the item's title.
     */
    private void navigateTo(MenuItem item) {
        drawerLayout.closeDrawers();
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.nav_profile: {
                intent = new Intent(MainActivity.this, ActivityProfile.class);
                break;
            }
            case R.id.nav_harga: {
                intent = new Intent(MainActivity.this, HargaActivity.class);
                break;
            }
            case R.id.nav_mutasi: {
                intent = new Intent(MainActivity.this, MutasiActivity.class);
                break;
            }
            case R.id.nav_histori: {
                intent = new Intent(MainActivity.this, HistoryActivity.class);
                break;
            }
            case R.id.nav_tutorial: {
                intent = new Intent(MainActivity.this, WebActivity.class);
                // The tutorial reuses the generic web screen and passes it a title and a page
                // address as extras.
                intent.putExtra("title", "Petunjuk Penggunaan");
                intent.putExtra("url", "http://payments.example/guide/");
                break;
            }
            case R.id.nav_about: {
                intent = new Intent(MainActivity.this, ActivityAbout.class);
                break;
            }
            case R.id.nav_deposit: {
                intent = new Intent(MainActivity.this, DepositActivity.class);
                break;
            }
            case R.id.nav_logout: {
                // Logout asks for confirmation instead of starting a screen.
                AppUtils.showYesNoDialog(instance, "Logout aplikasi?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Emptying the stored token and closing the activity is the whole sign-out
                        // here; no server call is made.
                        AppUtils.savePref(instance, "token", "");
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
                break;
            }
            default:
                Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
                break;
        }
        if (intent != null) startActivity(intent);
    }

    /**
     * Registered for action "doCmd" in onCreate and unregistered in onDestroy. "refresh" redraws
     * name, outlet and photo from preferences, while "saldo" refetches the balance from the
     * server. Any other cmd value matches no case and does nothing.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String cmd = intent.getStringExtra("cmd");
            Log.d("receiver", "Got cmd: " + cmd);
            switch (cmd) {
                case "refresh":
                    showProfile();
                    break;
                case "saldo":
                    loadBalance();
                    break;
            }
        }
    };

    /**
     * Flattens a list of groups into one tile grid. Each element of array is an object whose
     * "items" array holds tiles, and every tile becomes a MenuItem2. JSONException is caught per
     * group, so a bad tile drops the rest of its group but keeps the tiles read before it. For
     * example, groups A with 2 tiles and B with 3 tiles, where B's second lacks "label", give A1,
     * A2, B1.
     */
    private void showMenuGrid(JSONArray array) {
        List<MenuItem2> gridList = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            try {
                JSONArray iconArray = array.getJSONObject(i).getJSONArray("items");
                for (int j = 0; j < iconArray.length(); ++j) {
                    JSONObject jo = iconArray.getJSONObject(j);
                    MenuItem2 menuItem = new MenuItem2();
                    // The icon must name a drawable in this package. getIdentifier returns 0 for
                    // an unknown name, and that tile shows no icon.
                    menuItem.iconRes = getResources().getIdentifier(jo.getString("icon"), "drawable", getPackageName());
                    menuItem.title = jo.getString("label");
                    menuItem.subtitle = jo.getString("deskripsi");
                    menuItem.tag = jo.getString("produk");
                    // Resource id 0 is never valid, so the drawable is looked up only for a known
                    // name. Otherwise the adapter gets a null icon.
                    menuItem.icon = menuItem.iconRes == 0 ? null : instance.getResources().getDrawable(menuItem.iconRes);
                    gridList.add(menuItem);
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        GridAdapter adapter = new GridAdapter(this, gridList);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewPLN);
        RecyclerView.LayoutManager layoutManager;
        int scrWidth = AppUtils.getScreenWidth();
        int column = 3;

        if (scrWidth >= (AppUtils.dpToPx(this, 90) * 4))
            layoutManager = new GridLayoutManager(this, column);
        else
            layoutManager = new GridLayoutManager(this, column);

        // Nested scrolling is turned off so the grid moves with the surrounding page instead of
        // scrolling on its own.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows the cached balance at once, then asks the server for a fresh one. Only a reply with ok
     * equal to "1" saves and shows the new value. A network error or any other ok value leaves the
     * cached text in place without a message.
     */
    private void loadBalance() {
        final TextView balanceText = (TextView) findViewById(R.id.btnDeposit);
        // The balance is written onto the deposit button itself, as "Rp " plus the stored value,
        // e.g. "Rp 150000".
        balanceText.setText(String.format("Rp %s", AppUtils.getPref(instance, "saldo")));

        // trxid is the current time in compact form. The sign field is computed by
        // AppUtils.buildPin from trxid, mitraid and token, so all three must be read before the
        // request is built.
        String trxid = AppUtils.getCurrentCompactTime();
        final String mitraid = AppUtils.getPref(instance, "mitraid");
        String token = AppUtils.getPref(instance, "token");

        final List params = new ArrayList<>();
        params.add(new BasicNameValuePair("idmitra", mitraid));
        params.add(new BasicNameValuePair("pkey", token));
        params.add(new BasicNameValuePair("trxid", trxid));
        params.add(new BasicNameValuePair("sign", AppUtils.buildPin(trxid, mitraid, token)));

        UrlEncodedFormBody objRequest;
        AsyncHttpPost post;

        objRequest = new UrlEncodedFormBody(params);
        Log.d("PPOB", "Submitting: https://payments.example/api/memberapi.php?act=getsaldo");
        post = new AsyncHttpPost("https://payments.example/api/memberapi.php?act=getsaldo");
        post.setBody(objRequest);

        AppUtils.getHttpClient().executeJSONObject(post, new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(Exception error, AsyncHttpResponse response, JSONObject jsonObject) {
                if (error != null)
                    return;

                try {
                    Log.d("PPOB", "Result: " + jsonObject.toString());
                    boolean bSuccess = jsonObject.getString("ok").equals("1");
                    if (bSuccess) {
                        String saldo = jsonObject.getString("saldo");
                        AppUtils.savePref(instance, "saldo", saldo);
                        // The client's callback is not assumed to be on the main thread, so the
                        // view change is posted through runOnUiThread.
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                balanceText.setText(String.format("Rp %s", saldo));
                            }
                        });
                    }
                } catch (JSONException je) {
                    AppUtils.showMessageDialog(instance, "Error loading saldo: " + je.getMessage());
                }
            }
        });

    }

    /**
     * Fills the name and outlet labels and loads the photo from stored preferences. When imageurl
     * is empty the path is built from userid. For example, userid 42 gives "/imguser/42.jpg". The
     * host and a "ts" query of the current time are then appended, so each call asks for a new
     * address and an earlier cached copy is not reused.
     */
    private void showProfile() {
        TextView userText = (TextView) findViewById(R.id.txtnama);
        userText.setText(AppUtils.getPref(instance, "nama"));

        userText = (TextView) findViewById(R.id.txtloket);
        userText.setText(AppUtils.getPref(instance, "namaloket"));

        ImageView imgView = (ImageView) findViewById(R.id.image);
        String profilePic = AppUtils.getPref(instance, "imageurl");
        if (profilePic.isEmpty()) profilePic = "/imguser/" + AppUtils.getPref(instance, "userid") + ".jpg";
        profilePic = "http://payments.example" + profilePic + "?ts=" + AppUtils.getCurrentCompactTime();
        // Ion shows the empty_photo drawable while loading and again if the load fails.
        Ion.with(imgView).placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo).load(profilePic);
    }

    /**
     * Main startup load. Any failure, whether network, ok other than "1", or a missing key, ends
     * in a dialog whose button closes the activity. On success it saves the balance and config
     * contacts to preferences and fills four static fields on AppUtils. Then, on the UI thread, it
     * updates the balance and builds the menu grid.
     */
    private void loadAccountData() {
        loadingDialog.show();

        final TextView balanceText = (TextView) findViewById(R.id.btnDeposit);
        balanceText.setText(String.format("Rp %s", AppUtils.getPref(instance, "saldo")));

        String trxid = AppUtils.getCurrentCompactTime();
        final String mitraid = AppUtils.getPref(instance, "mitraid");
        String token = AppUtils.getPref(instance, "token");

        final List params = new ArrayList<>();
        params.add(new BasicNameValuePair("idmitra", mitraid));
        params.add(new BasicNameValuePair("pkey", token));
        params.add(new BasicNameValuePair("trxid", trxid));
        params.add(new BasicNameValuePair("sign", AppUtils.buildPin(trxid, mitraid, token)));

        UrlEncodedFormBody objRequest;
        AsyncHttpPost post;

        objRequest = new UrlEncodedFormBody(params);
        Log.d("PPOB", "Submitting: https://payments.example/api/memberapi.php?act=getdata");
        post = new AsyncHttpPost("https://payments.example/api/memberapi.php?act=getdata");
        post.setBody(objRequest);

        // Unlike the other two calls, this one takes the raw string and parses it here. A body
        // that is not JSON therefore lands in the JSONException branch and its closing dialog.
        AppUtils.getHttpClient().executeString(post, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception error, AsyncHttpResponse response, String content) {
                loadingDialog.dismiss();

                if (error != null) {
                    String msg = error.getMessage();
                    // An exception may carry no message, so a fixed text keeps the dialog from
                    // reading "null".
                    if (msg == null) msg = "Connection failure";

                    AppUtils.showDialogWithListener(instance, "Error connecting: " + msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            finish();
                        }
                    });

                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(content);
                    Log.d("PPOB", "Result: " + jsonObject.toString());
                    if (!jsonObject.getString("ok").equals("1")) {
                        String msg = jsonObject.getString("errmsg");
                        AppUtils.showDialogWithListener(instance, "Error connecting: " + msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                finish();
                            }
                        });
                        return;
                    }

                    // Keys are read in order before any UI change. If a later key such as "bank"
                    // is missing, the grid is never shown, even though saldo and the static fields
                    // read before it are already stored.
                    final String saldo = jsonObject.getString("saldo");
                    AppUtils.savePref(instance, "saldo", saldo);

                    final JSONArray menuArray = jsonObject.getJSONArray("produk");
                    AppUtils.itemObject = jsonObject.getJSONObject("item");
                    AppUtils.itemsArray = jsonObject.getJSONArray("denom");
                    AppUtils.bankArray = jsonObject.getJSONArray("bank");
                    AppUtils.pricesArray = jsonObject.getJSONArray("produksub");

                    // Address, phone and email from the server config are kept in preferences
                    // under cfg-prefixed keys.
                    JSONObject conObj = jsonObject.getJSONObject("config");
                    AppUtils.savePref(instance, "cfgalamat", conObj.getString("alamat"));
                    AppUtils.savePref(instance, "cfgphone", conObj.getString("phone"));
                    AppUtils.savePref(instance, "cfgemail", conObj.getString("email"));

                    // The balance text and the grid are built together on the UI thread, only
                    // after every key above has parsed.
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            balanceText.setText(String.format("Rp %s", saldo));
                            showMenuGrid(menuArray);
                        }
                    });
                } catch (JSONException je) {
                    AppUtils.showDialogWithListener(instance, "Error loading data: " + je.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Must run before setupDrawer, which hands the toolbar field to the drawer toggle.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.light_blue_300));

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(getString(R.string.app_name));
            actionBar.show();
        }

        AppUtils.setStatusBarColor(this, R.color.light_blue_700);
    }

    /**
     * Wires the drawer in three ways: the toolbar toggle, the selection listener that routes items
     * to navigateTo, and the imgDrawer button that opens or closes the left drawer. Returning true
     * from the listener marks the item as handled.
     */
    private void setupDrawer() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                navigateTo(menuItem);
                return true;
            }
        });

        // A null tint list keeps each menu icon in its own colours instead of a shared tint.
        navigationView.setItemIconTintList(null);
        findViewById(R.id.imgDrawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });

        // show the user name in the drawer header
        View header = navigationView.inflateHeaderView(R.layout.include_drawer_header);
        TextView txtUser = (TextView) header.findViewById(R.id.txtnama);
        // The header is inflated here, so the null check only guards a header layout without
        // txtnama.
        if (txtUser != null) txtUser.setText(AppUtils.getPref(instance, "nama"));
    }

    /**
     * Reuses ProductInfo fields for news: code holds the title, name the content, description the
     * full image address, and category the date. A JSONException stops the loop, so items parsed
     * before the bad one are still shown, with a toast. A click opens the news screen with those
     * fields as extras.
     */
    void showNews(JSONArray array) {
        final List<ProductInfo> gridList = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject jo = array.getJSONObject(i);
                ProductInfo item = new ProductInfo();
                item.code = jo.getString("title");
                item.name = jo.getString("content");
                item.description = "http://payments.example" + jo.getString("image");
                item.category = jo.getString("newsdate");
                gridList.add(item);
            }
        } catch (JSONException je) {
            Toast.makeText(instance, "Cannot load data", Toast.LENGTH_SHORT).show();
        }

        final ThumbnailAdapter adapter = new ThumbnailAdapter(instance, gridList);
        adapter.setOnItemClickListener(new ThumbnailAdapter.OnThumbnailClickListener() {
            @Override
            public void onItemClick(View view, ProductInfo obj, int position) {
                // The item is taken from this method's own list by position, and its fields map
                // back to the news extras.
                ProductInfo item = gridList.get(position);

                Intent intent = new Intent(instance, ActivityNews.class);
                intent.putExtra("title", "Berita");
                intent.putExtra("newstitle", item.code);
                intent.putExtra("content", item.name);
                intent.putExtra("tanggal", item.category);
                intent.putExtra("imageurl", item.description);
                startActivity(intent);
            }
        });

        newsRecycler.setAdapter(adapter);
    }

    /**
     * Prepares the news list before the request, because showNews sets its adapter on
     * newsRecycler. "data" is read before ok is checked, so a reply without it goes to the error
     * dialog whatever ok says. With ok other than "1" nothing is shown.
     */
    public void loadNews() {
        newsRecycler = (RecyclerView) findViewById(R.id.recyclerViewNews);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        newsRecycler.setLayoutManager(layoutManager);
        newsRecycler.setHasFixedSize(true);

        loadingDialog.show();

        String trxid = AppUtils.getCurrentCompactTime();
        String mitraid = AppUtils.getPref(instance, "mitraid");
        String token = AppUtils.getPref(instance, "token");

        final List params = new ArrayList<>();
        params.add(new BasicNameValuePair("idmitra", mitraid));
        params.add(new BasicNameValuePair("pkey", token));
        params.add(new BasicNameValuePair("trxid", trxid));
        params.add(new BasicNameValuePair("sign", AppUtils.buildPin(trxid, mitraid, token)));

        UrlEncodedFormBody objRequest;
        AsyncHttpPost post;

        objRequest = new UrlEncodedFormBody(params);
        Log.d("PPOB", "Submitting: https://payments.example/api/memberapi.php?act=getnews");
        post = new AsyncHttpPost("https://payments.example/api/memberapi.php?act=getnews");
        post.setBody(objRequest);

        AppUtils.getHttpClient().executeJSONObject(post, new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(Exception error, AsyncHttpResponse response, JSONObject jsonObject) {
                loadingDialog.dismiss();
                if (error != null) {
                    AppUtils.showMessageDialog(instance, "Error loading laporan: " + error.getMessage());
                    return;
                }

                try {
                    Log.d("PPOB", "Result: " + jsonObject.toString());
                    String res = jsonObject.getString("ok");
                    final JSONArray data = jsonObject.getJSONArray("data");
                    if (res.equals("1")) {
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNews(data);
                            }
                        });
                    }
                } catch (JSONException je) {
                    AppUtils.showMessageDialog(instance, "Error loading laporan: " + je.getMessage());
                }
            }
        });
    }

    /**
     * super is not called, so Back never closes the screen directly. Only the "yes" button of the
     * dialog finishes the activity.
     */
    @Override
    public void onBackPressed() {
        AppUtils.showYesNoDialog(this, "Keluar aplikasi?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Order matters here. instance is set before anything uses it, the toolbar is set up before
     * the drawer, and the loading dialog is built before the two loads that show it. Banners are
     * added before the adapter, whose page count reads their size.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        instance = this;
        setupToolbar();
        setupDrawer();

        // Tapping the balance opens the deposit screen, like the drawer's deposit item.
        findViewById(R.id.btnDeposit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DepositActivity.class);
                startActivity(intent);
            }
        });

        // LocalBroadcastManager only delivers broadcasts sent inside this app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, new IntentFilter("doCmd"));

        loadingDialog = new MaterialDialog.Builder(instance)
                .content("Loading...")
                .progress(true, 0)
                .cancelable(false)   // cancel with back-key
                .canceledOnTouchOutside(false)    // cancel while touch outside
                .build();

        findViewById(R.id.txtnama).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(instance, ActivityProfile.class);
                startActivity(intent);
            }
        });

        // The photo and the outlet label both forward to the name label's click, so all three open
        // the profile screen.
        findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                findViewById(R.id.txtnama).performClick();
            }
        });

        findViewById(R.id.txtloket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                findViewById(R.id.txtnama).performClick();
            }
        });

        showProfile();

        // dummy banner data
        banners.add(new MenuItem2());
        banners.add(new MenuItem2());
        banners.add(new MenuItem2());

        bannerAdapter = new BannerPagerAdapter(instance.getSupportFragmentManager());
        bannerPager = (ViewPager) findViewById(R.id.vpBanner);
        bannerPager.setAdapter(bannerAdapter);

        /// slideshow thread here
        Handler handler = new Handler();
        // The Handler is created on the main thread in onCreate, so the runnable changes the pager
        // on that thread and not on the Timer's thread. With three banners the pages go 0, 1, 2,
        // 0, and so on. The check before the increment turns index 3 back to 0.
        final Runnable Update = new Runnable() {
            public void run() {
                if (bannerIndex == banners.size()) bannerIndex = 0;
                bannerPager.setCurrentItem(bannerIndex++, true);
            }
        };

        slideTimer = new Timer();
        // The first slide change comes after 3 seconds, and then one every 6 seconds.
        slideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 3000, 6000);

        loadAccountData();
        loadNews();
    }

    /**
     * Cancelling the timer stops further slide posts, and unregistering stops "doCmd" commands
     * reaching a destroyed screen.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        slideTimer.cancel();
        super.onDestroy();
    }

    /**
     * Page count and titles come from the activity's banner list. Each page is a BannerFragment
     * made for its position.
     */
    private class BannerPagerAdapter extends FragmentPagerAdapter {
        BannerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return BannerFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return instance.banners.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside the list get no title instead of an index error.
            if (position >= instance.banners.size())
                return null;

            return instance.banners.get(position).title;
        }
    }

    /**
     * The position travels in the fragment's arguments bundle, which Android keeps when it
     * recreates the fragment. Positions 0 to 2 each get a fixed drawable. Any position at or past
     * the banner list size returns the inflated layout unchanged.
     */
    public static class BannerFragment extends Fragment {
        public static BannerFragment newInstance(int sectionNumber) {
            BannerFragment fragment = new BannerFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            int sectionNo = getArguments().getInt("section_number");
            View view = inflater.inflate(R.layout.fragment_slide, container, false);
            ImageView imginslide = (ImageView) view.findViewById(R.id.imginslide);

            if (sectionNo >= MainActivity.instance.banners.size()) return view;
            MenuItem2 item = MainActivity.instance.banners.get(sectionNo);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            switch (sectionNo) {
                case 0:
                    imginslide.setImageDrawable(getResources().getDrawable(R.drawable.banner));
                    break;
                case 1:
                    imginslide.setImageDrawable(getResources().getDrawable(R.drawable.slider2));
                    break;
                case 2:
                    imginslide.setImageDrawable(getResources().getDrawable(R.drawable.slider3));
                    break;
            }

            return view;
        }
    }
}
