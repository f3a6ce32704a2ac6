package com.garbevan.scanword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.HashSet;

/**
 * One scanword, given by the extras gameId and type (a Constant.scanwordType name).
 */
public class GameActivity extends Activity {

	int gameId;
	Constant.scanwordType type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Constant.IsDarkMode(this))
			setTheme(R.style.CustomThemeDark);
		else
			setTheme(R.style.CustomTheme);

		super.onCreate(savedInstanceState);
		Constant.TakeDensity(this);
		setContentView(R.layout.activity_game);

		Bundle extras = getIntent().getExtras();
		gameId = extras.getInt("gameId");
		type = Constant.scanwordType.valueOf(extras.getString("type"));

		Constant.Languages lang = Constant.GetLanguage(this);
		DbAdapter db = DbAdapter.getInstance(getApplicationContext());
		QuestionScheme scheme;
		switch (type) {
		case video:
			scheme = db.getVideoQuestion(lang, gameId);
			break;
		case daily:
			scheme = db.getDailyQuestion(lang, gameId);
			break;
		case money:
			scheme = db.getMoneyQuestion(lang, gameId);
			break;
		default:
			scheme = db.getMainQuestion(lang, gameId);
			break;
		}
		BuildBoard(scheme);

		AutoResizeTextView ratingBtn = (AutoResizeTextView) findViewById(R.id.game_rating);
		ratingBtn.setBackground(Constant.GetShapeForDialogBtn(this));
		ratingBtn.setTextAutoSize(Constant.GetLocalization(this, "rating", lang));
	}

	/**
	 * Cells are numbered row by row from 0; the board's side is the smallest that holds the
	 * highest cell. Question cells show their text, answer cells are empty boxes.
	 */
	private void BuildBoard(QuestionScheme scheme) {
		HashMap<Integer, String> questionCells = new HashMap<Integer, String>();
		HashSet<Integer> answerCells = new HashSet<Integer>();
		int maxCell = 0;
		for (Question question : scheme.questions) {
			questionCells.put(question.questionCell, question.questionForCell);
			answerCells.addAll(question.answerCells);
			maxCell = Math.max(maxCell, question.questionCell);
			for (int cell : question.answerCells)
				maxCell = Math.max(maxCell, cell);
		}

		int side = 1;
		while (side * side <= maxCell)
			side++;

		SquareLayout board = (SquareLayout) findViewById(R.id.game_board);
		for (int row = 0; row < side; row++) {
			LinearLayout line = new LinearLayout(this);
			board.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			for (int column = 0; column < side; column++) {
				int cell = row * side + column;
				AutoResizeTextView cellView = new AutoResizeTextView(this);
				cellView.setGravity(Gravity.CENTER);
				if (questionCells.containsKey(cell)) {
					cellView.setBackgroundColor(ContextCompat.getColor(this, R.color.head_color));
					cellView.setTextColor(ContextCompat.getColor(this, R.color.white));
					cellView.setTextSizeFull(12);
					cellView.setTextAutoSize(questionCells.get(cell));
				} else if (answerCells.contains(cell)) {
					cellView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				params.setMargins(1, 1, 1, 1);
				line.addView(cellView, params);
			}
		}
	}

	public void LoadRatingActivity(View v) {
		Constant.playSound(this, "button_click");

		finish();
		Intent ratingIntent = new Intent(this, ActivityRating.class);
		ratingIntent.putExtra("fromStart", false);
		ratingIntent.putExtra("gameId", gameId);
		ratingIntent.putExtra("type", type.name());
		startActivity(ratingIntent);
		overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
	}

	@Override
	public void onBackPressed() {
		Constant.playSound(this, "button_click");

		finish();
		startActivity(new Intent(this, StartActivity.class));
		overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
	}
}
