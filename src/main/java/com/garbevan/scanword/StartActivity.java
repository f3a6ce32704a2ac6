/*
 * Builds the main menu. The theme follows night mode and the density is taken once. The title and
 * rating texts are localized, then one button is added for each main scanword id that DbAdapter
 * returns for the device's language. Each button finishes this screen and starts the next one with
 * the same pair of transition animations.
 */
package com.garbevan.scanword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * The main menu: a button for each main scanword of the device's language, and the rating.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the inflated views take it.
		if (Constant.IsDarkMode(this))
			setTheme(R.style.CustomThemeDark);
		else
			setTheme(R.style.CustomTheme);

		super.onCreate(savedInstanceState);
		// Comes before the buttons are made, since their height scales by startDensity.
		Constant.TakeDensity(this);
		setContentView(R.layout.activity_start);

		Constant.Languages lang = Constant.GetLanguage(this);

		AutoResizeTextView title = (AutoResizeTextView) findViewById(R.id.start_title);
		title.setTextAutoSize(Constant.GetLocalization(this, "scanwords", lang));

		AutoResizeTextView ratingBtn = (AutoResizeTextView) findViewById(R.id.start_rating);
		ratingBtn.setBackground(Constant.GetShapeForDialogBtn(this));
		ratingBtn.setTextAutoSize(Constant.GetLocalization(this, "rating", lang));

		LinearLayout list = (LinearLayout) findViewById(R.id.start_list);
		String scanwordText = Constant.GetLocalization(this, "scanword", lang);
		// Buttons are numbered by position, not by id: with ids [7, 3], the labels end in 1 for
		// game 7 and in 2 for game 3.
		ArrayList<Integer> ids = DbAdapter.getInstance(getApplicationContext()).getMainIds(lang);
		for (int index = 0; index < ids.size(); index++) {
			// A final copy for the click lambda, because index keeps changing.
			final int gameId = ids.get(index);
			AutoResizeTextView btn = new AutoResizeTextView(this);
			// 40 times startDensity: on a screen 1160 px high startDensity is 2, so buttons are 80
			// px high. The margins are raw pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * Constant.startDensity));
			params.setMargins(10, 10, 10, 0);
			btn.setLayoutParams(params);
			btn.setGravity(Gravity.CENTER);
			btn.setTextColor(ContextCompat.getColor(this, R.color.white));
			btn.setBackground(Constant.GetShapeForDialogBtn(this));
			btn.setTextAutoSize(scanwordText + " " + (index + 1));
			btn.setOnClickListener((View v) -> LoadGameActivity(gameId));
			list.addView(btn);
		}
	}

	private void LoadGameActivity(int gameId) {
		Constant.playSound(this, "button_click");

		// Finished first, so the back key in the game does not return here; GameActivity starts a
		// new StartActivity instead.
		finish();
		Intent gameIntent = new Intent(this, GameActivity.class);
		gameIntent.putExtra("gameId", gameId);
		// Passed as the enum's name, which GameActivity parses back with valueOf.
		gameIntent.putExtra("type", Constant.scanwordType.main.name());
		startActivity(gameIntent);
		overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
	}

	/**
	 * Starts the rating screen with no extras, unlike GameActivity, which passes fromStart false,
	 * gameId and type.
	 */
	public void LoadRatingActivity(View v) {
		Constant.playSound(this, "button_click");

		finish();
		startActivity(new Intent(this, ActivityRating.class));
		overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
	}
}
