package net.evvotec.app.jarvis.models.multiChannelTimeView;

/**
 * A content item of the time view: the name to show together with its start and stop dates.
 */

public class ChannelItemInfo {
    /**
     * Dates are stored as raw strings, and parsing them is left to the consumer.
     */
    public String itemName;
    public String itemStartDate;
    public String itemStopDate;

    public ChannelItemInfo(String itemName, String itemStartDate, String itemStopDate) {
        this.itemName = itemName;
        this.itemStartDate = itemStartDate;
        this.itemStopDate = itemStopDate;
    }
}
