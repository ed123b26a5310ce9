/*
 * Runs a full-text query against the SQLite FTS table of each selected category and returns all
 * hits as SearchResult objects in their natural sort order. multiSearch cleans the query and calls
 * search once per category. search opens that category's database read-only and counts titled rows
 * for the IDF. It then fetches docid, a "pcx" matchinfo blob, title, word count and, unless the
 * category's "limitedfts" property is "true", a snippet. Word counts are averaged over the hits,
 * and BMSearchRanker sets each result's rank before the list is sorted.
 */
package com.quanetix.android.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;

public class FTSearch
{
	public ArrayList<SearchResult> multiSearch(Context context, ArrayList<ContentCategory> selectedCodes, String query)
	{
		// A null query becomes empty so the quote scan and replaceAll calls below cannot throw.
		if(query == null)
			query = "";
		
		//remove unmatched quotes
		int numQuotes = 0;
		for(int i=0; i<query.length(); i++)
		{
			if(query.charAt(i) == '"')
				numQuotes++;
		}
		// With `say "hi` the count is 1, odd, so every quote goes and the query becomes `say hi`;
		// a balanced pair is kept so FTS can still treat it as a phrase.
		if(numQuotes % 2 != 0)
		{
			query = query.replaceAll("\"", "");	
		}

		//strip "-" etc from query
		String punctRegex = "[-,.?+=!@#$%^]";
		// Each listed character becomes a space, so "heart-rate" reaches FTS as the two terms
		// "heart rate"; inside the brackets, $, % and ^ are literal characters.
		query = query.replaceAll(punctRegex, " ");

		ArrayList<SearchResult> results = new ArrayList<SearchResult>();
		for(int i=0; i<selectedCodes.size(); i++)
		{
			ArrayList<SearchResult> res = search(context, selectedCodes.get(i), query);
			results.addAll(res);			
		}
		// Each per-category list is already sorted, but the merged list needs its own sort for the
		// order to hold across categories.
		Collections.sort(results);

		return results;
	}
	
	private ArrayList<SearchResult> search(Context context, ContentCategory category, String query)
	{
		ArrayList<SearchResult> resList = new ArrayList<SearchResult>();

		// The property is compared case-insensitively with "true" to choose limited mode, which
		// has no snippet column.
		String limitedFTS = CategoriesDB.getCategoriesDB(context).getCategory(context, category.getCatCode()).getProperty(context, "limitedfts");
		int catCode = category.getCatCode();
		Cursor c = null; 
		SQLiteDatabase db = null; 
		double avgWordCount = 0;
		// This stays 1 if the count query yields no row.
		int fileCount = 1;
		try{
			db = SQLiteDatabase.openDatabase(category.getSQLStyleDBPath(context), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			
			//# of column names
			String[] colNames = new String[]{"count(title) AS numTitles"};
			// This counts rows with a non-null title; the result is M in the IDF.
			c = db.query("docs", colNames, null, null, null, null, null);
			      
    		if(c != null)
    		{
    			if(c.getCount() > 0)
    			{
    				if(c.moveToFirst())
    				{
    					fileCount = c.getInt(c.getColumnIndex("numTitles"));
    				}
    			}
    			c.close();
    		}
    		
    		//query db
    		if(limitedFTS != null && limitedFTS.equalsIgnoreCase("true"))
    		{
    			// With "pcx", matchinfo gives the phrase count, the column count, then three ints
    			// per phrase per column; the ranker reads the first (hits in this row) and third
    			// (rows with any hit) of each triple.
    			colNames = new String[]{"docid","matchinfo(docs,\"pcx\") AS matchinfo","title", "wordcount"};
    			String whereClause = "docs MATCH ?";
    			c = db.query("docs", colNames, whereClause, new String[]{query}, null, null, null);
    		}
    		else
    		{
    			// The snippet uses no highlight or ellipsis markers, draws on column 0 and holds
    			// at most six tokens.
    			colNames = new String[]{"docid","snippet(docs, '', '', '', 0,6) AS snippet","matchinfo(docs,\"pcx\") AS matchinfo","title", "wordcount"};
    			String whereClause = "docs MATCH ?";
    			c = db.query("docs", colNames, whereClause, new String[]{query}, null, null, null);
    		}
    		
    		//iterate over results
    		double totalWordCount = 0;
			// The cursor is walked twice because the average word count must be known before any
			// result is ranked.
			if(c != null && c.getCount() > 0)
			{
				//average word count of documents for ranking
				if(c.moveToFirst())
				{
					do{
						String wc = c.getString(c.getColumnIndex("wordcount"));
						totalWordCount += Integer.parseInt(wc);
					}
					while(c.moveToNext());
				}
				// the matches' words over the matches: 100, 200 and 300 words give 200
				avgWordCount = totalWordCount / c.getCount();
				
				if(c.moveToFirst()) 
				{
					do  
				    {
						int docid = c.getInt(c.getColumnIndex("docid"));
						byte[] matchinfo = c.getBlob(c.getColumnIndex("matchinfo"));
						String wc = c.getString(c.getColumnIndex("wordcount"));
						int wordCount = Integer.parseInt(wc);
				
						String title = c.getString(c.getColumnIndex("title")); 
						String snippet;
						// In limited mode the title stands in as the snippet.
						if(limitedFTS != null && limitedFTS.equalsIgnoreCase("true"))
						{
							snippet = title;
						}
						else
						{
							snippet = c.getString(c.getColumnIndex("snippet")); 
						}
			    		resList.add(new SearchResult(catCode, docid,convertToIntArray(matchinfo),snippet,title,wordCount));
			    				    		
					} 
					while (c.moveToNext());
				}
			}
			else
			{
				Log.e("fts", "No Results Found for search string: "+query);
			}
		} 
		catch (SQLiteException ex){Log.e("fts", "Error: searching sqlite fts "+ex);} 
		if (c != null)	c.close();
		if (db != null)	db.close();
		
		// With no matches or after an SQLiteException, resList is empty and avgWordCount stays 0,
		// so the ranker never divides by it.
		BMSearchRanker rank = new BMSearchRanker(avgWordCount, fileCount);
		rank.rankList(resList);
				
		Collections.sort(resList);
		return resList;
	}
	
	// reads the little-endian matchinfo blob as ints
	private int[] convertToIntArray(byte[] b) {
		// Each four bytes form one int, so a 20-byte blob yields 5 ints; asIntBuffer ignores any
		// leftover bytes.
		IntBuffer buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN)
			.asIntBuffer();
		int[] a = new int[buf.remaining()];
		buf.get(a);
		return a;
	}	
}
