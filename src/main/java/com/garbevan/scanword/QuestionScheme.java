/*
 * Holds one puzzle's clues, built from a compact text form by ParseScheme; starPositions is not
 * filled here.
 */
package com.garbevan.scanword;

import java.util.ArrayList;
import java.util.List;

public class QuestionScheme
{
	public long id;
    public List<Question> questions;
    public ArrayList<Integer> starPositions;
  
    /**
     * Clues are split by '^' and fields by '$': cells joined by ';', direction, clue cell, length,
     * answer, clue text. For example, "3;4;5$True$2$3$cat$pet" gives cells [3,4,5], horizontal,
     * clue cell 2, length 3, answer "CAT" and clue "PET". Each call replaces questions, and a
     * short or non-numeric record throws.
     */
    public void ParseScheme(String scheme){
    	questions = new ArrayList<Question>();
    	
    	String[] questionTexts = scheme.split("\\^");
    	for(int i = 0; i < questionTexts.length; i++){
        	String[] vars = questionTexts[i].split("\\$");   
        	Question question = new Question();
        	
        	String[] cells = vars[0].split(";");
        	question.answerCells  = new ArrayList<Integer>();
        	for(int i1 = 0; i1 < cells.length; i1++)
        		question.answerCells.add(Integer.valueOf(cells[i1]));
        	
            // Any value but exactly "True" (case-sensitive) makes the clue vertical.
            if (vars[1].equals("True"))
                question.isHorizontal = true;
            else
                question.isHorizontal = false;
            
            question.questionCell = Integer.parseInt(vars[2]);
            question.length = Integer.parseInt(vars[3]);
            question.answer = vars[4].toUpperCase();
            question.questionForCell = vars[5].toUpperCase();
            question.questionForBottom = vars[5].toUpperCase();
            
            questions.add(question);
        }
    }

}
