/*
 * Runs the mirror receiver screen. It starts the GalmeroGoogleMirrorSdk agent and keeps a static
 * list of ClientSession entries whose index 0 is a local placeholder. Up to four remote sessions
 * are laid out in a grid of reusable view sets. addClient claims a free view set, assigns audio
 * and starts a clock, and removeClient frees the set and passes audio on. Static handlers find
 * sessions by nonzero clientId for buffer and status changes. The drawer and the options dialog
 * call back through NavDrawerCallback and StreamListener to eject, mute or rename sessions, while
 * onPause and onResume close and reinitialise the agent.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.nsd.NsdManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimeZone;

public class MainActivity extends android.support.v7.app.AppCompatActivity implements NavDrawerCallback, StreamListener {

    RecyclerView clientRecyclerView;
    NavDrawerAdapter clientAdapter;
    private LinearLayoutManager layoutManager;

    DrawerLayout drawerLayout;

    GalmeroGoogleMirrorSdk sdk;
    private NsdManager nsdManager;
    /**
     * Static so the static buffer and status handlers can reach it. Index 0 always holds the
     * placeholder added in onCreate, so the count of remote sessions is size() - 1, which
     * relayoutClients and dispatchTouchEvent rely on.
     */
    public static ArrayList<ClientSession> clients;
    boolean showFab = false;
    private final int maxClients = 10;

    // Global ViewGrid
    MirrorLayout mirrorLayout = null;

    /**
     * One layout rectangle per grid position, rewritten by relayoutClients for the current number
     * of remote sessions.
     */
    DisplayRect[] clientSlots = new DisplayRect[4];
    /**
     * Pool of four view sets built once in onCreate. A non-null sessionId marks a set as owned by
     * a session; removeClient clears it so addClient can hand the set out again.
     */
    private ClientView[] slotViews = new ClientView[4];
    private CountDownTimer hideTimer = null;
    private boolean broadcastPaused = false;
    private boolean securityOn = true;
    int buttonOffset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        // Navigation Drawer Layout
        clientRecyclerView = (RecyclerView) findViewById(R.id.nav_drawer_recyclerView);
        clientRecyclerView.setHasFixedSize(true);
        clients = new ArrayList<>();

        // Add a dummy client
        ClientSession local = new ClientSession(this);
        clients.add(local);
        clientAdapter = new NavDrawerAdapter(clients, this, getApplicationContext());
        clientRecyclerView.setAdapter(clientAdapter);

        // Set the layout manager for the recyclerview
        layoutManager = new LinearLayoutManager(this);
        clientRecyclerView.setLayoutManager(layoutManager);

        // Drawer Layout
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        MainDrawerToggle drawerToggle = new MainDrawerToggle(this, this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // NsdManager for network service discovery
        nsdManager = (NsdManager) getSystemService(NSD_SERVICE);

        // Start the mirror SDK agent
        sdk = new GalmeroGoogleMirrorSdk(this);

        // A negative result aborts start-up with a toast. finish() only schedules the activity to
        // close, so the rest of onCreate still runs.
        if (sdk.Init(Build.MODEL) < 0) {
            Toast.makeText(this, "Internal Error", Toast.LENGTH_SHORT).show();
            MainActivity.this.finish();
        }

        mirrorLayout = new MirrorLayout(MainActivity.this, MainActivity.this);
        android.widget.FrameLayout.LayoutParams lmParams = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
        mirrorLayout.setLayoutParams(lmParams);
        mirrorLayout.streamListener = this;

        // Builds the four view sets. Each child view is tagged with a LevelHolder whose index
        // encodes slot and role: slot i gets i for the surface, i+10 title, i+20 status, i+30
        // thumbnail, i+40 preview, i+50 border (slot 2 gives 2, 12, 22, 32, 42, 52).
        // findClientByView relies on the surface tag being the bare slot number.
        for (int i = 0; i < 4; i++) {
            slotViews[i] = new ClientView(this);

            slotViews[i].surface = new TextureView(this);
            LevelHolder surfaceTag = new LevelHolder();
            surfaceTag.index = i; surfaceTag.level = 0;
            slotViews[i].surface.setTag(surfaceTag);

            slotViews[i].titleText = new TextView(this);
            LevelHolder titleTag = new LevelHolder();
            titleTag.index = i + 10; titleTag.level = 0;
            slotViews[i].titleText.setTag(titleTag);

            slotViews[i].statusText = new TextView(this);
            LevelHolder statusTag = new LevelHolder();
            statusTag.index = i + 20; statusTag.level = 0;
            slotViews[i].statusText.setTag(statusTag);

            slotViews[i].thumbnailView = new ImageView(this);
            LevelHolder thumbnailTag = new LevelHolder();
            thumbnailTag.index = i + 30; thumbnailTag.level = 0;
            slotViews[i].thumbnailView.setTag(thumbnailTag);

            slotViews[i].preview = new PreviewView(this);
            LevelHolder previewTag = new LevelHolder();
            previewTag.index = i + 40; previewTag.level = 0;
            slotViews[i].preview.setTag(previewTag);

            slotViews[i].border = new BorderView(this);
            LevelHolder borderTag = new LevelHolder();
            borderTag.index = i + 50; borderTag.level = 0;
            slotViews[i].border.setTag(borderTag);

            ClientView clientView = slotViews[i];

            // The surface starts at 10 by 10 pixels. Each pass replaces mirrorLayout.surfaceSizer,
            // so after the loop it wraps the last slot's surface.
            android.widget.FrameLayout.LayoutParams lmSurface = new android.widget.FrameLayout.LayoutParams(10, 10);
            clientView.surface.setLayoutParams(lmSurface);
            clientView.surface.setSurfaceTextureListener(new SurfaceListener(this));
            // Views are both added as children and registered with mirrorLayout, and are added in
            // this order: surface, title, thumbnail, preview, border. Later children draw on top
            // of earlier ones.
            mirrorLayout.surfaceSizer = new SurfaceSizer(MainActivity.this, clientView.surface);
            mirrorLayout.addView(clientView.surface);
            mirrorLayout.registerView(clientView.surface);

            // Add title
            TextView textView = clientView.titleText;
            int dx = 8; int dy = 4;

            textView.setText("Title View " + ((LevelHolder)textView.getTag()).index);
            textView.setTextColor(Color.WHITE); textView.setPadding(dx, dy, dx, dy);
            textView.setSingleLine(); textView.setTextSize(12); textView.setVisibility(View.INVISIBLE);
            textView.setBackground(new ColorDrawable(Color.parseColor("#96303030")));

            android.widget.FrameLayout.LayoutParams titleParams = new android.widget.FrameLayout.LayoutParams(200, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(titleParams);

            mirrorLayout.addView(textView);
            mirrorLayout.registerView(textView);

            // Add thumbnail buffer view
            ImageView image = clientView.thumbnailView;

            image.setImageResource(android.R.drawable.ic_media_play);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE); image.setVisibility(View.INVISIBLE);
            image.setBackground(new ColorDrawable(Color.TRANSPARENT));

            // buttonOffset is reassigned to the same value on every pass.
            android.widget.FrameLayout.LayoutParams imageParams = new android.widget.FrameLayout.LayoutParams (48, 48); buttonOffset = 44;
            image.setLayoutParams(imageParams);
            mirrorLayout.addView(image);
            mirrorLayout.registerView(image);

            // Add preview window
            PreviewView clientPreviewView = clientView.preview;
            clientPreviewView.setVisibility(View.INVISIBLE);
            Paint paint = new Paint(); paint.setAntiAlias(true);
            android.widget.FrameLayout.LayoutParams previewParams = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
            // A software layer is set on the preview view, with an anti-aliased paint.
            clientPreviewView.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
            clientPreviewView.setLayoutParams(previewParams);
            mirrorLayout.addView(clientPreviewView);
            mirrorLayout.registerView(clientPreviewView);

            // Add div for video state
            mirrorLayout.addView(clientView.border);
            clientView.border.setVisibility(View.INVISIBLE);
            mirrorLayout.registerView(clientView.border);
        }

        FrameLayout layout = (FrameLayout)findViewById(R.id.relative_layout_main);
        layout.addView(mirrorLayout);

        // Add a floating action button
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Moves the button to the left edge, vertically centred. Clicking it opens the drawer, and
        // it is shown at once because only the placeholder entry exists yet.
        android.support.design.widget.CoordinatorLayout.LayoutParams params = (android.support.design.widget.CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        fab.setLayoutParams(params);
        fab.setOnClickListener(new DrawerOpenClickListener(this));
        showFabNow();

        // Initialize the slots
        for (int i = 0; i < 4; i++) {
            clientSlots[i] = new DisplayRect(this);
        }

        // Add rater
        SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);
        // Rating prompt bookkeeping, skipped entirely once the never-again flag is stored. Every
        // other launch bumps the counter and records the first-launch time if none is stored yet.
        if (!prefs.getBoolean("dontshowagain", false)) {
            SharedPreferences.Editor editor = prefs.edit();

            // Increment launch counter
            long launchCount = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launchCount);

            // Get date of first launch
            Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
            if (dateFirstLaunch == 0) {
                dateFirstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", dateFirstLaunch);
            }

            // Show wait for sometime (72 hours) and 7 launches before rater appears
            if (launchCount >= 7) {
                // 72 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in int arithmetic. The
                // dialog therefore appears from the seventh launch onward, once three days have
                // passed since the first launch.
                if (System.currentTimeMillis() >= dateFirstLaunch + (72 * 60 * 60 * 1000)) {
                    android.support.v7.app.AlertDialog.Builder maker;
                    maker = new android.support.v7.app.AlertDialog.Builder(this, R.style.AlertDialogStyle);

                    // Show popup
                    View rateView = getLayoutInflater().inflate(R.layout.user_rating_alert_dialog, null);
                    maker.setView(rateView);

                    Button dontShowBtn     = (Button) rateView.findViewById(R.id.dialog_never_btn);
                    Button remindLaterBtn  = (Button) rateView.findViewById(R.id.dialog_later_btn);
                    Button rateNowBtn      = (Button) rateView.findViewById(R.id.dialog_rate_btn);

                    final android.support.v7.app.AlertDialog alertDialog = maker.create();
                    alertDialog.setOnShowListener(new TransparentBackgroundListener(alertDialog));
                    rateNowBtn.setOnClickListener(new MarketLinkClickListener(this, alertDialog));
                    remindLaterBtn.setOnClickListener(new DismissClickListener(alertDialog));
                    dontShowBtn.setOnClickListener(new DontShowAgainClickListener(editor, alertDialog));

                    alertDialog.show();
                }
            }

            // Commits the counter and first-launch time whether or not the dialog was shown. The
            // same editor is handed to the never-again listener.
            editor.commit();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the initial press is handled; moves and releases pass straight through.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {

            // With only the placeholder present the button stays up indefinitely; with remote
            // sessions it is shown and the ten-second auto-hide timer is restarted.
            if ((MainActivity.getClients().size() == 1)) {
                showFabNow();
            }
            else {
                showFabWithTimer();
            }

            View view = getCurrentFocus();
            // A tap outside the focused text field's on-screen rectangle drops its focus. Raw
            // coordinates are used because getGlobalVisibleRect reports screen positions.
            if ((view instanceof EditText)) {
                Rect outputRect = new Rect();
                view.getGlobalVisibleRect(outputRect);

                if (!outputRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    view.clearFocus();
                    if (clientAdapter.titleView != null)
                        clientAdapter.titleView.setOnClickListener(new ClearFocusClickListener(this));
                }
            }
        }
        // The event is always passed on, so child views still receive the touch.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onPause() {
        try {
            // The agent is closed before sessions are removed.
            sdk.Close();

            // Walks backwards because removeClient deletes from the list, so removing entry j
            // never shifts the entries still to visit. Entries without a sessionId, such as the
            // placeholder, are kept.
            for (int j = clients.size() - 1; j >= 0; j--) {
                ClientSession slot = clients.get(j);
                if (slot.sessionId == null) {
                    continue;
                }
                removeClient(slot.clientId);
            }
        }
        catch (Exception e) {
            // Any failure while closing or removing is logged and ignored, so super.onPause()
            // always runs.
            Log.d("tag", "exception");
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reinitialises the agent under the name typed in the drawer's title field when that field
        // exists, otherwise under the device model. The result of Init is not checked here.
        EditText statusTextView = (EditText) findViewById(R.id.textview_title);
        if (statusTextView != null) {
            String name = statusTextView.getText().toString();
            sdk.Init(name);
        } else {
            sdk.Init(Build.MODEL);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            DrawerLayout navDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        } else {
            DrawerLayout navDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // Losing window focus closes an open drawer.
            if (navDrawerLayout.isDrawerOpen(Gravity.START)) {
                navDrawerLayout.closeDrawer(Gravity.START);
            }
        }
    }

    /**
     * Computes the grid rectangles from the display size and the number of remote sessions (list
     * size minus the placeholder), then posts a LayoutRunnable for each live session with its list
     * index. With zero remote sessions, or more than four, no case matches and the rectangles keep
     * their previous values.
     */
    public final void relayoutClients() {

        int windowWidth, windowHeight;

        windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        windowHeight = getWindowManager().getDefaultDisplay().getHeight();

        switch (clients.size() - 1) {

            case 1:
                // A single session fills the screen minus a 6-pixel margin on width, and on height
                // too in landscape.
                if (windowWidth > windowHeight) {
                    clientSlots[0].x = 0;
                    clientSlots[0].y = 0;
                    clientSlots[0].w = windowWidth - 6;
                    clientSlots[0].height = windowHeight - 6;
                } else {
                    clientSlots[0].x = 0;
                    clientSlots[0].y = 0;
                    clientSlots[0].w = windowWidth - 6;
                    clientSlots[0].height = windowHeight;
                }
                break;

            case 2:
                // Two sessions sit side by side in landscape and stacked in portrait. On a
                // 1920x1080 landscape display: slot 0 at x=2, w=960-48=912, h=1080-48=1032; slot 1
                // at x=960+44=1004, ending at 1916.
                if (windowWidth > windowHeight) {
                    clientSlots[0].x = 2;
                    clientSlots[0].y = 2;
                    clientSlots[0].w = (windowWidth >> 1) - 48;
                    clientSlots[0].height = windowHeight - 48;
                    clientSlots[1].x = (windowWidth >> 1) + 44;
                    clientSlots[1].y = 2;
                    clientSlots[1].w = (windowWidth >> 1) - 48;
                    clientSlots[1].height = windowHeight - 48;
                } else {
                    clientSlots[0].x = 2;
                    clientSlots[0].y = 2;
                    clientSlots[0].w = windowWidth - 6;
                    clientSlots[0].height = (windowHeight >> 1) - 48;
                    clientSlots[1].x = 2;
                    clientSlots[1].y = (windowHeight >> 1) + 2;
                    clientSlots[1].w = windowWidth - 6;
                    clientSlots[1].height = (windowHeight >> 1) - 48;
                }
                break;

            case 3:
                // Three sessions use the same arrangement in both orientations: two half-width
                // cells on top and one full-width cell below, starting at y = half height + 2.
                if (windowWidth > windowHeight) {
                    clientSlots[0].x = 2;
                    clientSlots[0].y = 2;
                    clientSlots[0].w = (windowWidth >> 1) - 48;
                    clientSlots[0].height = (windowHeight >> 1) - 48;
                    clientSlots[1].x = (windowWidth >> 1) + 44;
                    clientSlots[1].y = 2;
                    clientSlots[1].w = (windowWidth >> 1) - 48;
                    clientSlots[1].height = (windowHeight >> 1) - 48;
                    clientSlots[2].x = 2;
                    clientSlots[2].y = (windowHeight >> 1) + 2;
                    clientSlots[2].w = windowWidth - 8;
                    clientSlots[2].height = (windowHeight >> 1) - 48;
                } else {
                    clientSlots[0].x = 2;
                    clientSlots[0].y = 2;
                    clientSlots[0].w = (windowWidth >> 1) - 48;
                    clientSlots[0].height = (windowHeight >> 1) - 48;
                    clientSlots[1].x = (windowWidth >> 1) + 44;
                    clientSlots[1].y = 2;
                    clientSlots[1].w = (windowWidth >> 1) - 48;
                    clientSlots[1].height = (windowHeight >> 1) - 48;
                    clientSlots[2].x = 2;
                    clientSlots[2].y = (windowHeight >> 1) + 2;
                    clientSlots[2].w = windowWidth - 8;
                    clientSlots[2].height = (windowHeight >> 1) - 48;
                }
                break;

            // Four sessions form a 2x2 grid regardless of orientation. The bottom row starts 16
            // pixels below the midline and is 16 pixels shorter than the top row.
            case 4:
                clientSlots[0].x = 2;
                clientSlots[0].y = 2;
                clientSlots[0].w = (windowWidth >> 1) - 48;
                clientSlots[0].height = (windowHeight >> 1) - 48;
                clientSlots[1].x = (windowWidth >> 1) + 44;
                clientSlots[1].y = 2;
                clientSlots[1].w = (windowWidth >> 1) - 48;
                clientSlots[1].height = (windowHeight >> 1) - 48;
                clientSlots[2].x = 2;
                clientSlots[2].y = (windowHeight >> 1) + 16;
                clientSlots[2].w = (windowWidth >> 1) - 48;
                clientSlots[2].height = (windowHeight >> 1) - 64;
                clientSlots[3].x = (windowWidth >> 1) + 44;
                clientSlots[3].y = (windowHeight >> 1) + 16;
                clientSlots[3].w = (windowWidth >> 1) - 48;
                clientSlots[3].height = (windowHeight >> 1) - 64;
                break;
        }

        // Layout runs on the UI thread because relayoutClients is also reached from addClient,
        // whose caller thread is not fixed here. Entries without a sessionId get no layout.
        for (int i = 0; i < clients.size(); i++) {
            ClientSession slot = clients.get(i);
            if (slot.sessionId == null) {
                continue;
            }
            runOnUiThread(new LayoutRunnable(this, slot, i));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // A rotation shows the button with its auto-hide timer and recomputes the grid for the new
        // width and height.
        showFabWithTimer();
        relayoutClients();
    }

    private void restartHideTimer() {
        // Cancels any running countdown so only one hide timer is ever live; each call restarts
        // the full ten-second window.
        if (hideTimer != null) {
            hideTimer.cancel();
        }

        hideTimer = new AutoHideTimer(this, 10000, 1000);
        hideTimer.start();
    }

    public final void showFabWithTimer() {
        showFab = true;
        updateFabVisibility();
        restartHideTimer();
    }

    /**
     * Unlike showFabWithTimer, this cancels the hide timer without restarting it, so the button
     * stays visible until something else hides it.
     */
    final void showFabNow() {
        showFab = true;

        if (hideTimer != null) {
            hideTimer.cancel();
        }

        updateFabVisibility();
    }

    final void updateFabVisibility() {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Hiding uses GONE rather than INVISIBLE, so the button also stops taking up layout space.
        if (showFab == true) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Registers a remote session. An existing entry with the same sessionId is removed first, so a
     * reconnect replaces rather than duplicates it. The new entry takes the first free view set,
     * gets audio only if no live session already holds it, is appended, and triggers a list
     * refresh and relayout.
     */
    public final void addClient(long clientId, String sessionId, String name) {
        // Remove any duplicate entry for this session id
        for (int i = 0; i < clients.size(); i++) {
            ClientSession slot = clients.get(i);
            if (slot.sessionId != null && slot.sessionId.compareTo(sessionId) == 0) {
                removeClient(slot.clientId);
                break;
            }
        }

        ClientSession slot = new ClientSession(this);
        slot.sessionId = sessionId;
        slot.deviceName = name;
        slot.clientId = clientId;
        slot.sdk = sdk;

        // Takes the first view set whose sessionId is null. If all four are in use, the loop ends
        // without a break and the session keeps no video, label or preview views.
        for (int k = 0; k < 4; k++) {
            if (slotViews[k].sessionId != null) {
                continue;
            } else {
                slotViews[k].sessionId = sessionId;
                slotViews[k].clientId = clientId;
            }

            slot.videoView = slotViews[k].surface;
            slot.labelView = slotViews[k].titleText;
            slot.borderView = slotViews[k].border;

            // Add preview view
            slot.preview = slotViews[k].preview;
            slot.playButton = slotViews[k].thumbnailView;

            // Locks on the preview while setting its anchor, so the anchor is not changed in the
            // middle of another block that holds the same lock.
            synchronized (slot.preview) {
                slot.preview.anchorView = slot.videoView;
            }
            break;
        }

        // Audio is exclusive: the first session to arrive gets it, and later ones start muted
        // while any live session still has it.
        boolean hasActiveAudio = false;
        for (int l = 0; l < clients.size(); l++) {
            ClientSession activeSlot = clients.get(l);
            if (activeSlot.sessionId != null && activeSlot.audioOn) {
                hasActiveAudio = true;
                break;
            }
        }

        if (hasActiveAudio == false) {
            slot.audioOn = true;
        } else {
            slot.audioOn = false;
        }

        clients.add(slot);
        runOnUiThread(new RefreshListTask(this, slot));
        relayoutClients();

        // Start slot timer
        slot.clockTimer = new Timer();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        slot.clockTimer.scheduleAtFixedRate(new ClockTickTask(this, calendar, slot), 1000, 1000);
    }

    public static void resetClientBuffers(long clientId) {

        // Acts on the first entry whose clientId is nonzero and equal to the argument. A clientId
        // of 0 never matches, so the placeholder is never touched. Stops playback timing, rewinds
        // to 0 and drops the buffer.
        for (int i = 0; i < clients.size(); i++) {
            ClientSession slot = clients.get(i);
            if (!(slot.clientId != 0 && slot.clientId == clientId))
                continue;
            else {
                if (slot.bufferTimer != null) {
                    slot.bufferTimer.stop();
                    slot.bufferTimer = null;
                }

                slot.currentPlaybackTime = 0;
                slot.buffer = null;
                return;
            }
        }
    }

    public static void pauseClientBuffers(long clientId) {

        // Matches like resetClientBuffers. It stops the buffer timer and rewinds to 0 but keeps
        // the buffer, and clears the paused flag.
        for (int i = 0; i < clients.size(); i++) {
            ClientSession slot = clients.get(i);
            if (!(slot.clientId != 0 && slot.clientId == clientId))
                continue;
            else {
                if (slot.bufferTimer != null) {
                    slot.bufferTimer.stop();
                    slot.bufferTimer = null;
                }

                slot.currentPlaybackTime = 0;
                slot.paused = false;
                return;
            }
        }
    }

    /**
     * Returns -1 when no entry matches, so callers can tell an unknown client from a known one at
     * time 0.
     */
    public static double getCurrentPlaybackTime(long clientId) {

        for (int i = 0; i < clients.size(); i++) {
            ClientSession slot = clients.get(i);
            if (!(slot.clientId != 0 && slot.clientId == clientId))
                continue;
            else {
                return slot.currentPlaybackTime;
            }
        }

        return -1;
    }

    public static void handleClientEvent(long clientId, int videoState, int value) {
        for (int i = 0; i < clients.size(); i++) {
            ClientSession slot = clients.get(i);
            if (slot.clientId != 0 && slot.clientId == clientId) {
                // Only values 9 and 10 change anything: the idle timer stops, buffers are cleared,
                // and with videoState 1 the buffer reference is dropped too. Other values leave
                // the matched session as it was.
                if (value == 9 || value == 10) {
                    if (slot.idleTimer != null) {
                        slot.idleTimer.stop();
                        slot.idleTimer = null;
                    }

                    slot.clearBuffers();

                    boolean bVideoOn = videoState == 1;
                    if (bVideoOn == true) {
                        slot.buffer = null;
                    }
                }
                return;
            }
        }
    }

    public static void handleClientStatus(long clientId, int statusCode) {

        for (int i = 0; i < clients.size(); i++) {
            ClientSession slot = clients.get(i);
            if (!(slot.clientId != 0 && slot.clientId == clientId))
                continue;
            else {
                // Status 9 or 10 only stops the idle timer. Status 16 or 17 also destroys a live
                // Opus decoder and zeroes its handle so it is not destroyed twice, then clears
                // buffers. Any other code just clears buffers. Every matched case ends with paused
                // set to false.
                if (statusCode == 9 || statusCode == 10) {
                    if (slot.idleTimer != null) {
                        slot.idleTimer.stop();
                        slot.idleTimer = null;
                    }
                }
                else if (statusCode == 16 || statusCode == 17) {

                    if (slot.opusDecoder != 0) {
                        slot.mainActivity.sdk.OpusDecoderDestroy(slot.opusDecoder);
                        slot.opusDecoder = 0;
                    }

                    slot.clearBuffers();
                } else {
                    slot.clearBuffers();
                }

                slot.paused = false;
                return;
            }
        }
    }

    /**
     * Locks on the activity so removals don't interleave. After removal, index 0 is still the
     * local entry, so index 1 is the first remaining remote client and takes over audio when the
     * removed one had it. The list index i is captured before removal and passed to
     * NotifyListChangedTask.
     */
    public final void removeClient(long clientId) {
        // Remove the session
        synchronized (this) {
            for (int i = 0; i < clients.size(); i++) {
                ClientSession slot = clients.get(i);
                if (!(slot.clientId != 0 && slot.clientId == clientId))
                    continue;
                else {
                    // The entry is removed before the audio hand-off, so get(1) below sees the
                    // list as it is after removal. size() > 1 ensures a remote entry exists beyond
                    // the placeholder.
                    clients.remove(i);

                    // Allocate audio if needed
                    if (slot.audioOn == true && clients.size() > 1) {
                        ClientSession activeClient = clients.get(1);
                        activeClient.audioOn = true;
                    }

                    // The index posted is the removed entry's former position, captured before the
                    // removal shifted later entries down.
                    runOnUiThread(new NotifyListChangedTask(this, i));

                    if (slot.clockTimer != null) {
                        slot.clockTimer.cancel();
                    }

                    // Frees the view set owned by this client so addClient can reuse it for the
                    // next session.
                    for (int j = 0; j < 4; j++) {
                        if (slotViews[j].sessionId != null && slotViews[j].clientId == clientId) {
                            slotViews[j].sessionId = null;
                            break;
                        }
                    }

                    // UI-side cleanup is posted to the main thread, while slot.release() runs at
                    // once on the calling thread, still inside the lock.
                    runOnUiThread(new ReleaseClientRunnable(this, slot));
                    slot.release();
                    return;
                }
            }
        }
    }

    @Override
    public final void onEject(int sessionIndex) {
        try {
            // Index 0, the placeholder, can never be ejected. The request goes to the agent by
            // clientId, and any exception is swallowed.
            if (sessionIndex > 0 && clients.size() >= 2) {
                ClientSession slot = clients.get(sessionIndex);
                sdk.RemoveClient(slot.clientId);
            }
        }
        catch (Exception e) {
        }
    }

    public static ArrayList<ClientSession> getClients() {
        return clients;
    }

    @Override
    public final void onAudioToggle(int sessionIndex) {
        // Flips the chosen session's audio. When that turns it on, every other entry whose video
        // view has a tag is muted, keeping a single audio source. Nothing changes while only the
        // placeholder exists.
        if (sessionIndex < clients.size()) {
            ClientSession session = clients.get(sessionIndex);
            // Toggle audio state of session and make changes in the list view
            if (clients.size() > 1) {
                if (session.audioOn == true) {
                    session.audioOn = false;
                }
                else {
                    session.audioOn = true;
                }

                for (int j = 0; j < clients.size(); j++) {
                    ClientSession slot = clients.get(j);
                    if (slot.videoView != null && slot.videoView.getTag() != null && slot != session) {
                        if (session.audioOn == true) {
                            slot.audioOn = false;
                        }
                    }
                }

                runOnUiThread(new RefreshRunnable(this));
            }
        }
    }

    @Override
    public final int onTitleEdit(EditText titleView) {
        (new Handler()).postDelayed(new HideKeyboardRunnable(this, titleView), 100);
        return 0;
    }

    @Override
    public final void onBroadcastToggle() {
        // Alternates between stopping and resuming the broadcast, with broadcastPaused recording
        // which call came last.
        if (broadcastPaused == true) {
            sdk.ResumeBroadcast();
            broadcastPaused = false;
        }
        else {
            sdk.StopBroadcast();
            broadcastPaused = true;
        }
    }

    @Override
    public final void onSecurityToggle() {
        if (securityOn == true) {
            securityOn = false;
        }
        else {
            securityOn = true;
        }
    }

    /**
     * StreamListener: the options dialog names a session by the LevelHolder index of its video
     * view. Returns false when no session shows in that view.
     */
    @Override
    public final boolean selectDevice(int index) {
        // Maps the view index to the list position of the session shown there, then ejects it
        // through onEject, which again refuses position 0.
        int position = findClientByView(index);
        if (position < 0) {
            return false;
        }
        onEject(position);
        return true;
    }

    @Override
    public final boolean toggleDeviceAudio(int index) {
        int position = findClientByView(index);
        if (position < 0) {
            return false;
        }
        // Uses the same view-index lookup as selectDevice, then flips audio through onAudioToggle.
        onAudioToggle(position);
        return true;
    }

    /**
     * Called as a view's drag starts (true) and ends (false). Audio stays with the session that
     * has it.
     */
    @Override
    public final void setAudioEnabled(boolean enabled) {
    }

    /**
     * Returns the first list position whose video view carries a LevelHolder with this index, or
     * -1. Entries without a video view, like the placeholder or a session that found no free view
     * set, are skipped.
     */
    private int findClientByView(int index) {
        for (int i = 0; i < clients.size(); i++) {
            ClientSession slot = clients.get(i);
            if (slot.videoView != null && ((LevelHolder) slot.videoView.getTag()).index == index) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reuses the password dialog layout for a notification: the install button is hidden, the
     * title reads "title (detail)", and the message is prefixed with "Notification: ". It closes
     * only through OK, because a touch outside it is ignored.
     */
    static void showNotificationDialog(MainActivity activity, String title, String detail, String message) {
        android.support.v7.app.AlertDialog.Builder maker = new android.support.v7.app.AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.password_alert_dialog, null);
        maker.setView(dialogView);

        TextView titleView = (TextView) dialogView.findViewById(R.id.dialog_title);
        TextView messageView = (TextView) dialogView.findViewById(R.id.dialog_password);
        Button okBtn = (Button) dialogView.findViewById(R.id.dialog_ok_btn);
        ((Button) dialogView.findViewById(R.id.install_pro_btn)).setVisibility(View.GONE);

        titleView.setText(title + " (" + detail + ")");
        messageView.setText("Notification: " + message);

        final android.support.v7.app.AlertDialog alertDialog = maker.create();
        alertDialog.setOnShowListener(new TransparentBackgroundListener(alertDialog));
        okBtn.setOnClickListener(new DismissClickListener(alertDialog));
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Static helper that clears the visibility flag and applies it, taking the activity
     * explicitly.
     */
    static void hideFab(MainActivity activity) {
        activity.showFab = false;
        activity.updateFabVisibility();
    }
}
