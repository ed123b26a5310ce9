package com.quanetix.android.search;

import java.util.ArrayList;

/**
 * Scores full-text matches with BM25, using b = 0.75 and k = 1.2.
 */
public class BMSearchRanker
{
	private double b = 0.75;
	private double k = 1.2;
	private double avgCount;
	private double documentCount;
	public BMSearchRanker(double avgCount, double numDocuments)
	{
		this.avgCount = avgCount;
		this.documentCount = numDocuments;
	}
	
	public void rankList(ArrayList<SearchResult> results)
	{
		double[][] idfArray = null;
		// IDF comes from the first row only, because the third "x" value counts matching rows over
		// the whole table and so is the same in every row. An empty list leaves the array null and
		// ranks nothing.
		if(results.size() > 0)
		{
			int[] matchinfo = results.get(0).getMatchinfo();
			int phrases = matchinfo[0];
			int columns = matchinfo[1];
			
			idfArray = new double[phrases][columns];
			//do inverse document freqency calcs per phrase per column
			for (int col= 0; col < columns; col++)
			{
				for (int phr = 0; phr < phrases; phr++)
				{
					// The layout is p, c, then three ints per phrase per column. For 3 columns,
					// phrase 1 and column 2, the index is 2 + 9 + 6 + 2 = 19.
					int docsWithPhrase = matchinfo[2 + phr*columns*3 + col*3 + 2];
					idfArray[phr][col] = inverseDocFrequency(docsWithPhrase);
				}
			}
		}
		for(int i=0; i<results.size(); i++)
		{
			rank(results.get(i),idfArray);
		}
	}
	
	private void rank(SearchResult result, double[][] inverseDocFreqs)
	{
		int[] matchinfo = result.getMatchinfo();
		int phrases = matchinfo[0];
		int columns = matchinfo[1];
		//sum the BM25 score per phrase per column
		double rank = 0.0;
		
		for (int col= 0; col < columns; col++)
		{
			for (int phr = 0; phr < phrases; phr++)
			{
				double idf = inverseDocFreqs[phr][col];
				int ti = 2 + phr*columns*3 + col*3;
				double tf = matchinfo[ti];
				double tfidf = tf * idf;
				
				if(tf != 0){
					rank += idf * bestmatch(tfidf, result.getWordCount());
				}
			}
		}
		result.setRank(rank);
	}
	
	//IDF is equal to log10((M-n(i)+0.5)/(n(i)+0.5)) ;M = number of docs in dataset,  n(i)= number of records with i
	private double inverseDocFrequency(int docsWithPhrase){
		// The IDF goes negative once a phrase is in over half the documents: M = 100 and n = 60
		// give log10(40.5/60.5) ≈ -0.17.
		return Math.log10((this.documentCount - docsWithPhrase + .5)/(docsWithPhrase + .5));
	}
	
	//BM 25
	//wc = words in this doc
	//avgCount = average number of words per document.
	private double bestmatch(double tfidf, double wc){
		return ( k + 1.0 ) * tfidf / ( k * ((1.0 - b) + (b * (wc/avgCount))) + tfidf);
	}
}
