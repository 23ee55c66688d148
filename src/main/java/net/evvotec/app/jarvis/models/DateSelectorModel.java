/*
 * Holds one selectable EPG date: weekday name and number, display strings, and start and stop
 * values as strings. Its public fields and empty constructor are what
 * DateSelectorModel$$Parcelable uses to read and rebuild it.
 */
package net.evvotec.app.jarvis.models;

import org.parceler.Parcel;

@Parcel
public class DateSelectorModel {

    public String dayOfWeekName;
    public int dayOfWeekNumber;
    public String simpleDate;
    public String dayOfMonth;
    public String monthName;
    public String startDate;
    public String stopDate;

    // Required by Parceler.
    public DateSelectorModel() {
    }

    /**
     * The argument order differs from the field order, and simpleDate comes last.
     */
    public DateSelectorModel(String dayOfWeekNameOfEPGDate, int dayOfWeekNumberOfEPGDate, String dayOfMonth, String monthOfTheYear, String startDate, String stopDate, String simpleDate) {
        this.dayOfWeekName = dayOfWeekNameOfEPGDate;
        this.dayOfWeekNumber = dayOfWeekNumberOfEPGDate;
        this.dayOfMonth = dayOfMonth;
        this.monthName = monthOfTheYear;
        this.startDate = startDate;
        this.stopDate = stopDate;
        this.simpleDate = simpleDate;
    }
}
