/*
 * Serializable holder for one Vimeo result, with text fields set in the constructor, favorite and
 * cached flags, and a playable URL that can be set later. The constructor turns the duration
 * number into display text.
 */
package com.drasavik.freeVideoHD;

import java.io.Serializable;

public class VimeoVideo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String link;
	public String author;
	public String viewCounter;
	public String m_ThumbnilUrl;

	public String duration;
	public String id ,upload_date;

	public String m_Url;
	/**
	 * isCached starts false explicitly, and m_IsFavorite by default.
	 */
	private boolean m_IsFavorite, isCached = false;

	/**
	 * The second argument becomes id. mDuration goes through Integer.valueOf, so text that is not
	 * a number throws NumberFormatException, and an empty string leaves duration null.
	 */
	public VimeoVideo(String title, String mViewId, String link,String author,String mDuration,String viewCounter, String upload_date,	String m_ThumbnilUrl){		
		this.title = title;
		this.link = link;
		this.author = author;
		this.viewCounter = viewCounter;
		this.id = mViewId;
		this.upload_date = upload_date;
		this.m_ThumbnilUrl = m_ThumbnilUrl;
		if(!mDuration.equals("")){			
			setCurrentTimeFromMili(Integer.valueOf(mDuration));
		}
	}
	/**
	 * mi * 1000 / 1000 is mi, so the value is used as seconds. Hours wrap at 24. Example: 3725
	 * gives hour 1, minute 2, second 5, so "01:02:05"; 75 gives "01:15".
	 */
	private void setCurrentTimeFromMili(int mi) {

		int totalSecs = mi * 1000 / 1000;
		int sec =  totalSecs % 60;
		int minut = (mi * 1000 / (1000*60)) % 60;
		int hour = (mi * 1000 / (1000*60*60)) % 24;
		if (hour >0) {		
			if(sec<10){
				if(minut<10){
					duration = String.format("0%d:0%d:0%d",hour, minut,sec);
				}else{
					duration = String.format("0%d:%d:0%d",hour, minut,sec);
				}
			}else{
				if(minut<10){
					duration = String.format("0%d:0%d:%d",hour, minut,sec);
				}else{
					duration = String.format("0%d:%d:%d",hour, minut,sec);
				}
			}			
		} else {

			if(sec<10){
				if(minut<10){
					duration = String.format("0%d:0%d",minut,sec);
				}else{
					duration = String.format("%d:0%d",minut,sec);
				}
			}else{
				if(minut<10){
					duration = String.format("0%d:%d",minut,sec);
				}else{
					duration = String.format("%d:%d",minut,sec);
				}
			}		
		}		
	}

	public String GetAuthor() {
		return author;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public boolean GetCached(){

		return isCached;
	}

	public String GetId() {
		return id;
	}

	public String GetImageUrl(){

		return m_ThumbnilUrl;
	}

	public String GetTitle(){
		return title;
	}

	public boolean IsFavorite(){
		return m_IsFavorite;
	}

	public void SetCached(boolean cached){
		isCached = cached;
	}

	public void SetCurrentMovieUrl(String url) {
		m_Url = url;
	}

	public void SetFavorite(boolean value){
		m_IsFavorite = value;
	}

}
