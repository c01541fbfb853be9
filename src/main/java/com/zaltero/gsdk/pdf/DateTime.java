package com.zaltero.gsdk.pdf;

/**
 * @ingroup util
 * @brief DateTime, year/month/day - hour:minute:second.millisecond
 */
public class DateTime 
{
	private short mYear;
	private short mMonth;
	private short mDay;
	private short mHour;
	private short mMinute;
	private short mSecond;
	private short mMilliseconds;
	
	/**
	 * The stored value is offset by 12, so the range -12..12 is kept as 0..24. For example,
	 * setTimeZoneHour(-5) stores 7.
	 */
	private short mTzHour;//stored as hour + 12
	private short mTzMinute;
	
	public DateTime()
	{ 
		// The stored 12 reads back as 0 (UTC) through getTimeZoneHour.
		mTzHour = 12;
		mTzMinute = 0;
	    mYear = 1970;  
	    mMonth = 1;  
	    mDay = 1;  
	    mHour = 0;  
	    mMinute = 0;  
	    mSecond  = 0;  
	    mMilliseconds = 0;  
	}  
	
	public DateTime(short year, short month, short day, short hour, short minute, short second, short millisecond)
	{
	    mYear = year;  
	    mMonth = month;  
	    mDay = day;  
	    mHour = hour;  
	    mMinute = minute;  
	    mSecond  = second;  
	    mMilliseconds = millisecond;
	    
	    // As in the default constructor, the stored 12 reads back as a time zone hour of 0 (UTC).
	    mTzHour = 12;
	    mTzMinute = 0;
	}
	
	public short getDay() 
	{
		return mDay;
	}

	public short getHour() 
	{
		return mHour;
	}

	public short getMilliseconds() 
	{
		return mMilliseconds;
	}
	
	public short getMinute() 
	{
		return mMinute;
	}

	public short getMonth() 
	{
		return mMonth;
	}
	
	public short getSecond()
	{
		return mSecond;
	}
	/**
	 * @brief Get the hour of the time zone.
	 * @return The time zone hour.
	 */
	public short getTimeZoneHour() 
	{
		// Undoes the +12 offset. A stored 20 reads back as 8.
		return (short)(mTzHour - 12);
	}
	/**
	 * @brief Get the minute of the time zone.
	 * @return The time zone minute.
	 */
	public short getTimeZoneMinute() 
	{
		return mTzMinute;
	}

	public short getYear() 
	{
		return mYear;
	}
	
	public void setDay(short day)
	{
		mDay = day;
	}

	public void setHour(short hour)
	{
		mHour = hour;
	}

	public void setMilliseconds(short milliseconds) 
	{
		mMilliseconds = milliseconds;
	}

	public void setMinute(short minute)
	{
		mMinute= minute;
	}
	
	public void setMonth(short month)
	{
		mMonth = month;
	}

	public void setSecond(short second)
	{
		mSecond = second;
	}
	/**
	 * @brief Set the hour of the time zone. The available range is from -12 to 12.
	 * @param hour: [in] A 16-bit signed integer that indicates hour.
	 * @return True for success, false for failure.
	 */
	public boolean setTimeZoneHour(short hour)
	{
		// Values outside -12..12 are refused, and the stored value is left unchanged.
		if(hour >= -12 && hour <= 12)
		{
			mTzHour = (short)(hour + 12);
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * @brief Set the minute of the time zone. 
	 * @param minute: [in] A 16-bit signed integer that indicates minutes.
	 */
	public void setTimeZoneMinute(short minute)
	{
		this.mTzMinute = minute;
	}
	
	public void setYear(short year)
	{
		mYear = year;
	}
}
