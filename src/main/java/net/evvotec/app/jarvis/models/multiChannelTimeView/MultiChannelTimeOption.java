package net.evvotec.app.jarvis.models.multiChannelTimeView;

import java.util.List;

import org.parceler.Parcel;

/**
 * Configuration option of the Multi Channel Time Table View.
 * Annotated for the parceler library so it can be passed as a Parcelable.
 */

@Parcel
public class MultiChannelTimeOption {
    //The format of the input Date in String type
    String InputDateFormat = null;

    //Pixel per hour of the View
    Integer HourWidth = null;

    //Height of the time menu
    Integer TimeMenuHeight = null;
    //Font of the time menu text
    String TimeMenuFont = null;
    //Font size of the time menu text
    Integer TimeMenuFontSize = null;
    //Font color of the time menu text
    Integer TimeMenuTextColor = null;

    //The output format of the time menu, to display to user
    String TimeMenuFormat = null;

    //Width of channel name in the menu item. For scaling the width of channel name
    Integer MenuItemWidth = null;
    //Height of the channel menu item
    Integer MenuItemHeight = null;
    //Left margin of the channel name
    Integer MenuItemXMargin = null;
    //Top margin of the channel name
    Integer MenuItemYMargin = null;

    //Color of the channel row
    List<Integer> RowColorArray = null;
    //Width of the separator line separating each channel row
    Integer MenuHorizontalSeparatorWidth = null;
    //Color of the separator line separating each channel row
    Integer MenuHorizontalSeparatorColor = null;

    //Text font of the content text
    String ContentTextFont = null;
    //Font size of the content text
    Integer ContentTextFontSize = null;
    //Font color of the content text
    Integer ContentTextColor = null;

    //Left margin of the content text
    Integer ContentEdgeMargin = null;

    //Enable the separator line separating each channel content item
    Boolean ContentSeparatorEnable = null;
    //Width of this separator line
    Integer ContentSeparatorWidth = null;
    //Color of this separator line
    List<Integer> ContentSeparatorColorArray = null;

    //The width of the current time indicator line
    Integer CurrentTimeIndicatorWidth = null;
    //The color of the current time indicator line
    Integer CurrentTimeIndicatorColor = null;
    //Enable flag for the current time indicator line
    Boolean CurrentTimeIndicatorEnable = null;

    /**
     * Every option is boxed and starts as null, so null means unset and each getter can return
     * null.
     */
    public String getInputDateFormat() { return InputDateFormat; }
    public void setInputDateFormat(String value) { this.InputDateFormat = value; }

    /**
     * Sets the horizontal scale: a programme 90 minutes long at 120 pixels per hour is 180 pixels
     * wide.
     */
    public Integer getHourWidth() { return HourWidth; }
    public void setHourWidth(Integer value) { this.HourWidth = value; }

    public Integer getTimeMenuHeight() { return TimeMenuHeight; }
    public void setTimeMenuHeight(Integer value) { this.TimeMenuHeight = value; }

    public String getTimeMenuFont() { return TimeMenuFont; }
    public void setTimeMenuFont(String value) { this.TimeMenuFont = value; }

    public Integer getTimeMenuFontSize() { return TimeMenuFontSize; }
    public void setTimeMenuFontSize(Integer value) { this.TimeMenuFontSize = value; }

    public Integer getTimeMenuTextColor() { return TimeMenuTextColor; }
    public void setTimeMenuTextColor(Integer value) { this.TimeMenuTextColor = value; }

    public String getTimeMenuFormat() { return TimeMenuFormat; }
    public void setTimeMenuFormat(String value) { this.TimeMenuFormat = value; }

    public Integer getMenuItemWidth() { return MenuItemWidth; }
    public void setMenuItemWidth(Integer value) { this.MenuItemWidth = value; }

    public Integer getMenuItemHeight() { return MenuItemHeight; }
    public void setMenuItemHeight(Integer value) { this.MenuItemHeight = value; }

    public Integer getMenuItemXMargin() { return MenuItemXMargin; }
    public void setMenuItemXMargin(Integer value) { this.MenuItemXMargin = value; }

    public Integer getMenuItemYMargin() { return MenuItemYMargin; }
    public void setMenuItemYMargin(Integer value) { this.MenuItemYMargin = value; }

    /**
     * A list of colors rather than a single color, and it may contain null entries, which the
     * parcel code preserves.
     */
    public List<Integer> getRowColorArray() { return RowColorArray; }
    public void setRowColorArray(List<Integer> value) { this.RowColorArray = value; }

    public Integer getMenuHorizontalSeparatorWidth() { return MenuHorizontalSeparatorWidth; }
    public void setMenuHorizontalSeparatorWidth(Integer value) { this.MenuHorizontalSeparatorWidth = value; }

    public Integer getMenuHorizontalSeparatorColor() { return MenuHorizontalSeparatorColor; }
    public void setMenuHorizontalSeparatorColor(Integer value) { this.MenuHorizontalSeparatorColor = value; }

    public String getContentTextFont() { return ContentTextFont; }
    public void setContentTextFont(String value) { this.ContentTextFont = value; }

    public Integer getContentTextFontSize() { return ContentTextFontSize; }
    public void setContentTextFontSize(Integer value) { this.ContentTextFontSize = value; }


    public Integer getContentTextColor() { return ContentTextColor; }
    public void setContentTextColor(Integer value) { this.ContentTextColor = value; }

    public Integer getContentEdgeMargin() { return ContentEdgeMargin; }
    public void setContentEdgeMargin(Integer value) { this.ContentEdgeMargin = value; }

    public Boolean getContentSeparatorEnable() { return ContentSeparatorEnable; }
    public void setContentSeparatorEnable(Boolean value) { this.ContentSeparatorEnable = value; }

    public Integer getContentSeparatorWidth() { return ContentSeparatorWidth; }
    public void setContentSeparatorWidth(Integer value) { this.ContentSeparatorWidth = value; }

    /**
     * A list of separator colors. Like RowColorArray it can be null, empty or hold nulls.
     */
    public List<Integer> getContentSeparatorColorArray() { return ContentSeparatorColorArray; }
    public void setContentSeparatorColorArray(List<Integer> value) { this.ContentSeparatorColorArray = value; }

    public Integer getCurrentTimeIndicatorWidth() { return CurrentTimeIndicatorWidth; }
    public void setCurrentTimeIndicatorWidth(Integer value) { this.CurrentTimeIndicatorWidth = value; }

    public Integer getCurrentTimeIndicatorColor() { return CurrentTimeIndicatorColor; }
    public void setCurrentTimeIndicatorColor(Integer value) { this.CurrentTimeIndicatorColor = value; }

    public Boolean getCurrentTimeIndicatorEnable() { return CurrentTimeIndicatorEnable; }
    public void setCurrentTimeIndicatorEnable(Boolean value) { this.CurrentTimeIndicatorEnable = value; }
}
