package com.app.fcpl.ams.classes;

import java.util.Date;

/**
 * The date range of a search dialog. Both ends start at today; the date pickers change the Date
 * objects in place.
 */
public class SearchDatesModel {
    private Date startDateTime = new Date();
    private Date endDateTime = new Date();

    public Date getStartDateTime() {
        return startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }
}
