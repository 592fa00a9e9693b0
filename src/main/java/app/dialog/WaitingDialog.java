/*
 * Shows a full-screen, translucent, dimmed waiting dialog whose progress bar sweeps up and down
 * until the dialog is dismissed. A background thread steps the shared progress and step fields
 * every 20 ms and posts each new value to a Handler, which runs it on the thread that built the
 * dialog. dismiss sets the shared dismissed flag that ends the loop.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.welrator.gnvoucher_customer.R;

/**
 * 프로그래스 다이얼로그를 생성 합니다.
 *
 */
public class WaitingDialog extends Dialog {
    // 프로그래스바
    public ProgressBar progressBar;
    public Handler handler = new Handler();
    public int progress = 0;
    public int step = 1;
    /**
     * Written by dismiss on one thread and read by the animation loop on another; the loop exits
     * on the first check that sees true.
     */
    public boolean dismissed;
	
	public WaitingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }
    @Override
    public void dismiss() {
        dismissed = true;
        super.dismiss();
    }

    /**
     * Left empty so the back key cannot close the dialog; only dismiss does.
     */
    @Override
    public void onBackPressed() {
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.80f;
        getWindow().setAttributes(lpWindow);
        
        this.setTitle(" ");
        this.setContentView(R.layout.dialog_waiting);
        
        progressBar = this.findViewById(R.id.pbDW);
        // Animate the progress bar back and forth in a background thread
        dismissed = false;
        new Thread(new Runnable() {
            public void run() {
                while (!dismissed) {
                    // Update the progress bar
                    progress += step;
                    // Reverses direction at either end, e.g. progress 99 with step 1 becomes 100
                    // and step turns to -1, so the next value is 99 again; a full sweep takes
                    // about 100 ticks of 20 ms.
                    if (progress >= 100 || progress <= 0) {
                        step = -step;
                    }
                    // ProgressBar must be touched on the UI thread, so the update is posted; the
                    // posted code reads progress when it runs, not when it is posted.
                    handler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progress);
                        }
                    });
                    try {
                    	Thread.sleep(20);
                    }    
                    catch (InterruptedException e) { }
                }
            }
        }).start();
    }
}
