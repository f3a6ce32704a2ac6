/*
 * Shows a splash screen and starts the app. It applies the theme, schedules the daily reminder,
 * loads sounds, stores screen density, and shows a logo and title for the current language. Two
 * tasks run at the same time: AppInitializerTask runs SQLhelper.Initialize in the background, and
 * a timer thread waits at least 2.5 seconds. The two share the completed and failed flags. The
 * timer keeps waiting until completed is set, then opens StartActivity. On failure, an error
 * dialog whose OK button closes the splash ends the timer instead.
 */
package com.garbevan.scanword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class InitActivity extends Activity {
	
	private Boolean completed = false;
	private Boolean failed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView, or the layout would be
		// inflated with the default theme.
		Boolean darkMode = Constant.IsDarkMode(this);
		
		if(darkMode)
			setTheme(R.style.CustomThemeDark);
		else
			setTheme(R.style.CustomTheme);
		
		super.onCreate(savedInstanceState);
		
		Constant.Languages lang = Constant.GetLanguage(this);

		// The last daily puzzle index is read per language, using that language's postfix.
		int dailyIdIndex = Constant.GetLastDailyIdIndex(this,  Constant.GetLangPostfix(lang));

		// Each of the six listed languages reschedules the reminder while its daily index is below
		// 100. A language outside these six never schedules one here.
		if(lang == Constant.Languages.Russian && dailyIdIndex < 100){
			scheduleDailyPush();
		}

		if(lang == Constant.Languages.English && dailyIdIndex < 100 ){
			scheduleDailyPush();
		}

		if(lang == Constant.Languages.Deutch && dailyIdIndex < 100 ){
			scheduleDailyPush();
		}

		if(lang == Constant.Languages.French && dailyIdIndex < 100 ){
			scheduleDailyPush();
		}

		if(lang == Constant.Languages.Spain && dailyIdIndex < 100 ){
			scheduleDailyPush();
		}

		if(lang == Constant.Languages.Italian && dailyIdIndex < 100 ){
			scheduleDailyPush();
		}
		CustomSoundPool.InitSound(this);
		setContentView(R.layout.activity_init);
		// Hides the status and navigation bars in sticky immersive mode while the splash is shown.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		
		TakeDensity();
		
		// Russian is the default logo and title. Each branch below replaces both only for its own
		// language.
		int imageResource = R.drawable.logo;
		String headerText = "Сканворды: Большой сборник";
		
		if(lang == Constant.Languages.English){
			imageResource = R.drawable.logo_en;
			headerText = "Crossword: Arrowword puzzles";
		}
		
		if(lang == Constant.Languages.Deutch){
			imageResource = R.drawable.logo_de;
			headerText = "Kreuzwörter: Schwedenrätsel";
		}
		
		if(lang == Constant.Languages.French){
			imageResource = R.drawable.logo_fr;
			headerText = "Mots Fléchés - mots croisés";
		}
		
		if(lang == Constant.Languages.Spain){
			imageResource = R.drawable.logo_es;
			headerText = "Autodeterminación: crucigramas";
		}
		
		if(lang == Constant.Languages.Italian){
			imageResource = R.drawable.logo_it;
			headerText = "Tutti Cruciverba autodefiniti";
		}
		
		ImageView imgView = (ImageView) findViewById(R.id.init_image);
		if(imgView != null)
			imgView.setImageResource(imageResource);
		
		AutoResizeTextView txtView = (AutoResizeTextView) findViewById(R.id.init_text);
		
		if(txtView != null){
			txtView.setTextAutoSize(headerText);
			
			if(darkMode)
				txtView.setTextColor(ContextCompat.getColor(this, R.color.game_center_headers_dark));
			else 
				txtView.setTextColor(ContextCompat.getColor(this, R.color.dialog_result_text));
		}

		// The timer starts before the background task, and the two run independently. The timer
		// only reads the flags that the task sets when it finishes.
		StartTimer();
		new AppInitializerTask().execute();
	}

	/**
	 * Builds the reminder text in the current language, with Russian as the default, and passes it
	 * to PushWorker under the "message" key.
	 */
	private void scheduleDailyPush(){
		String msg = "Сканворд дня ждет тебя, проведи время с пользой для ума!";

		Constant.Languages language  = Constant.GetLanguage(this);

		if(language == Constant.Languages.English)
			msg = "The crossword of the day is waiting for you, spend time with the benefit of the mind!";

		if(language == Constant.Languages.Deutch)
			msg = "Das Kreuzworträtsel des Tages wartet auf Sie. Verbringen Sie Zeit mit der Wohltat Ihres Geistes!";

		if(language == Constant.Languages.French)
			msg = "Les mots croisés du jour vous attendent, passez du temps au bénéfice de l'esprit !";

		if(language == Constant.Languages.Spain)
			msg = "El crucigrama del día te está esperando, ¡dedica tiempo con el beneficio de la mente!";

		if(language == Constant.Languages.Italian)
			msg = "Il cruciverba del giorno ti aspetta, trascorri il tempo con il beneficio della mente!";

		Data data = new Data.Builder().putString("message", msg).build();

		OneTimeWorkRequest otwr = new OneTimeWorkRequest.Builder(PushWorker.class)
				.setInitialDelay(2, TimeUnit.DAYS)
				.setInputData(data)
				.addTag("dailyPush")
				.build();

		// Cancelling every "dailyPush" job before enqueuing leaves at most one pending reminder.
		// Each launch moves the reminder back to 2 days from now.
		WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag("dailyPush");
		WorkManager.getInstance(getApplicationContext()).enqueue(otwr);
	}
	
	/**
	 * Polls every 100 ms on its own thread. If initialization has not finished when the deadline
	 * is reached, the deadline grows by 300 ms. For example, if the work finishes at 2.9 s, the
	 * checks at 2500 and 2800 ms both extend it, and the splash ends at 3100 ms.
	 */
	private void StartTimer(){
		
		new Thread() {
            public void run() {
                int waited = 0;
                int timeOut = 2500;
                
                try {
                    while(waited < timeOut) {
                        sleep(100);
                        waited += 100;
                        // After a failed init the timer ends once the error dialog closes the splash.
                        if(failed && isFinishing())
                        	return;
                        // waited only grows in steps of 100, and timeOut starts at 2500 and grows
                        // in steps of 300, so the two values always meet and this check is always
                        // reached.
                        if(waited == timeOut){
                        	if(!completed)
                        		timeOut+=300;
                        }
                    }

                    // Starting an activity and running transitions must happen on the UI thread,
                    // so this is posted there rather than run on the timer thread.
                    runOnUiThread(new Runnable(){public void run(){
                    	startMainActivity();
                    }});
                } catch (InterruptedException e) {
                	
                } finally {
                	// This runs on every exit: after a normal start, an early return on failure,
                	// or an interrupt.
                	finish();
                }
            }
        }.start();
	}
	
    /**
     * Runs only once per process, guarded by the static flag. It scales layouts against a
     * 580-pixel reference height.
     */
    private void TakeDensity(){
		if(!Constant.densityTaked){
			Constant.densityTaked = true;
			DisplayMetrics displaymetrics = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		        
		        Constant.startDensity = displaymetrics.heightPixels/580f;
		        
		        // The cast to int applies before multiplying. For example, a height of 1920 px
		        // gives a density of 3.31, which becomes 3, so dialogPadding is 45.
		        Constant.dialogPadding = (int)Constant.startDensity*15; 
		}
	}
	
	/**
	 * Pressing OK finishes the activity. The timer sees this through isFinishing and stops instead
	 * of opening StartActivity.
	 */
	private void showInitErrorDialog(String msg) {
		new AlertDialog.Builder(this)
				.setTitle("Some error occured").setIcon(android.R.drawable.ic_dialog_alert).setMessage(msg)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						InitActivity.this.finish();
					}
				}).create().show();
	}
	
	/**
	 * overridePendingTransition must come right after startActivity to apply the custom enter and
	 * exit animations.
	 */
	private void startMainActivity() {
		finish();
		startActivity(new Intent(InitActivity.this,
				StartActivity.class));
		overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only an SQLiteException counts as a failure. Any other exception from Initialize is not
	 * caught here.
	 */
	private class AppInitializerTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				SQLhelper.Initialize();
			} catch (SQLiteException e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			// The flags are set on the UI thread in onPostExecute, after doInBackground has
			// finished.
			if (result) {
				completed = true;
			} else {
				failed = true;
				showInitErrorDialog("Application initialization failed");
			}
		}
	}
}
