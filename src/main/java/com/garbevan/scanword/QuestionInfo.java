/*
 * Progress for one game: completion percent, picture, hint count and time spent.
 */
package com.garbevan.scanword;

public class QuestionInfo
{
    public boolean isNew = false;
    public int gameId;
    public int percent;
    int picture = 0;

    public int lifelineCount;

    public long spendedTime;
}
