/*
 * One clue of the grid: the indices of its answer cells, its direction, clue cell, length and
 * texts, plus flags for selected and answered.
 */
package com.garbevan.scanword;

import java.util.List;

public class Question
{
	public List<Integer> answerCells;
	public boolean isHorizontal = true;
    public int questionCell;
    public int length;
    public String answer;
    public String questionForCell;
    public String questionForBottom;
    public Boolean isNowSelected = false;
    public Boolean isAnswered = false;
}
