/*
 * Drives the main screen of a viewer for live video from a Wi-Fi device. It creates a
 * LinkVideoCore, binds it as the renderer of the VideoSurfaceView, and routes the control buttons
 * to playback, recording, snapshot, file browsing, Wi-Fi info and settings. Every 2 seconds a
 * background thread posts a probe of the device's version endpoint to the UI thread. The probe's
 * outcome switches the screen between live video and the disconnected layout and sets the signal
 * icon. Settings dialogs send SSID, password, time, factory-reset and reboot commands over HTTP,
 * and remote browsing connects over FTP in an AsyncTask before opening FtpBrowserActivity2.
 */
package com.obrotro.ddoptics;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beringoptics.xeye.R;
import com.linkcard.media.LinkVideoCore;
import com.linkcard.media.VideoSurfaceView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends Activity {

    /**
     * Folder for recordings and snapshots. The static block gives it a starting path, and
     * initSaveDir replaces that path in onCreate before any capture button is wired.
     */
    public static String saveDir;
    /**
     * The device's address: the HTTP API, the FTP server and the video stream. The system property
     * device.host points them at another host.
     */
    static final String deviceHost = System.getProperty("device.host", "192.168.11.123");

    static {
        saveDir = Environment.getExternalStorageDirectory() + "/Xeye";
    }

    /**
     * Tracks whether the core is playing. togglePlayback flips it after each start or stop call,
     * so it must stay in step with those calls.
     */
    private boolean m_bPlaying = false;
    /**
     * Set only after startRecord returns 0 and cleared on stop. onBackPressed reads it to end a
     * running recording before the core is released.
     */
    private boolean m_bRecording = false;
    /**
     * Set by the first onResume. Later resumes return early after acquiring the wake lock.
     */
    private boolean m_bResumed = false;
    /**
     * Stop flag shared with the Wi-Fi polling thread and refreshWifiStatus. Once true, the loop
     * ends after its current sleep and no further probes are sent.
     */
    private boolean m_bExiting = false;
    /**
     * Keeps the screen bright while in the foreground. It is acquired in every onResume and
     * released in every onPause, so the two calls stay paired.
     */
    private PowerManager.WakeLock m_Wakelock;

    private TextView mRecorderTimer;
    private ProgressBar mPb;
    private ImageButton mBtnRecordMobile;
    private ImageButton mBtnPlayPause;
    private ImageButton mBtnSnapshot;
    private ImageButton mBtnWifiOnOff;
    private ImageButton mBtnFileBrowser;
    private ImageButton mBtnSetting;
    private SoundPool soundPool;
    private int clickSoundId;
    private VideoSurfaceView mGlView;
    private LinkVideoCore m_VideoCore;
    /**
     * Ticks the on-screen recording clock. A new Timer is created for each recording and cancelled
     * when the recording stops.
     */
    private Timer m_RecordTimer;
    private WifiManager wifiManager = null;
    private LinearLayout bottomLayout;

    private ImageButton connectWifiButton;
    private LinearLayout connectBar;
    private LinearLayout topBgLayout;
    private View bottomView;
    /**
     * Hides the bottom bar when message 1 arrives. Callers remove any pending 1 messages before
     * sending a new one, so only the latest 5-second countdown takes effect.
     */
    private Handler hideHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    bottomView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape hides the connect bar; every other orientation shows it. onCreate applies
        // the same rule at startup.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            connectBar.setVisibility(View.GONE);
        } else {
            connectBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * reqGlEsVersion keeps the major version in its upper 16 bits and the minor version in the
     * lower 16, so 0x20000 means OpenGL ES 2.0 or later. onCreate stops setup when this returns
     * false.
     */
    public static boolean supportsGles2(Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configInfo = am.getDeviceConfigurationInfo();
        return (configInfo.reqGlEsVersion >= 0x20000);
    }

    /**
     * Seconds elapsed in the current recording. It is reset when a recording starts and
     * incremented once per timer tick.
     */
    private int mRecorderTimeSec = 0;
    /**
     * Kept as a field because the two button listeners inside the dialog must dismiss it.
     */
    private CustomDialog alertDialogFileManager;
    private Dialog alertWiFiDialog;
    private Context mContext;

    /**
     * Takes the first usable storage root: public Pictures when external storage is mounted, then
     * each of two fixed mount points if it exists, then the data directory. mkdir creates only the
     * final Xeye folder under that root, and its result is not checked.
     */
    private void initSaveDir() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            saveDir = filePath + "/Xeye";
        } else if (new File("/mnt/sdcard2").exists()) {
            saveDir = "/mnt/sdcard2" + "/Xeye";
        } else if (new File("/mnt/emmc").exists()) {
            saveDir = "/mnt/emmc" + "/Xeye";
        } else {
            saveDir = Environment.getDataDirectory() + "/Xeye";
        }
        File file = new File(saveDir);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Called on every touch of the video. Showing the bar restarts the 5-second auto-hide. Hiding
     * it leaves any pending message, which later hides a bar that is already gone.
     */
    public void toggleBottomBar() {
        if (bottomView.getVisibility() == View.VISIBLE) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
            hideHandler.removeMessages(1);
            hideHandler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    /**
     * Last RSSI reading in dBm. refreshWifiStatus writes it on the UI thread.
     */
    private int level;
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        PowerManager pm=(PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // The lock is only created here. onResume acquires it, so the screen stays bright only
        // while the activity is resumed.
        m_Wakelock=pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Cam802:Cam802");
        mContext=this;

        PermissionUtils.requestStoragePermission(this, this);
        initSaveDir();
        ActivityHelper.applyWindowFlags(this, this);
        ActivityHelper.applyScreenOn(this, this);
        ActivityHelper.applyOrientation(this, this);

        // A Cam802 folder in the storage root, separate from saveDir, created only if it is
        // absent.
        File file=new File(Environment.getExternalStorageDirectory() + "/Cam802");
        if(!file.exists())
            file.mkdir();
        setContentView(R.layout.main);
        m_VideoCore=new LinkVideoCore();
        // The core is initialised with the device host before it is attached as the surface
        // renderer below.
        m_VideoCore.sysinit2(deviceHost);
        mRecorderTimer=findViewById(R.id.mRecorderTimer);
        mPb=findViewById(R.id.mPB);
        mBtnRecordMobile=findViewById(R.id.mBtnRecordMobile);
        mBtnPlayPause=findViewById(R.id.mBtnPlayPause);
        mBtnSnapshot=findViewById(R.id.mBtnSnapshot);
        mBtnWifiOnOff=findViewById(R.id.mBtnWifiOnOff);
        mBtnFileBrowser=findViewById(R.id.mBtnFileBrowser);
        mBtnSetting=findViewById(R.id.mBtnSetting);
        connectWifiButton = findViewById(R.id.connect_wifi);
        bottomView = findViewById(R.id.view_bottom);
        connectBar = findViewById(R.id.connect_bar);
        // Applies the connect-bar rule once at startup. After that, onConfigurationChanged keeps
        // the bar matched to the orientation.
        int toOrientation = this.getResources().getConfiguration().orientation;
        if (toOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            connectBar.setVisibility(View.GONE);
        } else if (toOrientation == Configuration.ORIENTATION_PORTRAIT) {
            connectBar.setVisibility(View.VISIBLE);
        }
        topBgLayout = findViewById(R.id.ll_top_bg);
        // Each control button runs its action, then restarts the auto-hide countdown. The bar
        // therefore stays visible for 5 seconds after the last press.
        mBtnRecordMobile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleRecord();
                hideHandler.removeMessages(1);
                hideHandler.sendEmptyMessageDelayed(1, 5000);
            }
         });

        mBtnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
                hideHandler.removeMessages(1);
                hideHandler.sendEmptyMessageDelayed(1, 5000);
            }
        });
        mBtnSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeSnapshot();
                hideHandler.removeMessages(1);
                hideHandler.sendEmptyMessageDelayed(1, 5000);
            }
        });
        mBtnFileBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileManager();
                hideHandler.removeMessages(1);
                hideHandler.sendEmptyMessageDelayed(1, 5000);
            }
        });
        mBtnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingDialog();
                hideHandler.removeMessages(1);
                hideHandler.sendEmptyMessageDelayed(1, 5000);
            }
        });
        mBtnWifiOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWifiInfo();
                hideHandler.removeMessages(1);
                hideHandler.sendEmptyMessageDelayed(1, 5000);
            }
        });
        // Opens the system Wi-Fi settings so the user can join the device network. This button
        // leaves the auto-hide timer alone.
        connectWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
        mGlView=findViewById(R.id.mGlView);
        mGlView.setRenderer(m_VideoCore);
        // Returning false passes the touch on to the view's own handling after the bar is toggled.
        mGlView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toggleBottomBar();
                return false;
            }
        });

        // Without GLES 2 the method returns here. The click sound, the SSID read, the Wi-Fi
        // manager and polling are then never set up.
        if(!supportsGles2(this)) {
            Toast.makeText(this, "do not support gels2",Toast.LENGTH_LONG).show();
            return;
        }
        // Up to 10 simultaneous streams on the system audio stream. The loaded click is played
        // after a successful snapshot.
        soundPool=new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        clickSoundId=soundPool.load(this, R.raw.camera_click,1);
        bottomLayout=findViewById(R.id.view_bottom);

        // Seeds ssid from the phone's current network. showWifiInfoDialog reads it again when
        // Wi-Fi is connected.
        ssid = getWifiSsid();
        // Passing false selects the pause icon.
        updatePlayPauseIcon(false);

        // wifiManager must be assigned before polling starts, because every successful probe reads
        // RSSI from it.
        wifiManager =(WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
        startWifiPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_Wakelock.acquire();
        if(m_bResumed) {
            return;
        }
        m_bResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_Wakelock.release();
    }

    @Override
    protected void onDestroy() {
        // ends the link polling
        m_bExiting = true;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(getString(R.string.exit_app));
        builder.setTitle(R.string.system_warning);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stops a running recording first and cancels its timer, so the clock stops before
                // playback and the core are torn down.
                if (m_bRecording) {
                    m_bRecording = false;
                    m_VideoCore.stopRecord();
                    setRecordTimerRunning(false);
                }
                // Set before teardown so the polling thread and refreshWifiStatus send no more
                // probes.
                m_bExiting = true;
                m_VideoCore.stopPlayback();
                m_VideoCore.sysuninit();
                dialog.dismiss();
                MainActivity.this.finish();
                onDestroy();
                // System.exit ends the process right after finish, so queued callbacks and pending
                // HTTP replies never run.
                System.exit(0);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dlg = builder.create();
        dlg.show();
        // Dialog buttons exist only once the dialog is shown, so the styling has to follow show().
        // Both buttons get the same selector and white text.
        Button btnPositive = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setBackground(getResources().getDrawable(R.drawable.btn_color_selector));
        btnPositive.setTextColor(Color.WHITE);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) btnPositive.getLayoutParams();
        layoutParams.rightMargin = 8;
        Button btnNegative = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setBackground(getResources().getDrawable(R.drawable.btn_color_selector));
        btnNegative.setTextColor(Color.WHITE);
    }

    /**
     * true shows the play icon, meaning playback is stopped. false shows the pause icon.
     */
    private void updatePlayPauseIcon(boolean isPause) {
        if (isPause) {
            mBtnPlayPause.setImageResource(R.drawable.btn_play);
        } else {
            mBtnPlayPause.setImageResource(R.drawable.btn_pause);
        }
    }

    /**
     * With true, starts a fresh clock from zero. With false, hides the clock, resets its text and
     * cancels the timer if one was ever created.
     */
    private void setRecordTimerRunning(boolean run) {
        if(run) {
            // Reset as a recording starts, on the thread that starts it, not while a timer runs.
            mRecorderTimeSec = 0;
            m_RecordTimer = new Timer();
            mRecorderTimer.setVisibility(View.VISIBLE);
            // Delay 0 and period 1000 ms, so the first tick shows 00:00:00 at once and each later
            // tick adds a second.
            m_RecordTimer.schedule(new TimerTask() {
                public void run() {
                    int h, m, s;
                    // Example: 3725 seconds gives s = 5, m = 125 / 60 = 2 and h = 1, shown as
                    // 01:02:05.
                    s = mRecorderTimeSec%60;
                    m = (mRecorderTimeSec%3600)/60;
                    h = mRecorderTimeSec/3600;
                    final String hString = String.format("%02d", h);
                    final String mString = String.format("%02d", m);
                    final String sString = String.format("%02d", s);
                    // The text is computed on the Timer thread, but the view may only be changed
                    // on the UI thread, so the update is posted there.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mRecorderTimer.setText(hString + ":" + mString + ":" + sString);
                        }
                    });
                    mRecorderTimeSec++;
                }

            },0, 1000);
        } else {
            mRecorderTimer.setVisibility(View.INVISIBLE);
            mRecorderTimer.setText("00:00");
            if(m_RecordTimer!=null) {
                m_RecordTimer.cancel();
            }
        }
    }

    /**
     * Calls stop or start according to the current flag, sets the icon for the new state, then
     * flips the flag in either case.
     */
    private void togglePlayback() {
        if(m_bPlaying)  {
            m_VideoCore.stopPlayback();
            updatePlayPauseIcon(true);
        } else {
            m_VideoCore.startPlayback();
            updatePlayPauseIcon(false);
        }
        m_bPlaying = !m_bPlaying;
    }

    /**
     * Starts a recording into saveDir when none is running and stops it otherwise. The clock runs
     * only when the core accepts the file, that is when startRecord returns 0.
     */
    private void toggleRecord() {
        if(!m_bRecording) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date(System.currentTimeMillis());

            // The name is video_ plus a 14-digit timestamp to the second plus .mp4. Two starts
            // within the same second produce the same path.
            String fn = saveDir + "/video_" + format.format(date) + ".mp4";
            int ret = m_VideoCore.startRecord(fn);
            if(ret ==0 ) {
                m_bRecording = true;
                setRecordTimerRunning(m_bRecording);
            } else {
                showToast(getString(R.string.ftsr));
            }
        } else {
            m_VideoCore.stopRecord();
            m_bRecording = false;
            setRecordTimerRunning(m_bRecording);
        }
    }

    private void takeSnapshot() {
        // Writes img_ plus the same 14-digit timestamp plus .jpg into saveDir.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        String fn = saveDir + "/img_" + format.format(date) + ".jpg";
        int ret = m_VideoCore.snapshot(fn);
        // A return of 0 counts as success. Only then does the click sound play; any other value
        // shows the failure text.
        if(ret==0) {
            showToast(getString(R.string.success));
            soundPool.play(clickSoundId, 1,1, 0,0,1);
        } else {
            showToast(getString(R.string.fttp));
        }
    }

    /**
     * Posts to the UI thread, so the HTTP result callbacks can call it without switching threads
     * themselves.
     */
    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Offers local or remote browsing. Both choices dismiss this dialog through the field before
     * acting.
     */
    private void showFileManager() {
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
        builder.setTitle(R.string.FileManager);
        View viewFileManager = LayoutInflater.from(this).inflate(R.layout.cus_alert_filemanager, null);
        Button btnLocalFile = viewFileManager.findViewById(R.id.mLocalFile);
        Button btnRemoteFile = viewFileManager.findViewById(R.id.mRomoteFile);
        btnLocalFile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialogFileManager.dismiss();
                Intent intent = new Intent();
                // Targets LookbackActivity by class name inside this package. If it cannot be
                // started, startActivitySafely drops the error.
                intent.setComponent(new ComponentName(getPackageName(), "com.obrotro.ddoptics.LookbackActivity"));
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                MainActivity.startActivitySafely(MainActivity.this, intent);
            }
        });
        btnRemoteFile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialogFileManager.dismiss();
                // The constructor creates saveDir if it is missing. execute then passes the device
                // host and three fixed strings to FtpManager.connect on a background thread.
                FtpBrowseTask browseTask = new FtpBrowseTask(saveDir);
                browseTask.execute(deviceHost, "21", "123", "111");
            }
        });
        builder.setContent(viewFileManager);
        alertDialogFileManager = builder.create();
        alertDialogFileManager.show();
    }

    /**
     * Ignores a null intent and adds FLAG_ACTIVITY_NEW_TASK. A missing activity or a
     * SecurityException is caught and nothing is shown to the user.
     */
    private static void startActivitySafely(Activity activity, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        } catch (SecurityException e) {
        }
    }

    /**
     * Runs until m_bExiting becomes true. Each pass posts refreshWifiStatus to the UI thread and
     * then sleeps 2000 ms, so the icon and video visibility can lag by up to about 2 seconds.
     */
    private void startWifiPolling() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!m_bExiting) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshWifiStatus();
                        }
                    }) ;

                    try {
                        // An interrupt is only printed. The loop continues and still checks
                        // m_bExiting.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Posts the dialog build to the UI thread, where dialogs must be created.
     */
    private void showWifiInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWifiInfoDialog();
            }
        });
    }

    /**
     * Probes the device's version endpoint. A failure means the device is unreachable: the icon is
     * disabled, both bars are shown and the video is hidden. Any success means it is reachable,
     * whatever the body contains.
     */
    private void refreshWifiStatus() {
        if (m_bExiting) {
            return;
        }
        String url = "http://" + deviceHost + "/api/version";
        httpClient.fetchJson(url, new JsonFetcher.FetchListener() {
            @Override
            public void onFailure(int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure path: shows the disconnected icon, both bars and the top
                        // background. The surface is hidden only if it is visible, so repeated
                        // failures change nothing.
                        mBtnWifiOnOff.setImageResource(R.drawable.wifi_disabled);
                        bottomView.setVisibility(View.VISIBLE);
                        topBgLayout.setVisibility(View.VISIBLE);
                        if (mGlView.getVisibility() == View.VISIBLE) {
                            mGlView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success path: hides the top background and reveals the video surface,
                        // then maps the phone's RSSI to one of four icons.
                        topBgLayout.setVisibility(View.INVISIBLE);
                        if (mGlView.getVisibility() == View.INVISIBLE) {
                            mGlView.setVisibility(View.VISIBLE);
                        }

                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        level = wifiInfo.getRssi();
                        // The branches share their boundaries, and the first match wins. For
                        // example, -55 gives wifi_4, -60 gives wifi_3, -70 gives wifi_3 and -90
                        // gives wifi_1. Readings above 0 or below -100 fall to the last branch,
                        // which also shows wifi_4.
                        if (level <= 0 && level >= -55) {//信号最好
                            mBtnWifiOnOff.setImageResource(R.drawable.wifi_4);
                        } else if (level <= -55 && level >= -70) {//信号较好
                            mBtnWifiOnOff.setImageResource(R.drawable.wifi_3);
                        } else if (level <= -70 && level >= -85) {//信号弱
                            mBtnWifiOnOff.setImageResource(R.drawable.wifi_2);
                        } else if (level <= -85 && level >= -100) {//信号无
                            mBtnWifiOnOff.setImageResource(R.drawable.wifi_1);
                        } else {
                            mBtnWifiOnOff.setImageResource(R.drawable.wifi_4);
                        }
                    }
                });
            }

        }, VersionCmdInfo.class);
    }

    private Dialog factoryResetDialog;
    private Dialog updateSsidDialog;
    private Dialog updatePwdDialog;
    /**
     * Builds the info dialog with the stored SSID, then asks the device for its version. The
     * dialog is shown in every outcome, but the version and serial fields are filled only when the
     * reply's code is 0.
     */
    private void showWifiInfoDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View viewWifiInfo = inflater.inflate(R.layout.wifi_info_dialog, null);
        AlertDialog.Builder wifiInfoDialogBuilder = new AlertDialog.Builder(this);
        TextView textWifiSSID = viewWifiInfo.findViewById(R.id.mWiFiDialogTextSSID);
        textWifiSSID.setText(ssid);
        final TextView textDeviceVersion = viewWifiInfo.findViewById(R.id.mWiFiDialogTextDeviceVersion);
        final TextView textHardwareSN = viewWifiInfo.findViewById(R.id.mWiFiDialogTextHardwareSN);
        Button btnClose = viewWifiInfo.findViewById(R.id.mWiFiDialogBtnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertWiFiDialog.dismiss();
            }
        });
        wifiInfoDialogBuilder.setView(viewWifiInfo);
        alertWiFiDialog = wifiInfoDialogBuilder.create();

        // When Wi-Fi is connected, ssid is read again and kept for later use. The label above
        // already holds the value from before this read.
        boolean isWifiConnect = isWifiConnected();
        if (isWifiConnect) {
            ssid = getWifiSsid();
        }
        // Uses the static version url. Every callback posts to the UI thread before showing the
        // dialog.
        httpClient.fetchJson(url, new JsonFetcher.FetchListener() {
                    @Override
                    public void onFailure(int statusCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alertWiFiDialog.show();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final Object result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null result, or any code other than 0, leaves the version and
                                // serial fields empty in the layout.
                                VersionCmdInfo versionCmdInfo = (VersionCmdInfo) result;
                                if (versionCmdInfo != null) {
                                    if (versionCmdInfo.getCode() == 0) {
                                        textHardwareSN.setText(versionCmdInfo.getHwid());
                                        textDeviceVersion.setText(versionCmdInfo.getVersion());
                                        alertWiFiDialog.show();
                                    } else {
                                        alertWiFiDialog.show();
                                    }
                                } else {
                                    alertWiFiDialog.show();
                                }
                            }
                        });
                    }
                },
                VersionCmdInfo.class);
    }

    private Dialog settingDialog;

    /**
     * Each settings button opens its follow-up dialog or request first, then dismisses this dialog
     * through the field.
     */
    private void showSettingDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View settingView = inflater.inflate(R.layout.setting_dialog, null);
        final AlertDialog.Builder settingBuilder = new AlertDialog.Builder(this);
        Button btnUpdateSSID = settingView.findViewById(R.id.mSettingDialogBtnUpdateSSID);
        Button btnUpdatePWD = settingView.findViewById(R.id.mSettingDialogBtnUpdatePWD);
        Button btnFactoryReset = settingView.findViewById(R.id.mSettingDialogBtnFactoryReset);
        Button btnsync = settingView.findViewById(R.id.mSettingDialogBtnSyncTime);
        btnUpdateSSID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdateSsidDialog();
                settingDialog.dismiss();
            }
        });
        btnUpdatePWD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdatePwdDialog();
                settingDialog.dismiss();
            }
        });
        btnsync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncTime();
                settingDialog.dismiss();
            }
        });
        btnFactoryReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFactoryResetDialog();
                settingDialog.dismiss();
            }
        });
        settingBuilder.setView(settingView);
        settingDialog = settingBuilder.create();
        settingDialog.show();
    }


    /**
     * Reads the connection state of the Wi-Fi network type. Only CONNECTED counts; connecting or
     * suspended states return false.
     */
    public boolean isWifiConnected() {
        ConnectivityManager connectivityManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State state = wifiNetworkInfo.getState();
        return state == NetworkInfo.State.CONNECTED;
    }

    /**
     * Chooses by API level. API 27 reads the active network's extra info. API 29 and above always
     * return unknown id. API 28 and anything at or below 26 read WifiInfo.getSSID.
     */
    public String getWifiSsid() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // A missing or disconnected network, or null extra info, falls through to unknown
                // id.
                if (networkInfo != null && networkInfo.isConnected()) {
                    String wifiName = networkInfo.getExtraInfo();
                    if (null != wifiName) {
                        return wifiName.replace("\"", "");
                    }
                }
            }
            return "unknown id";
        } else {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                ssid = wifiInfo.getSSID();
            } else {
                // From KitKat on, the SSID arrives wrapped in double quotes, so every quote is
                // removed. For example, a quoted Cam becomes Cam.
                ssid = wifiInfo.getSSID().replace("\"", "");
            }
            return ssid;
        }
    }

    /**
     * Validates the typed SSID, sends it to the device and, on code 0, offers a reboot. Every
     * outcome dismisses this dialog.
     */
    private void showUpdateSsidDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View updateSsidView = inflater.inflate(R.layout.updatessid_dialog, null);
        final EditText editSsidUpdate = updateSsidView.findViewById(R.id.mUpdateSSIDDialogEditSSID);
        Button btnUpdateOk = updateSsidView.findViewById(R.id.mUpdateSSIDDialogBtnOk);
        AlertDialog.Builder updateSsidDialogBuilder = new AlertDialog.Builder(this);
        updateSsidDialogBuilder.setTitle(getString(R.string.mwssid));

        btnUpdateOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newSsid = editSsidUpdate.getText().toString().trim();
                // After trimming, the SSID must be 1 to 32 characters with no space. For example,
                // my cam is rejected and the request is never sent.
                if (newSsid.length() < 1 || newSsid.length() > 32 || newSsid.indexOf(" ") >= 0) {
                    updateSsidDialog.dismiss();
                    showToast(getString(R.string.ftsws_length));
                    return;
                }
                // Uri.encode percent-encodes the SSID so characters such as & or # cannot break
                // the query string.
                String urlSSID = "http://" + deviceHost + "/api/setssid?ssid=" + Uri.encode(newSsid);
                httpClient.fetchJson(urlSSID, new JsonFetcher.FetchListener() {
                            @Override
                            public void onFailure(int statusCode) {
                                updateSsidDialog.dismiss();
                                showToast(getString(R.string.ftsws));
                            }

                            @Override
                            public void onSuccess(final Object result) {
                                // A reply is treated as success only if it parses to a non-null
                                // ResponseCode with code 0. Only then does the reboot dialog
                                // follow.
                                ResponseCode wifiSSIDCmdInfo = (ResponseCode) result;
                                if (wifiSSIDCmdInfo != null) {
                                    if (wifiSSIDCmdInfo.getCode() == 0) {
                                        showToast(getString(R.string.ssws));
                                        updateSsidDialog.dismiss();
                                        showRebootDialog();
                                    } else {
                                        updateSsidDialog.dismiss();
                                        showToast(getString(R.string.ftsws));
                                    }
                                } else {
                                    updateSsidDialog.dismiss();
                                    showToast(getString(R.string.ftsws));
                                }
                            }
                        },
                        ResponseCode.class);
            }
        });
        updateSsidDialogBuilder.setView(updateSsidView);
        updateSsidDialog = updateSsidDialogBuilder.create();
        updateSsidDialog.show();
    }

    private void showUpdatePwdDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View updatePwdView = inflater.inflate(R.layout.updatepwd_dialog, null);
        Button btnUpdatePwdOk = updatePwdView.findViewById(R.id.mUpdatePWDDialogBtnOk);
        final EditText editPwdUpdate = updatePwdView.findViewById(R.id.mUpdatePWDDialogEditPwd);
        AlertDialog.Builder updatePwdDialogBuilder = new AlertDialog.Builder(this);
        updatePwdDialogBuilder.setTitle(getString(R.string.mwpd));
        btnUpdatePwdOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = editPwdUpdate.getText().toString().trim();
                // After trimming, the password must be 8 to 16 characters. For example, a
                // 7-character entry is rejected without a request.
                if (password.length() < 8 || password.length() > 16) {
                    updatePwdDialog.dismiss();
                    showToast(getString(R.string.ftswp_length));
                    return;
                }
                // Encoded the same way as the SSID. A code-0 reply leads to the reboot dialog.
                String urlPwd = "http://" + deviceHost + "/api/setpasswd?pswd=" + Uri.encode(password);
                httpClient.fetchJson(urlPwd, new JsonFetcher.FetchListener() {
                            @Override
                            public void onFailure(int statusCode) {
                                updatePwdDialog.dismiss();
                                showToast(getString(R.string.ftswp));
                            }

                            @Override
                            public void onSuccess(final Object result) {
                                ResponseCode updatePwdCmdInfo = (ResponseCode) result;
                                if (updatePwdCmdInfo != null) {
                                    if (updatePwdCmdInfo.getCode() == 0) {
                                        updatePwdDialog.dismiss();
                                        showToast(getString(R.string.sswp));
                                        showRebootDialog();
                                    } else {
                                        updatePwdDialog.dismiss();
                                        showToast(getString(R.string.ftswp));
                                    }
                                } else {
                                    updatePwdDialog.dismiss();
                                    showToast(getString(R.string.ftswp));
                                }

                            }
                        },
                        ResponseCode.class);
            }
        });
        updatePwdDialogBuilder.setView(updatePwdView);
        updatePwdDialog = updatePwdDialogBuilder.create();
        updatePwdDialog.show();
    }

    /**
     * Sends the phone's local time to the device as a yyyy-MM-dd HH:mm:ss value through OkHttp
     * rather than JsonFetcher. The reply body is not parsed.
     */
    private void syncTime() {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        final String syncUrl = "http://" + deviceHost + "/api/trio_tmr?val=" + date;
        // A new client is built for each sync. It has a 3-second connect timeout and retries on
        // connection failure.
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(3, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(syncUrl)
                .build();
        Call call = client.newCall(request);
        // enqueue runs the callbacks on OkHttp's own thread, so both outcomes post their toast to
        // the main looper.
        call.enqueue((new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this.mContext, getString(R.string.stf), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read fully before the status is checked. Any 2xx status shows the
                // success text and any other shows the failure text.
                final String jsonString = new String(response.body().bytes());
                final boolean ok = response.isSuccessful();
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this.mContext, getString(ok ? R.string.sts : R.string.stf), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }));
    }

    /**
     * One fetcher shared by the probe, info, SSID, password, factory-reset and reboot requests.
     */
    private JsonFetcher httpClient = new JsonFetcher();
    private static final String url = "http://" + deviceHost + "/api/version";
    /**
     * Shown in the info dialog until getWifiSsid replaces it.
     */
    private String ssid = "Please Open Wi-Fi";
    private boolean isSettingSSID = false;

    /**
     * Asks for confirmation, then sends the reconfig command. Any reply other than code 0,
     * including a failure or null, shows the failure toast. Every outcome dismisses the dialog.
     */
    private void showFactoryResetDialog() {
        AlertDialog.Builder factoryResetDialogBuilder = new AlertDialog.Builder(this);
        factoryResetDialogBuilder.setTitle(R.string.str_factory_default);
        factoryResetDialogBuilder.setMessage(R.string.str_factory_default_prompt);
        factoryResetDialogBuilder.setPositiveButton(R.string.confirm_dlg_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                httpClient.fetchJson("http://" + deviceHost + "/api/reconfig" ,
                        new JsonFetcher.FetchListener() {
                            @Override
                            public void onFailure(int statusCode) {
                                factoryResetDialog.dismiss();
                                showToast(getString(R.string.ftfr));
                            }

                            @Override
                            public void onSuccess(final Object result) {
                                ResponseCode factoryResetCmdInfo = (ResponseCode) result;
                                if (factoryResetCmdInfo != null) {
                                    if (factoryResetCmdInfo.getCode() == 0) {
                                        factoryResetDialog.dismiss();
                                        showToast(getString(R.string.success_f_r));
                                    } else {
                                        factoryResetDialog.dismiss();
                                        showToast(getString(R.string.ftfr));
                                    }
                                } else {
                                    factoryResetDialog.dismiss();
                                    showToast(getString(R.string.ftfr));
                                }
                            }
                        },
                        ResponseCode.class);
            }
        })
                .setNegativeButton(R.string.confirm_dlg_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        factoryResetDialog.dismiss();
                    }
                });
        factoryResetDialog = factoryResetDialogBuilder.create();
        factoryResetDialog.show();
    }

    private Dialog rebootDialog;

    /**
     * Shown after a successful SSID or password change. Confirming sends the reboot command, and
     * the dialog is dismissed whatever the reply is.
     */
    private void showRebootDialog() {
        AlertDialog.Builder rebootDialogBuilder = new AlertDialog.Builder(this);
        rebootDialogBuilder.setTitle(getString(R.string.success));
        rebootDialogBuilder.setMessage(getString(R.string.tip_reboot_device));
        rebootDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        httpClient.fetchJson("http://" + deviceHost + "/api/reboot" ,
                                new JsonFetcher.FetchListener() {
                                    @Override
                                    public void onFailure(int statusCode) {
                                        rebootDialog.dismiss();
                                    }

                                    @Override
                                    public void onSuccess(final Object result) {
                                        ResponseCode rebootCmdInfo = (ResponseCode) result;
                                        if (rebootCmdInfo != null) {
                                            if (rebootCmdInfo.getCode() == 0) {
                                                rebootDialog.dismiss();
                                            } else {
                                                rebootDialog.dismiss();
                                            }
                                        } else {
                                            rebootDialog.dismiss();
                                        }
                                    }
                                },
                                ResponseCode.class);
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        rebootDialog = rebootDialogBuilder.create();
        rebootDialog.show();
    }

    /**
     * Connects to the device over FTP away from the UI thread while a progress dialog blocks
     * input. It opens the browser only if the connection succeeds.
     */
    private class FtpBrowseTask extends AsyncTask<String, Void, String> {

        private boolean connected = false;
        private ProgressDialog progressDialog;

        /**
         * Creates the download folder if it is missing, before the task runs.
         */
        public FtpBrowseTask(String dir) {
            File fileDir = new File(dir);
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.pwc));
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss it before the connect attempt finishes.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... parameters) {
            // The outcome is kept in connected because doInBackground always returns null.
            // onPostExecute reads it back on the UI thread.
            connected = FtpManager.getInstance().connect(parameters);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On success the FTP browser activity is opened. On failure a short toast is shown
            // instead.
            if (connected) {
                Intent intent = new Intent(mContext, FtpBrowserActivity2.class);
                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext, "connect failed.", Toast.LENGTH_SHORT).show();
            }
            // The progress dialog is dismissed in both cases, after the outcome is acted on.
            progressDialog.dismiss();
        }
    }
}
