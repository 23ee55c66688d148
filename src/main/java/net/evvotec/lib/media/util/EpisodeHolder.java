/*
 * Holds the metadata for one playable item: channel and program ids, episode text, video URL and
 * flags, and a time window. A non-null dtStop marks a catch-up episode, and a null dtStop with a
 * valid channel id marks live content. setCatchUpPeriod fills dtStart and dtStop from text.
 * setTimeSeek turns a millisecond offset into an absolute seek time, taken from dtStart for
 * catch-up or from a window ending now for live. The max time-shift duration sizes that window,
 * and clone copies most fields into a new holder.
 */
package net.evvotec.lib.media.util;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EpisodeHolder implements Serializable
{
    private static final String		TAG = "EpisodeHolder";
    private static final long		serialVersionUID = 4742568284908406049L;
    /**
     * Taken once when the class loads, so later changes to the default zone do not affect parsing.
     */
    private static final TimeZone	XML_TIME_ZONE = TimeZone.getDefault();
    private static final String		FORMATED_XML_DATETIME = "yyyy-MM-dd HH:mm:ss" ;

    /**
     * 7,200,000 ms, two hours; also the fallback whenever the stored duration is 300,000 ms or
     * less.
     */
    public static final int			MAX_TIMESHIFT_MCB_MSECS = 7200*1000;

    public int		idCh			= 0;
    public int		idTcCh			= 0;
    public int		idPg			= 0;		
    public int		sidCh			= 0;		
    public int		streamQuality	= 50;        
    
    public String	action			= "";        
    public String	chRefId			= "";
    public String	chName			= "";        
    public String	epName			= "";        
    public String	pgName			= "";        
    public String	chDesc			= "";        
    public String	pgDesc			= "";        
    public String	epDesc			= "";        
    public String	uuidEp			= "0";        
     
    public Date		dtStart			= null;
    public Date		dtStop			= null;
    public Date		dtSeek			= null;

    public int		favID			= 0; 
    public int		favType			= 0; 
    public int		vdoViewCount	= 0;
    public String	vdoTitle		= "";        
    public String	vdoStreamingUrl	= "";
    public boolean	vdoUseApiProtocol = true;   
    
    public boolean	isDefault		= false;   
    public boolean	recordEnable	= false;     
    public boolean	recommended		= false;        
    public int		order			= 0;        
    public int		category		= 0;        
    public int		streamingType	= 0;
    public int		maximumRecordableChannels = 0;
    public String	pathEpgInfo		= "";        
    public String	pathProgramInfo	= "";        
    public String	pathImage		= "";
    public String	pathThumbnail	= "";        
    				boolean _tcmsTimeshiftApi = false;
			String	_uuidUser		= "";
    
    private 		int maxTimeshiftDuration = MAX_TIMESHIFT_MCB_MSECS;
    		
    public EpisodeHolder() {};
    /**
     * tmbUrlOld is not set here but keeps its "" initializer.
     */
    public EpisodeHolder(String refId, int idCh, int idPg, String uuidEp, int favID, int favType, String title, String playUrl) {
        this.idCh = idCh;
        this.idPg = idPg;
        this.uuidEp = uuidEp;
        this.favID = favID;
        this.favType = favType;
        this.chRefId = refId;
        this.vdoTitle = title;
        this.vdoStreamingUrl = playUrl;
        this.tmbUrl = "";
        maxTimeshiftDuration = MAX_TIMESHIFT_MCB_MSECS;
    }

    public EpisodeHolder(String refId, int idCh, int idPg, String uuidEp, String title, String playUrl) {
        this.idCh = idCh;
        this.idPg = idPg;
        this.uuidEp = uuidEp;
        this.chRefId = refId;
        this.vdoTitle = title;
        this.vdoStreamingUrl = playUrl;
        this.tmbUrl = "";
        this.tmbUrlOld = "";
        maxTimeshiftDuration = MAX_TIMESHIFT_MCB_MSECS;
    }
    
	/**
	 * Parse failures inside parseStdDateTime already become the current time. This catch clears
	 * the window only for other exceptions thrown while parsing.
	 */
	public void setCatchUpPeriod(String startTimeStr, String endTimeStr) {    		
		try {
	        dtStart = parseStdDateTime(startTimeStr);
	        dtStop = parseStdDateTime(endTimeStr);
	        dtSeek = dtStart;

		} catch (Exception e) {
	        dtStart = null;
	        dtStop = null;
		}
	}
	
	public void setViewCount(int vdoViewCount) {
        this.vdoViewCount = vdoViewCount;
	}
    
    public int getViewCount() {
    	return vdoViewCount;
    }

    public void setStreamQuality(int value) {
        streamQuality = value;
    }
    
    public int getStreamQuality() {
        return streamQuality;
    }

	/**
	 * Never null: setThumbUrl maps null to "".
	 */
	private		String tmbUrl = "";
	public void setThumbUrl(String tmbUrl) {
		this.tmbUrl = tmbUrl == null ? "" : tmbUrl;
	}

	public String getThumbUrl() {
		return tmbUrl;
	}

	private String tmbUrlOld = "";
    /**
     * Unlike setThumbUrl, a null argument is stored as is.
     */
    public void setThumbUrlOld(String tmbUrl) {
    	this.tmbUrlOld = tmbUrl;
	}

	public String getThumbUrlOld() {
		return tmbUrlOld;
	}

	public void setTimeSeek(Date timeSeek) {
	    dtSeek = timeSeek;	
	}
	
	public void setTimeSeek(int relativeMs) {
		setTimeSeek(relativeMs, false);
	}

    /**
     * In catch-up mode the offset is added to dtStart. In live mode dtStart is first reset to now
     * minus the max duration. For example, with a max of 7,200,000 and an offset of 1,800,000,
     * dtStart becomes two hours ago and dtSeek 90 minutes ago.
     */
    public void setTimeSeek(int relativeMs, boolean isLiveMode) {
    	Date current = new Date();
    	Calendar calendar = Calendar.getInstance();
    	if (dtStop != null) {
    		calendar.setTime(dtStart);
    	} else {
    		// Outside live mode, an offset equal to the whole window would land on the current
    		// time. That case clears dtStart and dtSeek instead of computing them.
    		if (relativeMs != getMaxTimeShiftDuration() || isLiveMode) {
	    		calendar.setTime(current);
	    		calendar.add(Calendar.MILLISECOND, -getMaxTimeShiftDuration());
	    		dtStart = calendar.getTime();
    		} else {
    			dtStart = null;
    			dtSeek = null;
    			return;
    		}
    	}
    	if (dtStart == null) {
    		return;
    	}
		calendar.add(Calendar.MILLISECOND, relativeMs);
		dtSeek = calendar.getTime();
	}

	  public Date getTimeSeek() {
		  return dtSeek;
	}
	  
	/**
	 * In effect true when idCh > 0, idTcCh > 0 or chRefId is non-empty. For example, ids of 0 with
	 * chRefId "abc" give true.
	 */
	public boolean validChId() {
		return (idCh > 0 || idTcCh > 0) ? true : ((idTcCh <= 0) && (chRefId != null) && !chRefId.isEmpty()) ? true : false;
	}
    /**
     * The second alternative is implied by validChId, so the result is true when dtStop is null
     * and validChId holds.
     */
    public boolean isLiveContent() {
    	return ((dtStop == null) && validChId()) ? true : 
    		((dtStop == null) && (idTcCh <= 0) && (chRefId != null) && !chRefId.isEmpty()) ? true : false;
    }
    
    /**
     * Requires both window ends and vdoUseApiProtocol; a window parsed without API protocol does
     * not count.
     */
    public boolean isEpisodeCatchUp() {    	
    	return (validChId() && (dtStart != null) && (dtStop != null) && vdoUseApiProtocol) ? true : false;
    }

    public boolean hasEpisodeInfo() {
    	// "0" is the default uuidEp, so a holder built without an episode id never reports episode
    	// info.
    	return (validChId() && (uuidEp != null) && !uuidEp.isEmpty() && !"0".equalsIgnoreCase(uuidEp) && (dtStart != null) && (dtStop != null)) ? true : false;
    }

    public void setMaxTimeShiftDuration(int duration) {
    	// Negative values are stored as 0, which the getter then replaces with the two-hour
    	// default.
    	maxTimeshiftDuration = duration > 0 ? duration : 0;
    }
    
    /**
     * Returns 0 without a valid channel id. Stored values of 300,000 ms or less fall back to
     * 7,200,000, so 200,000 reads back as 7,200,000 while 600,000 reads back unchanged.
     */
    public int getMaxTimeShiftDuration() {
    	if (!validChId()) return 0;
    	return (maxTimeshiftDuration > 300000) ? maxTimeshiftDuration : MAX_TIMESHIFT_MCB_MSECS;
    }
    
    @Override
    public EpisodeHolder clone() {
        // Fields not copied below, including action, isDefault, recordEnable, recommended, order,
        // the path strings other than image and thumbnail, and the thumbnail URLs, keep the
        // defaults. The Date objects are shared references, not copies.
        EpisodeHolder newObj = new EpisodeHolder("", 0, 0, "0", 0, 0, "", "");

        newObj.idCh = idCh;
        newObj.idTcCh = idTcCh;
        newObj.idPg = idPg;
        newObj.sidCh = sidCh;
        newObj.streamQuality = streamQuality;
        
        newObj.chRefId = chRefId;
        newObj.chName = chName;
        newObj.epName = epName;
        newObj.pgName = pgName;
        newObj.chDesc = chDesc;
        newObj.pgDesc = pgDesc;
        newObj.epDesc = epDesc;
        newObj.uuidEp = uuidEp;
         
        newObj.dtStart = dtStart;
        newObj.dtStop = dtStop;
        newObj.dtSeek = dtSeek;

        newObj.favID = favID;
        newObj.favType = favType;
        newObj.vdoViewCount = vdoViewCount;
        newObj.vdoTitle = vdoTitle;        
        newObj.vdoStreamingUrl = vdoStreamingUrl;
        newObj.vdoUseApiProtocol = vdoUseApiProtocol;   
        
        newObj.category = category;        
        newObj.streamingType = streamingType;
        newObj.pathImage = pathImage;
        newObj.pathThumbnail = pathThumbnail;
        
        newObj.maxTimeshiftDuration = maxTimeshiftDuration;
        
        return newObj;
    }
    
    /**
     * A new formatter is made per call. Text that does not match yyyy-MM-dd HH:mm:ss in the
     * default zone yields the current time instead of null.
     */
    private static Date parseStdDateTime(String stdDateTime) {
    	SimpleDateFormat dateFormat = new SimpleDateFormat(FORMATED_XML_DATETIME, Locale.US);
        dateFormat.setTimeZone(XML_TIME_ZONE);
        Date dateFormated = null;
        try {
			dateFormated = dateFormat.parse(stdDateTime);

		} catch (ParseException e) {
			dateFormated = new Date();
		}
        
        return dateFormated;    	
    }
}
