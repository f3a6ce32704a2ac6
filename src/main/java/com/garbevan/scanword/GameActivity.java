package com.garbevan.scanword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.EventObject;
import java.util.HashMap;

/**
 * One scanword, given by the extras gameId and type (a Constant.scanwordType name). One question
 * is selected at a time: its answer cells are highlighted and its text shows under the board.
 */
public class GameActivity extends Activity implements ZoomEndListener {

	int gameId;
	Constant.scanwordType type;
	QuestionScheme scheme;
	AutoResizeTextView[] cells;
	// The cell the current touch went down on, -1 when it went down elsewhere.
	int touchedCell = -1;
	int selected;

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
		SelectQuestion(0);
		((ZoomLinearLayout) findViewById(R.id.game_zoom)).addEventListener(this);

		AutoResizeTextView ratingBtn = (AutoResizeTextView) findViewById(R.id.game_rating);
		ratingBtn.setBackground(Constant.GetShapeForDialogBtn(this));
		ratingBtn.setTextAutoSize(Constant.GetLocalization(this, "rating", lang));
	}

	/**
	 * Cells are numbered row by row from 0; the board's side is the smallest that holds the
	 * highest cell. Question cells show their text, answer cells are empty boxes that SelectQuestion
	 * colours.
	 */
	private void BuildBoard(QuestionScheme scheme) {
		HashMap<Integer, String> questionCells = new HashMap<Integer, String>();
		int maxCell = 0;
		for (Question question : scheme.questions) {
			questionCells.put(question.questionCell, question.questionForCell);
			maxCell = Math.max(maxCell, question.questionCell);
			for (int cell : question.answerCells)
				maxCell = Math.max(maxCell, cell);
		}

		int side = 1;
		while (side * side <= maxCell)
			side++;

		cells = new AutoResizeTextView[side * side];
		SquareLayout board = (SquareLayout) findViewById(R.id.game_board);
		for (int row = 0; row < side; row++) {
			LinearLayout line = new LinearLayout(this);
			board.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			for (int column = 0; column < side; column++) {
				final int cell = row * side + column;
				AutoResizeTextView cellView = new AutoResizeTextView(this);
				cells[cell] = cellView;
				// Returns false so that the board still gets the whole gesture for zoom and pan.
				cellView.setOnTouchListener((v, event) -> {
					if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
						touchedCell = cell;
					return false;
				});
				cellView.setGravity(Gravity.CENTER);
				if (questionCells.containsKey(cell)) {
					cellView.setBackgroundColor(ContextCompat.getColor(this, R.color.head_color));
					cellView.setTextColor(ContextCompat.getColor(this, R.color.white));
					cellView.setTextSizeFull(12);
					cellView.setTextAutoSize(questionCells.get(cell));
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				params.setMargins(1, 1, 1, 1);
				line.addView(cellView, params);
			}
		}
	}

	/**
	 * Selects the question at this index in scheme order: its answer cells take their own colour,
	 * the other answer cells are white, and its text shows under the board.
	 */
	private void SelectQuestion(int index) {
		selected = index;
		for (Question question : scheme.questions) {
			question.isNowSelected = question == scheme.questions.get(index);
			for (int cell : question.answerCells)
				cells[cell].setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		}
		for (int cell : scheme.questions.get(index).answerCells)
			cells[cell].setBackgroundColor(ContextCompat.getColor(this, R.color.game_selected_cell));
		((TextView) findViewById(R.id.game_question)).setText(scheme.questions.get(index).questionForBottom);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			touchedCell = -1;
		return super.dispatchTouchEvent(event);
	}

	/**
	 * A tap selects the question whose question cell was tapped, else the first question whose
	 * answer holds the tapped cell.
	 */
	@Override
	public void handleZoomEndEvent(EventObject e) {
		for (int i = 0; i < scheme.questions.size(); i++)
			if (scheme.questions.get(i).questionCell == touchedCell) {
				SelectQuestion(i);
				return;
			}
		for (int i = 0; i < scheme.questions.size(); i++)
			if (scheme.questions.get(i).answerCells.contains(touchedCell)) {
				SelectQuestion(i);
				return;
			}
	}

	@Override
	public void handleSwingLeftEvent(SwingLeftEvent e) {
		SelectQuestion((selected + 1) % scheme.questions.size());
	}

	@Override
	public void handleSwingRightEvent(SwingRightEvent e) {
		SelectQuestion((selected + scheme.questions.size() - 1) % scheme.questions.size());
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
