/*
 * Shows an in-progress voice call. On creation it gets the shared CallingService instance with its
 * own handler, starts a call from the intent's number and name if none is running, and fills in
 * the contact name, head image, number and location. Check boxes, dial-pad buttons and volume keys
 * act on the NgnAVSession found by the service's call id. A connectivity receiver and the end
 * button stop the call and set callEnded. The wake lock is replaced on each resume, released on
 * pause and toggled by the proximity sensor. On destroy, the is_call extra and callEnded decide
 * whether to return to the main activity or open CallDialogActivity for a mobile number.
 */
package com.talletia.moa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.service.CallingService;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.HeadImageLoader;
import com.talletia.moa.util.ToolPackages;
import com.talletia.moa.view.FlipAnimation;

import java.lang.reflect.Method;

import org.doubango.ngn.sip.NgnAVSession;

public class CallingActivity extends BaseActivity implements
        SensorEventListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = CallingActivity.class.getCanonicalName();
    private ImageView signalBar1, signalBar2, signalBar3, signalBar4, signalBar5;
    private TextView numberText, signalText, locationText;
    /**
     * Recreated on every onResume; onPause, onDestroy and onSensorChanged all act on whichever
     * instance is current.
     */
    private PowerManager.WakeLock wakeLock; // 电源锁
    private SensorManager sensorManager;
    private ToneGenerator toneGenerator;
    /**
     * Received-byte total from the previous updateSignal call; it starts at 0, so the first update
     * measures every byte received since boot and will usually show full bars.
     */
    private long lastRxBytes;
    EditText keyInput;
    TableLayout keyList;
    /**
     * Read by updateViewVisibility to choose between the keypad-hide button and the option row
     * plus hint; set true by the key check box and false by the hide button.
     */
    boolean keyboardShown;
    /**
     * Set when the call is stopped from this screen, by the end button or by network loss; when it
     * is true, onDestroy does not open CallDialogActivity.
     */
    boolean callEnded;

    /**
     * Obtained in initViews; every call action here goes through it or through the session found
     * by its call id.
     */
    public CallingService callService;
    TextView hintText;
    /**
     * Reacts only to connectivity changes that leave no usable network; it then ends the call and
     * sets callEnded so onDestroy skips the dialog.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && !BaseUtil.isNetworkAvailable(context)) {
                MOAApp.getMOAContext().showToast(R.string.toast_network_error);
                Log.d("phoneCall", "stop call caused by networkdisconnected!");
                callService.stopCall();
                callEnded = true;
            }
        }
    };

    /**
     * Passed to CallingService.getInstance in initViews; field initialisation creates it before
     * onCreate runs, so it exists when that call is made.
     */
    Handler callHandler = new CallingHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_calling);
        initViews();

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity instance.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        // 申请设备电源锁
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Releases any lock left from an earlier resume before the field is overwritten, so a held
        // lock is not lost.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // A dim-screen lock keeps the screen on during the call; ON_AFTER_RELEASE resets the
        // user-activity timer on release, so the screen does not go dark the moment the lock is
        // dropped.
        wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, "MyPower");
        wakeLock.acquire();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the acquire in onResume.
        wakeLock.release();
    }

    @Override
    protected void onDestroy() {
        // Proximity callbacks stop first, so onSensorChanged cannot touch the wake lock once it
        // has been released below.
        sensorManager.unregisterListener(this);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (networkReceiver != null) {
            this.unregisterReceiver(networkReceiver);
        }

        // Calls flagged is_call return to the main activity with FLAG_ACTIVITY_CLEAR_TOP, so any
        // activities above it are cleared; current_time gives that intent the moment of return.
        if(getIntent().getBooleanExtra("is_call",false)){
            Intent intent = new Intent(this,MOAMainActivty.class);
            intent.putExtra("current_time", System.currentTimeMillis());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else{
            // Otherwise CallDialogActivity opens only when the service timer count is zero or
            // below, the call was not ended here, and the number passes the mobile check. For
            // example, name "Desk" with number 13800000000 gives callName "Desk:13800000000",
            // while a blank name gives just the number.
            if (callService.getcTimer().getCount() <= 0 && !callEnded) {
                String flagCallTel = getIntent().getStringExtra("flagCallTel");
                if(!BaseUtil.isBlankStr(flagCallTel) && ToolPackages.isMobileNO(flagCallTel)){
                    Intent intent = new Intent(this, CallDialogActivity.class);
                    String flagCallName = getIntent().getStringExtra("flagCallName");
                    if(BaseUtil.isBlankStr(flagCallName))
                        flagCallName = flagCallTel;
                    else
                        flagCallName = flagCallName + ":" +flagCallTel;
                    intent.putExtra("callName", flagCallName);
                    intent.putExtra("calltel",flagCallTel);

                    this.startActivity(intent);
                }

            }
        }



        super.onDestroy();
    }

    /**
     * Wires views and listeners, then starts the call if needed; callService is set here and read
     * later by the click, check, key and destroy handlers.
     */
    private void initViews() {
        keyList = (TableLayout) findViewById(R.id.klv_key_list);
        // Keeps the drawing cache for animations, so the flip in animateKeyList can reuse it.
        keyList.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

        keyInput = (EditText) findViewById(R.id.btn_keycode_input);
        keyInput.setOnTouchListener(new HideKeyboardTouchListener(this));
        // Above API 10 the soft keyboard is suppressed through reflection; older versions fall
        // back to a null input type. Either way, digits come only from the on-screen dial pad.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
            disableSoftInput(keyInput);
        else keyInput.setInputType(EditorInfo.TYPE_NULL);

        callService = CallingService.getInstance(callHandler);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Proximity readings drive the wake lock in onSensorChanged; SENSOR_DELAY_GAME delivers
        // them quickly as the phone nears the ear.
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_GAME);
        TextView callName = (TextView) findViewById(R.id.tv_call_name);
        ImageView img_head = (ImageView) findViewById(R.id.iv_header);
        hintText = (TextView) findViewById(R.id.tv_hint);
        numberText = (TextView) findViewById(R.id.tv_num);
        signalText = (TextView) findViewById(R.id.tv_signal);
        locationText = (TextView) findViewById(R.id.tv_location);
        signalBar1 = (ImageView) findViewById(R.id.iv_signal1);
        signalBar2 = (ImageView) findViewById(R.id.iv_signal2);
        signalBar3 = (ImageView) findViewById(R.id.iv_signal3);
        signalBar4 = (ImageView) findViewById(R.id.iv_signal4);
        signalBar5 = (ImageView) findViewById(R.id.iv_signal5);
        callEnded = false;

        findViewById(R.id.btn_delete).setOnClickListener(this);

        ((CheckBox) findViewById(R.id.chk_calling_unhands)).setOnCheckedChangeListener(this);
        ((CheckBox) findViewById(R.id.chk_calling_mute)).setOnCheckedChangeListener(this);
        ((CheckBox) findViewById(R.id.chk_calling_key)).setOnCheckedChangeListener(this);
        // 100 is the top of ToneGenerator's 0–100 volume range; this generator plays local DTMF
        // feedback in onClick.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

        // If the service already has a call running, the intent's number and name are ignored, and
        // the running call's details are shown below.
        if (!callService.isCalling()) {
            callService.setCallTel(getIntent().getStringExtra("flagCallTel"));
            callService.setCallName(getIntent().getStringExtra("flagCallName"));

            callService.startCall();
        }

        // initHeadImage
        HeadImageLoader.displayBigHead(
                ChatDatabaseHelper.getInstance(this)
                        .findUriByNumber(callService.getCallTel()), img_head, mContext);

        // A blank name, or a name equal to the number, counts as no name and shows the
        // unknown-caller string.
        if (!BaseUtil.isBlankStr(callService.getCallName())
                && !callService.getCallName().equals(callService.getCallTel())) {
            callName.setText(callService.getCallName());
        } else {
            callName.setText(R.string.str_call_unknown);
        }
        numberText.setText(callService.getCallTel());
        locationText.setText(BaseUtil.lookupPhoneLocation(this, callService.getCallTel()));

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Calls start on the earpiece; the hands-free check box later switches the session's
        // speaker.
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Estimates link quality from bytes received since the previous call, not from a radio
     * reading: strength = delta * 5 / 6000, truncated. With 3000 bytes it is 2, which lights two
     * bars and shows str_call_signal_w; 4800 gives 4, four bars and str_call_signal_n; 6000 or
     * more gives at least 5, all bars and str_call_signal.
     */
    final void updateSignal() {
        long bytes = TrafficStats.getTotalRxBytes();
        int strength = (int) ((bytes - lastRxBytes) * 5.0 / 6000.0);
        Log.d("xx", "signal:" + (bytes - lastRxBytes) + ", strength:" + strength);

        signalBar1.setImageResource(strength > 0 ? R.drawable.signal_1 : R.drawable.signal_n_1);
        signalBar2.setImageResource(strength > 1 ? R.drawable.signal_2 : R.drawable.signal_n_2);
        signalBar3.setImageResource(strength > 2 ? R.drawable.signal_3 : R.drawable.signal_n_3);
        signalBar4.setImageResource(strength > 3 ? R.drawable.signal_4 : R.drawable.signal_n_4);
        signalBar5.setImageResource(strength > 4 ? R.drawable.signal_5 : R.drawable.signal_n_5);
        if (strength > 4)
            signalText.setText(R.string.str_call_signal);
        else if (strength > 2)
            signalText.setText(R.string.str_call_signal_n);
        else
            signalText.setText(R.string.str_call_signal_w);
        // Stored last, so the next call measures only new traffic.
        lastRxBytes = bytes;
    }

    @Override
    public void onClick(View paramView) {
        int id = paramView.getId();
        switch (id) {
            case R.id.btn_delete:
                // Deletes the one character before the cursor; at position 0 nothing is removed.
                int selectionStartPos = keyInput.getSelectionStart();
                if (selectionStartPos > 0)
                    keyInput.getText().delete(selectionStartPos - 1, selectionStartPos);
                break;
            case R.id.btn_call_end:
                callService.stopCall();
                // Keeps onDestroy from opening CallDialogActivity after a user-ended call.
                callEnded = true;
                break;
            case R.id.btn_keybode_hide:
                keyboardShown = false;

                // Flips the key list with keyboardShown already false; the digits typed so far are
                // then cleared.
                animateKeyList(0, 90, R.id.klv_key_list);
                keyInput.setText("");
                break;
            default:
                // Any other clicked view is treated as a dial key: its label is mapped through
                // dialKeyCodes, appended to the field, sent as DTMF on the current call and played
                // locally for 150 ms; any exception is only logged.
                try {
                    int key = BaseUtil.dialKeyCodes.get(((TextView) paramView).getText().toString());
                    keyInput.append(((TextView)paramView).getText().toString());
                    MOAServiceImpl.getInstance().sendDTMF(key, callService.getCallid());
                    // The mapped code also serves as the ToneGenerator tone type, so dialKeyCodes
                    // values must match ToneGenerator's DTMF tone constants.
                    toneGenerator.startTone(key, 150);
                } catch (Exception e) {
                    Log.e(TAG, "" + e.toString());
                }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton paramCompoundButton,
                                 boolean paramBoolean) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        switch (paramCompoundButton.getId()) {
            case R.id.chk_calling_key:
                // Hides the hint and option row right away, before the key list flips in.
                findViewById(R.id.tv_hint).setVisibility(View.GONE);
                findViewById(R.id.ll_calling_option).setVisibility(View.INVISIBLE);

                keyboardShown = true;
                animateKeyList(0, 90, R.id.klv_key_list);
                break;
            case R.id.chk_calling_mute:
                // The session is looked up by call id each time; without a session the box still
                // changes state, but the microphone is left as it is.
                NgnAVSession session = NgnAVSession.getSession(callService.getCallid());
                if (session != null)
                    session.setMicrophoneMute(paramBoolean);
                break;
            case R.id.chk_calling_unhands:
                NgnAVSession avSession = NgnAVSession.getSession(callService.getCallid());
                if (avSession != null)
                    avSession.setSpeakerphoneOn(paramBoolean);

                break;
            default:
                break;
        }
    }

    /**
     * Every view's state depends only on keyboardShown, so repeated calls give the same layout;
     * focus then moves to the key list.
     */
    final void updateViewVisibility() {
        findViewById(R.id.btn_keybode_hide).setVisibility(keyboardShown ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_calling_option).setVisibility(keyboardShown ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.tv_hint).setVisibility(keyboardShown ? View.GONE : View.VISIBLE);
        keyList.requestFocus();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int paramInt) {
    }

    /**
     * Empty override: the back key cannot leave the call screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed and routed to the call's audio consumer (false for up, true for
        // down) instead of the system volume; true is returned even with no session. Other keys
        // get default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                NgnAVSession session = NgnAVSession.getSession(callService.getCallid());
                if (session != null && session.getAudioConsumer() != null)
                    session.getAudioConsumer().onVolumeChanged(false);

                return true;
            }

            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                NgnAVSession session = NgnAVSession.getSession(callService.getCallid());
                if (session != null && session.getAudioConsumer() != null)
                    session.getAudioConsumer().onVolumeChanged(true);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSensorChanged(SensorEvent paramSensorEvent) {
        // Ignores readings while the activity is closing.
        if (isFinishing())
            return;

        float[] values = paramSensorEvent.values;
        if (values == null || paramSensorEvent.sensor.getType() != Sensor.TYPE_PROXIMITY)
            return;

        // A reading of 0 means an object, such as the ear, is against the sensor.
        if (values[0] == 0) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            if (!wakeLock.isHeld()) {
                // Non-counted mode makes one release drop the lock no matter how many acquires
                // came before.
                wakeLock.setReferenceCounted(false);
                wakeLock.release();
            }
        }
    }

    /**
     * setSoftInputShownOnFocus is reached by reflection; if the lookup or call fails, the stack
     * trace is printed and the field keeps its default keyboard behaviour.
     */
    private void disableSoftInput(View editText) {
        Method method;
        try {
            method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
            method.setAccessible(false);
            method.invoke(editText, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void animateKeyList(float fromDegree, float toDegree, int id) {
        // The pivot comes from the current size, so the list must already be laid out; at zero
        // size the pivot is 0,0.
        final float centerX = keyList.getWidth() / 2.0f;
        final float centerY = keyList.getHeight() / 2.0f;
        float depthZ = 200;
        final FlipAnimation flipAnimation = new FlipAnimation(
                fromDegree, toDegree, centerX, centerY, depthZ, true);


        flipAnimation.setDuration(500);
        flipAnimation.setInterpolator(new AccelerateInterpolator());
        flipAnimation.setAnimationListener(new RotateAnimationListener(this, centerX, centerY));
        keyList.startAnimation(flipAnimation);

        new Thread(new CallingDelayRunnable(this)).start();
    }
}
