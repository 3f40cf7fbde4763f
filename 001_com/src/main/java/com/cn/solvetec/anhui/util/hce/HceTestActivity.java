/*
 * Test screen that drives the microSD/HCE handler and shows its output in a scrolling log. Buttons
 * connect or disconnect the card, dump device and OS details and clear the log, while a toggle
 * switches HCE on or off. Handler callbacks arrive through onMessage and onError, and every log
 * write is posted to the UI thread before it reaches the LogAdapter. A screen-bright wake lock is
 * acquired after a successful connect and released on disconnect, and both steps are guarded by
 * the handler's SD-enabled flag so they stay paired.
 */
package com.cn.solvetec.anhui.util.hce;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.cn.solvetec.mobileplatform.R;
import com.lorvalia.hce.LorvaLiaHCEmicroSDException;
import com.lorvalia.hce.LorvaLiaHCEmicroSDMsgInfo;
import com.lorvalia.hce.GOTrustmicroSDHandler;

public class HceTestActivity extends Activity implements LorvaLiaHCEmicroSDMsgInfo
 {
    private GOTrustmicroSDHandler hceHandler;
    /**
     * Held with no timeout from a successful connect until disconnectMicroSD runs, which keeps the
     * screen on while the card is in use.
     */
    PowerManager.WakeLock wakeLock;

    PowerManager powerManager;
 
    private ListView listView_;
    private Button deviceInfoButton;
    private Button clearLog;
    Vibrator vibrator;
    private LogAdapter logAdapter;
    private ImageView logoImageView;

    /**
     * Decodes the bytes with the platform default charset and posts the add to the UI thread,
     * because the adapter's list must only change there.
     */
    public void appendLog(byte[] _log){
    	this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               	logAdapter.addEntry(new String(_log));
            }
        });
    }

    @SuppressLint({ "NewApi", "InlinedApi" })
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hcetest);
        listView_ = (ListView) findViewById(R.id.listView);
        deviceInfoButton = (Button) findViewById(R.id.device_info);
        clearLog = (Button)findViewById(R.id.clear_log);
        
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        logAdapter = new LogAdapter(getLayoutInflater());
       
        listView_.setAdapter(logAdapter);
        listView_.setSelected(false);

        
        hceHandler = GOTrustmicroSDHandler.getInstance();
        // Registers this activity, which implements the handler's message interface, as the
        // receiver of the onMessage and onError calls.
        hceHandler.initMsgInfo(this);
        
        logoImageView = (ImageView) this.findViewById(R.id.imageView1);
        logoImageView.setImageResource(R.mipmap.lorvalia_trans);
        
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Only created here; it is not acquired until the connect button succeeds.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "");

        deviceInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuffer sysInfo = new StringBuffer();
                try{
                    sysInfo.append("\n");
                    sysInfo.append("OS version: " + System.getProperty("os.version") + "\n");
                    sysInfo.append("OS arch: " + System.getProperty("os.arch") + "\n");
                    sysInfo.append("OS name: " + System.getProperty("os.name") + "\n");
                    sysInfo.append("PRODUCT: " + android.os.Build.PRODUCT + "\n");
                    sysInfo.append("MODEL: " + android.os.Build.MODEL + "\n");
                    sysInfo.append("BOARD: " + android.os.Build.BOARD + "\n");
                    sysInfo.append("INCREMENTAL: " + android.os.Build.VERSION.INCREMENTAL + "\n");
                    sysInfo.append("RELEASE: " + android.os.Build.VERSION.RELEASE + "\n");
                    sysInfo.append("SDK_INT: " + android.os.Build.VERSION.SDK_INT + "\n");
                    int apiVersion = android.os.Build.VERSION.SDK_INT;
                    // HCE is reported as supported only on API 19 or later with an NFC adapter
                    // present.
                    if (apiVersion >= 19 && NfcAdapter.getDefaultAdapter(HceTestActivity.this) != null) {
                		sysInfo.append("Support HCE: true\n");
            		} else {
            			sysInfo.append("Support HCE: false\n");
            		}
                    // isDirectIO is the only call in this block that can throw the handler
                    // exception.
                    sysInfo.append("O_direct: "+hceHandler.isDirectIO()+"\n");
                }catch (LorvaLiaHCEmicroSDException e){
                    onMessage(e.toString());
                    return;
                }finally {
                    // The finally block runs even after the catch returns. On failure the log
                    // therefore gets the exception text first, then whatever details were gathered
                    // before it.
                    onMessage(sysInfo.toString());
                }
            }
        });
        clearLog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logAdapter.clear();
			}
		});
        findViewById(R.id.connect_sd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Skipped when the SD flag is already set, so repeated taps never acquire the
                    // wake lock twice.
                    if (!hceHandler.isSDenabled()) {
                        // The steps run in order. If listing or connecting throws, the flag stays
                        // false and no wake lock is taken, so disconnect will not try to release
                        // it.
                        hceHandler.goListDev();
                        hceHandler.goConnectDev();
                        hceHandler.setSDEnable(true);
                        wakeLock.acquire();
                    }
                } catch (LorvaLiaHCEmicroSDException e) {
                    onMessage(e.getMessage());
                }
            }
        });
        findViewById(R.id.disconnect_sd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    disconnectMicroSD();
                } catch (LorvaLiaHCEmicroSDException e) {
                    onMessage("Error when Disconnect HCE microSD!");
                }
            }
        });
        ToggleButton hceSwitch = (ToggleButton) findViewById(R.id.enable_hce);
        // The initial state is set before the listener is attached, so restoring it does not call
        // setHCEenable.
        hceSwitch.setChecked(hceHandler.isHCEenabled());
        hceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                hceHandler.setHCEenable(isChecked);
            }
        });
    }

    /**
     * Does nothing unless the SD flag is set; if goDisconnectSD throws, both the flag and the wake
     * lock are left as they were.
     */
    private void disconnectMicroSD() throws LorvaLiaHCEmicroSDException {
        if (hceHandler.isSDenabled()) {
            hceHandler.goDisconnectSD();
            hceHandler.setSDEnable(false);
            wakeLock.release();
        }
    }

    /**
     * Interface callback that copies the message into a final local and posts it to the UI thread.
     */
    @Override
    public void onMessage(String _msg){
        final String msg = _msg;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logAdapter.addEntry(msg);
            }
        });
    }

    /**
     * Logs only the exception's message text, passing it through appendLog.
     */
    @Override
    public void onError(Exception _e) {
    	appendLog(_e.getMessage().getBytes());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {           
        // Back is always consumed. The activity finishes only when disconnecting succeeds;
        // otherwise it stays open and logs the error.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {        
            try {
                disconnectMicroSD();
                finish();
            } catch (LorvaLiaHCEmicroSDException e) {
            	onMessage("Error when Disconnect HCE microSD!");
            } 
            return true;
        } else {                
        	return super.onKeyDown(keyCode, event);
        }      
    } 

    @SuppressLint("NewApi")
	@Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
