package com.dalralix.coreutils;

import java.util.Date;

/**
* Represents a Date range between a Start and End date.
* 
* Some convenience methods on Date ranges include ability to check
* containment of a Date, and value checking.
* 
* Note that the StartDate is inclusive to the range, while the EndDate is
* exclusive.
*/
public class DateRange {

    private Date mStartDate;
    private Date mEndDate;

    // Public Methods
    // ------------------------------------------------

    public DateRange(Date startDate, Date endDate) {
        // Null ends and an end before the start are rejected. Equal dates are allowed and make an
        // empty range.
        if (startDate == null || endDate == null || endDate.before(startDate)) {
            throw new RuntimeException();
        }

        mStartDate = startDate;
        mEndDate = endDate;
    }

    /**
    * Retrieve the start date.
    */
    public Date getStartDate() {
        return mStartDate;
    }

    /**
    * Retrieve the end date.
    */
    public Date getEndDate() {
        return mEndDate;
    }

    /**
    * Returns true if the date range is 0 length.
    */
    public boolean isEmpty() {
        // An empty range contains no date at all, because the end is exclusive.
        return mStartDate.equals(mEndDate);
    }

    /**
    * Returns true if the date falls within range.
    * 
    * Note that the StartDate is inclusive to the range, while the EndDate is
    * exclusive.
    */
    public boolean contains(Date date) {
        // For a range of 10:00 to 11:00, 10:00 is inside and 11:00 is not. A null date throws
        // NullPointerException.
        return !date.before(mStartDate) && date.before(mEndDate);
    }

    /**
    * Returns the date which is halfway between the start date and the end date.
    */
    public Date getMiddleDate() {
        long deltaTime = mEndDate.getTime() - mStartDate.getTime();
        // Start 1000 ms and end 2001 ms give a delta of 1001 and 1500.5, which the long cast
        // truncates to 1500 ms.
        return new Date((long) (mStartDate.getTime() + (deltaTime * 0.5)));
    }

    // Override Public Methods
    // ------------------------------------------------

    @Override
    public String toString() {
        String s = "\t StartDate: " + mStartDate.toString() + ",";
        String s1 = "\t EndDate: " + mEndDate.toString();

        return "DateRange {" + s + s1 + "}";
    }

    @Override
    public int hashCode() {
        // Uses the same two dates that equals compares, so equal ranges hash alike.
        return getStartDate().hashCode() ^ getEndDate().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean same = false;
        if (o instanceof DateRange) {
            DateRange that = (DateRange) o;
            same = getStartDate().equals(that.getStartDate()) && getEndDate().equals(that.getEndDate());
        }
        return same;
    }
}
