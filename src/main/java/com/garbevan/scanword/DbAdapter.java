/*
 * Reads the game's SQLite content: localized UI strings from the "local" table, and crossword
 * schemes from four table families (main, video, daily, money), each with one table per language.
 * Every public query calls open() first, so callers never open the connection themselves. After
 * close(), the next query reopens it. Scheme text goes through UpdateString, which reorders
 * characters in blocks of hesh.length and trims, before QuestionScheme.ParseScheme reads it. Star
 * positions are stored as space-separated integers and turned into lists by ParseStarPositions. Id
 * lists and id-to-stars maps let callers list or index a whole table for one language.
 */
package com.garbevan.scanword;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * getInstance shares one adapter built from the first context passed in. The public constructor
 * still creates separate adapters, each with its own helper and connection.
 */
public class DbAdapter {

	/**
	 * These column names are shared by every scheme table family. The money queries read only the
	 * id and question columns.
	 */
	public static final String KEY_QUEST_ROWID = "_id";
	public static final String KEY_QUEST_QUESTION = "question";
	public static final String KEY_QUEST_STARS = "stars_position";
	
	/**
	 * GetString reads its result by position, so the order of the language columns in its
	 * projection must follow the order of Constant.Languages.
	 */
	public static final String KEY_LOCAL_NAME = "identity";
	public static final String KEY_LOCAL_ROWID = "_id";
	public static final String KEY_LOCAL_RUS = "rus";
	public static final String KEY_LOCAL_EN = "en";
	public static final String KEY_LOCAL_FR = "fr";
	public static final String KEY_LOCAL_DE = "de";
	public static final String KEY_LOCAL_ES = "es";
	public static final String KEY_LOCAL_IT = "it";
	
    private static final String DATABASE_TABLE_LOCAL = "local";
    private Context context;
    /**
     * This is set once by the first getInstance call and never reset here.
     */
    private static DbAdapter dbInstance = null;
    /**
     * This is only meaningful while dbHelperGame is non-null. open() uses the helper, not this
     * field, to decide whether a connection already exists.
     */
    private SQLiteDatabase databaseGame;
    private SQLhelper dbHelperGame;
    
    /**
     * The context argument only matters on the first call. Later calls return the existing adapter
     * whatever context they pass.
     */
    public static DbAdapter getInstance(Context context) {
        if (null == dbInstance)
        	dbInstance = new DbAdapter(context);
		return dbInstance;
    }
    
    public DbAdapter(Context context) {
        this.context = context;
    }

    /**
     * The helper and the writable database are created on the first call and on the first call
     * after close(). Other calls do nothing.
     */
    public void open() throws SQLException {
        if (dbHelperGame == null) {
        	dbHelperGame = new SQLhelper(context);
        	databaseGame = dbHelperGame.getWritableDatabase();
        }
    }

	/**
	 * Nulling the helper makes the next open() build a new helper and writable database, so
	 * queries after close() still work.
	 */
	public void close() {
		dbHelperGame.close();
		dbHelperGame = null;
	}
	
    /**
     * Returns the text for ident in the given language, or "" when no row has that identity. When
     * several rows match, only the first row returned is used.
     */
    public String GetString(Constant.Languages language, String ident) {
    	String result = "";
    	open();

        // The identity value is passed as a bound ? argument, so any characters in ident are
        // matched literally.
        Cursor cursor = databaseGame.query(DATABASE_TABLE_LOCAL, 
        		new String[] {KEY_LOCAL_ROWID, KEY_LOCAL_NAME, KEY_LOCAL_RUS, KEY_LOCAL_EN, KEY_LOCAL_FR, KEY_LOCAL_DE, KEY_LOCAL_ES, KEY_LOCAL_IT}, 
        		KEY_LOCAL_NAME + "=" + "?", new String[] { ident }, 
        		null,  
        		null, 
        		null);
        if (cursor.moveToFirst()) {
        	// The column index is 2 plus the enum ordinal, because columns 0 and 1 of the
        	// projection are the row id and the identity. For example, ordinal 0 reads column 2
        	// (rus) and ordinal 3 reads column 5 (de).
        	result = cursor.getString(2 + language.ordinal());
		}
        cursor.close();
        return result;
    }
	
	/**
	 * Maps a language to its main scheme table. The Russian table has no suffix, and any language
	 * not listed falls back to the English table. The three GetXxxTableName methods below follow
	 * the same pattern for their families.
	 */
	private String GetMainTableName(Constant.Languages language) {
		String tableName;
		
		switch(language){
		case Russian:
			tableName = "schemes_main";
			break;
		case English:
			tableName = "schemes_main_en";
			break;
		case French:
			tableName = "schemes_main_fr";
			break;
		case Spain:
			tableName = "schemes_main_es";
			break;
		case Italian:
			tableName = "schemes_main_it";
			break;
		case Deutch:
			tableName = "schemes_main_de";
			break;
		default:
			tableName = "schemes_main_en";
			break;
		}
		
    	return tableName;
	}
	
	private String GetVideoTableName(Constant.Languages language) {
		String tableName;
		
		switch(language){
		case Russian:
			tableName = "schemes_video";
			break;
		case English:
			tableName = "schemes_video_en";
			break;
		case French:
			tableName = "schemes_video_fr";
			break;
		case Spain:
			tableName = "schemes_video_es";
			break;
		case Italian:
			tableName = "schemes_video_it";
			break;
		case Deutch:
			tableName = "schemes_video_de";
			break;
		default:
			tableName = "schemes_video_en";
			break;
		}
		
    	return tableName;
	}
	
	private String GetDailyTableName(Constant.Languages language) {
		String tableName;
		
		switch(language){
		case Russian:
			tableName = "schemes_daily";
			break;
		case English:
			tableName = "schemes_daily_en";
			break;
		case French:
			tableName = "schemes_daily_fr";
			break;
		case Spain:
			tableName = "schemes_daily_es";
			break;
		case Italian:
			tableName = "schemes_daily_it";
			break;
		case Deutch:
			tableName = "schemes_daily_de";
			break;
		default:
			tableName = "schemes_daily_en";
			break;
		}
		
    	return tableName;
	}
	
	private String GetMoneyTableName(Constant.Languages language) {
		String tableName;
		
		switch(language){
		case Russian:
			tableName = "schemes_money";
			break;
		case English:
			tableName = "schemes_money_en";
			break;
		case French:
			tableName = "schemes_money_fr";
			break;
		case Spain:
			tableName = "schemes_money_es";
			break;
		case Italian:
			tableName = "schemes_money_it";
			break;
		case Deutch:
			tableName = "schemes_money_de";
			break;
		default:
			tableName = "schemes_money_en";
			break;
		}
		
    	return tableName;
	}
	
	public QuestionScheme getMainQuestion(Constant.Languages language, long rowId) {
		open();
		String tableName = GetMainTableName(language);
		
        // Selects the single row whose _id equals rowId. The id is placed straight into the
        // selection text, so it is always a plain number.
        Cursor cursor = databaseGame.query(tableName, new String[] { KEY_QUEST_ROWID, KEY_QUEST_QUESTION, KEY_QUEST_STARS }, KEY_QUEST_ROWID + "=" + rowId, null, null, null, KEY_QUEST_ROWID);
        
        // If no row matches, the caller gets a fresh QuestionScheme with no fields set by this
        // method.
        QuestionScheme qestScheme = new QuestionScheme();
        if(cursor.moveToFirst()){
			qestScheme.id = cursor.getLong(0);
			String scheme = cursor.getString(1);
			// A star column that is empty or not numeric throws NumberFormatException here. Unlike
			// the StarsPositions methods, this method does not catch it.
			qestScheme.starPositions = ParseStarPositions(cursor.getString(2));
			// The stored text must be reordered and trimmed before ParseScheme can read it.
			scheme = UpdateString(scheme);
			qestScheme.ParseScheme(scheme);
        }
        cursor.close();
        
        return qestScheme;
	}
	
	public QuestionScheme getVideoQuestion(Constant.Languages language, long rowId) {
		open();
		String tableName = GetVideoTableName(language);
		
        Cursor cursor = databaseGame.query(tableName, new String[] { KEY_QUEST_ROWID, KEY_QUEST_QUESTION, KEY_QUEST_STARS }, KEY_QUEST_ROWID + "=" + rowId, null, null, null, KEY_QUEST_ROWID);
        
        QuestionScheme qestScheme = new QuestionScheme();
        if(cursor.moveToFirst()){
			qestScheme.id = cursor.getLong(0);
			String scheme = cursor.getString(1);
			qestScheme.starPositions = ParseStarPositions(cursor.getString(2));
			scheme = UpdateString(scheme);
			qestScheme.ParseScheme(scheme);
        }
        cursor.close();
        return qestScheme;
	}
	
	public QuestionScheme getDailyQuestion(Constant.Languages language, long rowId) {
		open();
		String tableName = GetDailyTableName(language);
		
        Cursor cursor = databaseGame.query(tableName, new String[] { KEY_QUEST_ROWID, KEY_QUEST_QUESTION, KEY_QUEST_STARS }, KEY_QUEST_ROWID + "=" + rowId, null, null, null, KEY_QUEST_ROWID);
        
        QuestionScheme qestScheme = new QuestionScheme();
        if(cursor.moveToFirst()){
			qestScheme.id = cursor.getLong(0);
			String scheme = cursor.getString(1);
			qestScheme.starPositions = ParseStarPositions(cursor.getString(2));
			scheme = UpdateString(scheme);
			qestScheme.ParseScheme(scheme);
        }
        cursor.close();
        return qestScheme;
	}
	
	public QuestionScheme getMoneyQuestion(Constant.Languages language, long rowId) {
		open();
		String tableName = GetMoneyTableName(language);
		
        // Money tables are queried without the stars column, so starPositions keeps whatever
        // default QuestionScheme gives it.
        Cursor cursor = databaseGame.query(tableName, new String[] { KEY_QUEST_ROWID, KEY_QUEST_QUESTION }, KEY_QUEST_ROWID + "=" + rowId, null, null, null, KEY_QUEST_ROWID);
        
        QuestionScheme qestScheme = new QuestionScheme();
        if(cursor.moveToFirst()){
			qestScheme.id = cursor.getLong(0);
			String scheme = cursor.getString(1);
			scheme = UpdateString(scheme);
			qestScheme.ParseScheme(scheme);
        }
        cursor.close();
        return qestScheme;
	}
	

	/**
	 * Lists every _id in the language's main table, in the order the cursor returns them. An empty
	 * table gives an empty list.
	 */
	public ArrayList<Integer> getMainIds(Constant.Languages language) {
		open();
		
		String tableName = GetMainTableName(language);
		
        Cursor cursor = databaseGame.query(tableName, new String[] { KEY_QUEST_ROWID}, null, null, null, null, null);
        
        ArrayList<Integer> ids = new ArrayList<Integer>();
        
        // Any exception while reading stops the loop silently, and the ids collected so far are
        // still returned. The finally block closes the cursor in every case.
        try{
        if(cursor.moveToFirst()){
        	do{
        		ids.add(cursor.getInt(0));
        	}while(cursor.moveToNext());
        }
        } catch(Exception e){
        	
        } finally {
        	cursor.close();
        }
        
        return ids;
	}
	
	/**
	 * Builds a map from each row id to its parsed star positions. For example, a row with _id 7
	 * and stars "3 17 42" becomes the entry 7 -> [3, 17, 42].
	 */
	public HashMap<Integer, ArrayList<Integer>> getMainStarsPositions(Constant.Languages language) {
		open();
		
		String tableName = GetMainTableName(language);
		
		Cursor cursor = databaseGame.query(tableName, new String[] { KEY_QUEST_ROWID, KEY_QUEST_STARS}, null, null, null, null, null);
        
        HashMap<Integer, ArrayList<Integer>> starsPositions = new HashMap<Integer, ArrayList<Integer>>();
        
        try{
        if(cursor.moveToFirst()){
        	do{
        		int id = cursor.getInt(0);
        		ArrayList<Integer> stars = ParseStarPositions(cursor.getString(1));
        		
        		starsPositions.put(id, stars);
        	}while(cursor.moveToNext());
        } else {
        	// An empty table returns null rather than an empty map, so callers must check for
        	// null. The same applies to the video and daily variants.
        	return null;
        }
        }
        catch(Exception e){
        	// Any parsing failure in any row discards the whole map and returns null. The finally
        	// block still closes the cursor.
        	return null;
        } 
        finally {
        	cursor.close();
        }
        
        return starsPositions;
	}

    /**
     * Does the same as getMainStarsPositions, but for the video tables.
     */
    public HashMap<Integer, ArrayList<Integer>> getVideoStarsPositions(Constant.Languages language) {
        open();

        String tableName = GetVideoTableName(language);

        Cursor cursor = databaseGame.query(tableName, new String[] { KEY_QUEST_ROWID, KEY_QUEST_STARS}, null, null, null, null, null);

        HashMap<Integer, ArrayList<Integer>> starsPositions = new HashMap<Integer, ArrayList<Integer>>();

        try{
            if(cursor.moveToFirst()){
                do{
                    int id = cursor.getInt(0);
                    ArrayList<Integer> stars = ParseStarPositions(cursor.getString(1));

                    starsPositions.put(id, stars);
                }while(cursor.moveToNext());
            } else {
                return null;
            }
        }
        catch(Exception e){
            return null;
        }
        finally {
            cursor.close();
        }

        return starsPositions;
    }
	
    /**
     * Does the same as getMainStarsPositions, but for the daily tables.
     */
    public HashMap<Integer, ArrayList<Integer>> getDailyStarsPositions(Constant.Languages language) {
        open();
			
        String tableName = GetDailyTableName(language);
			
        Cursor cursor = databaseGame.query(tableName, new String[] { KEY_QUEST_ROWID, KEY_QUEST_STARS}, null, null, null, null, null);
        
        HashMap<Integer, ArrayList<Integer>> starsPositions = new HashMap<Integer, ArrayList<Integer>>();
        
        try{
        	if(cursor.moveToFirst()){
        		do{
        			int id = cursor.getInt(0);
        			ArrayList<Integer> stars = ParseStarPositions(cursor.getString(1));
        			
        			starsPositions.put(id, stars);
        		}while(cursor.moveToNext());
        	} else {
        		return null;
        	}
        }
        catch(Exception e){
        	return null;
        } 
        finally {
        	cursor.close();
        }
        
        return starsPositions;
	}
	
	/**
	 * Does the same as getMainIds, but for the video tables, including the empty-list and
	 * partial-list behaviour.
	 */
	public ArrayList<Integer> getVideoIds(Constant.Languages language) {
		open();
		
		String tableName  = GetVideoTableName(language);
		
        Cursor cursor = databaseGame.query(tableName, new String[] { KEY_QUEST_ROWID}, null, null, null, null, null);
        
        ArrayList<Integer> ids = new ArrayList<Integer>();
        
        try{
        if(cursor.moveToFirst()){
        	do{
        		ids.add(cursor.getInt(0));
        	}while(cursor.moveToNext());
        }
        } catch(Exception e){
        	
        } finally {
        	cursor.close();
        }
        
        return ids;
	}
	
	/**
	 * Does the same as getMainIds, but for the daily tables.
	 */
	public ArrayList<Integer> getDailyIds(Constant.Languages language) {
		open();
		
		String tableName  = GetDailyTableName(language);
		
        Cursor cursor = databaseGame.query(tableName, new String[] { KEY_QUEST_ROWID}, null, null, null, null, null);
        
        ArrayList<Integer> ids = new ArrayList<Integer>();
        
        try{
        if(cursor.moveToFirst()){
        	do{
        		ids.add(cursor.getInt(0));
        	}while(cursor.moveToNext());
        }
        } catch(Exception e){
        	
        } finally {
        	cursor.close();
        }
        
        return ids;
	}
	
	/**
	 * Does the same as getMainIds, but for the money tables.
	 */
	public ArrayList<Integer> getMoneyIds(Constant.Languages language) {
		open();
		
		String tableName  = GetMoneyTableName(language);
		
        Cursor cursor = databaseGame.query(tableName, new String[] { KEY_QUEST_ROWID}, null, null, null, null, null);
        
        ArrayList<Integer> ids = new ArrayList<Integer>();
        
        try{
        if(cursor.moveToFirst()){
        	do{
        		ids.add(cursor.getInt(0));
        	}while(cursor.moveToNext());
        }
        } catch(Exception e){
        	
        } finally {
        	cursor.close();
        }
        
        return ids;
	}
	
	/**
	 * Reorders the stored scheme text block by block with the hesh positions, then trims
	 * surrounding whitespace from the result.
	 */
	private String UpdateString(String orig){
		// column permutation applied to each block of 10 characters (placeholder key)
		int[] hesh = {1,2,3,4,5,6,7,8,9,10};

		// Both this call and the one-argument version are named GetString. Java picks this private
		// overload because of the int[] parameter, not the public localized-string lookup.
		String primary = GetString(orig, hesh);
			
		return primary.trim();
	}
	
	/**
	 * Splits on single spaces and converts each piece with Integer.valueOf. For example, "3 17 42"
	 * gives [3, 17, 42]. Doubled spaces or an empty string produce an empty piece, which throws
	 * NumberFormatException.
	 */
	private ArrayList<Integer> ParseStarPositions(String orig) {
		String[] pl = orig.split(" ");
		ArrayList<Integer> result = new ArrayList<Integer>();
		
		for(int i=0;i<pl.length;i++){
			result.add(Integer.valueOf(pl[i]));
		}
		
		return result;
	}
	
	/**
	 * Each hesh entry must lie between 1 and hesh.length, or charAt goes out of the current block.
	 * Output character k of block i is orig[hesh[k] - 1 + hesh.length * i].
	 */
	private String GetString(String orig, int[] hesh){
		// reorders the characters of each block by the 1-based positions in hesh
		String primary = "";
			
		// Integer division keeps only whole blocks. For example, with blocks of 10, a 25-character
		// input gives 2 blocks, so only the first 20 characters are used and the last 5 are
		// dropped.
		int linesCount = orig.length()/hesh.length;
		
		for(int i=0;i<linesCount;i++)
		{
			for(int k=0;k<hesh.length;k++)
			{
				// With a block size of 10, block i = 2 and hesh[k] = 4 read index 4 - 1 + 20 = 23.
				primary += orig.charAt(hesh[k] - 1 + hesh.length*i);
			}
		}
			
		return primary;
	}

}
