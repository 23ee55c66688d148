/*
 * Wraps a MultiChannelTimeOption so Android can pass it as a Parcelable. writeToParcel calls
 * write, which stores an identity key and then every field in a fixed order. CREATOR calls read,
 * which must take the values back in exactly that order. A nullable number or Boolean is stored as
 * a marker int (-1 for null, 1 for present), followed by the value only when present. A list is
 * stored as its size (-1 for null), followed by a marker and value for each item. The
 * IdentityCollection gives each instance a key, so a repeated reference is written as its key
 * alone.
 */
package net.evvotec.app.jarvis.models.multiChannelTimeView;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MultiChannelTimeOption$$Parcelable
    implements Parcelable, ParcelWrapper<net.evvotec.app.jarvis.models.multiChannelTimeView.MultiChannelTimeOption>
{

  /**
   * This is the wrapped option. getParcel returns this same reference, and writeToParcel
   * serializes it.
   */
  private net.evvotec.app.jarvis.models.multiChannelTimeView.MultiChannelTimeOption multiChannelTimeOption;

  public MultiChannelTimeOption$$Parcelable(net.evvotec.app.jarvis.models.multiChannelTimeView.MultiChannelTimeOption option)
  {
      multiChannelTimeOption = option;
  }

  @Override
  public int describeContents() {
    // Returns 0 because the written content is only ints and strings and holds no file
    // descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Each top-level write gets a fresh IdentityCollection, so identity keys are only meaningful
    // within this one parcel.
    write(multiChannelTimeOption, parcel, flags, new IdentityCollection());
  }

  public static void write(net.evvotec.app.jarvis.models.multiChannelTimeView.MultiChannelTimeOption multiChannelTimeOption, Parcel parcel, int flags, IdentityCollection identity) {
    // getKey gives -1 for an instance not yet written. Otherwise only its key goes out, and read
    // resolves that key to the instance it has already rebuilt.
    int identityHash = identity.getKey(multiChannelTimeOption);
    if (identityHash != -1) {
       parcel.writeInt(identityHash);
    } else {
      // The new key is written ahead of the fields so read can register the rebuilt instance under
      // it.
      parcel.writeInt(identity.put(multiChannelTimeOption));
      // Worked example: a width of 4 writes the ints 1 and 4, while null writes only -1. read in
      // turn skips the value read when the marker is negative.
      parcel.writeInt(multiChannelTimeOption.CurrentTimeIndicatorWidth == null?-1:1);
      if (multiChannelTimeOption.CurrentTimeIndicatorWidth != null) {
        parcel.writeInt(multiChannelTimeOption.CurrentTimeIndicatorWidth.intValue());
      }
      parcel.writeInt(multiChannelTimeOption.MenuHorizontalSeparatorWidth == null?-1:1);
      if (multiChannelTimeOption.MenuHorizontalSeparatorWidth != null) {
        parcel.writeInt(multiChannelTimeOption.MenuHorizontalSeparatorWidth.intValue());
      }
      parcel.writeInt(multiChannelTimeOption.MenuItemYMargin == null?-1:1);
      if (multiChannelTimeOption.MenuItemYMargin != null) {
        parcel.writeInt(multiChannelTimeOption.MenuItemYMargin.intValue());
      }
      parcel.writeInt(multiChannelTimeOption.TimeMenuHeight == null?-1:1);
      if (multiChannelTimeOption.TimeMenuHeight != null) {
        parcel.writeInt(multiChannelTimeOption.TimeMenuHeight.intValue());
      }
      parcel.writeInt(multiChannelTimeOption.TimeMenuFontSize == null?-1:1);
      if (multiChannelTimeOption.TimeMenuFontSize != null) {
        parcel.writeInt(multiChannelTimeOption.TimeMenuFontSize.intValue());
      }
      parcel.writeInt(multiChannelTimeOption.ContentSeparatorEnable == null?-1:1);
      if (multiChannelTimeOption.ContentSeparatorEnable != null) {
        // A Boolean after its marker is stored as 1 for true and 0 for false. read turns it back
        // with ==1.
        parcel.writeInt(multiChannelTimeOption.ContentSeparatorEnable.booleanValue() ? 1 : 0);
      }
      parcel.writeInt(multiChannelTimeOption.MenuItemXMargin == null?-1:1);
      if (multiChannelTimeOption.MenuItemXMargin != null) {
        parcel.writeInt(multiChannelTimeOption.MenuItemXMargin.intValue());
      }
      parcel.writeInt(multiChannelTimeOption.ContentSeparatorWidth == null?-1:1);
      if (multiChannelTimeOption.ContentSeparatorWidth != null) {
        parcel.writeInt(multiChannelTimeOption.ContentSeparatorWidth.intValue());
      }
      parcel.writeInt(multiChannelTimeOption.MenuItemWidth == null?-1:1);
      if (multiChannelTimeOption.MenuItemWidth != null) {
        parcel.writeInt(multiChannelTimeOption.MenuItemWidth.intValue());
      }
      // A string takes no marker because writeString and readString carry null themselves.
      parcel.writeString(multiChannelTimeOption.ContentTextFont);
      // A list writes its size, or -1 for null, and each item then gets its own marker. For
      // example, [5, null] writes 2, 1, 5, -1.
      parcel.writeInt(multiChannelTimeOption.RowColorArray == null?-1:multiChannelTimeOption.RowColorArray.size());
      if (multiChannelTimeOption.RowColorArray != null) {
        java.util.Iterator<Integer> rowColorIterator = multiChannelTimeOption.RowColorArray.iterator();
        while (rowColorIterator.hasNext()) {
          Integer value = rowColorIterator.next();
          parcel.writeInt(value == null?-1:1);
          if (value != null) {
            parcel.writeInt(value.intValue());
          }
        }
      }
      // The order of these writes is the format. Moving, adding or removing one here without the
      // same change in read shifts every value after it.
      parcel.writeString(multiChannelTimeOption.TimeMenuFont);
      parcel.writeInt(multiChannelTimeOption.MenuItemHeight == null?-1:1);
      if (multiChannelTimeOption.MenuItemHeight != null) {
        parcel.writeInt(multiChannelTimeOption.MenuItemHeight.intValue());
      }
      parcel.writeInt(multiChannelTimeOption.ContentEdgeMargin == null?-1:1);
      if (multiChannelTimeOption.ContentEdgeMargin != null) {
        parcel.writeInt(multiChannelTimeOption.ContentEdgeMargin.intValue());
      }
      parcel.writeInt(multiChannelTimeOption.ContentSeparatorColorArray == null?-1:multiChannelTimeOption.ContentSeparatorColorArray.size());
      if (multiChannelTimeOption.ContentSeparatorColorArray != null) {
        java.util.Iterator<Integer> separatorColorIterator = multiChannelTimeOption.ContentSeparatorColorArray.iterator();
        while (separatorColorIterator.hasNext()) {
          Integer value = separatorColorIterator.next();
          parcel.writeInt(value == null?-1:1);
          if (value != null) {
            parcel.writeInt(value.intValue());
          }
        }
      }
      parcel.writeInt(multiChannelTimeOption.MenuHorizontalSeparatorColor == null?-1:1);
      if (multiChannelTimeOption.MenuHorizontalSeparatorColor != null) {
        parcel.writeInt(multiChannelTimeOption.MenuHorizontalSeparatorColor.intValue());
      }
      parcel.writeInt(multiChannelTimeOption.ContentTextFontSize == null?-1:1);
      if (multiChannelTimeOption.ContentTextFontSize != null) {
        parcel.writeInt(multiChannelTimeOption.ContentTextFontSize.intValue());
      }
      parcel.writeInt(multiChannelTimeOption.CurrentTimeIndicatorEnable == null?-1:1);
      if (multiChannelTimeOption.CurrentTimeIndicatorEnable != null) {
        parcel.writeInt(multiChannelTimeOption.CurrentTimeIndicatorEnable.booleanValue() ? 1 : 0);
      }
      // Strings sit between the numeric fields in the same positions that read expects them.
      parcel.writeString(multiChannelTimeOption.TimeMenuFormat);
      parcel.writeInt(multiChannelTimeOption.TimeMenuTextColor == null?-1:1);
      if (multiChannelTimeOption.TimeMenuTextColor != null) {
        parcel.writeInt(multiChannelTimeOption.TimeMenuTextColor.intValue());
      }
      parcel.writeInt(multiChannelTimeOption.ContentTextColor == null?-1:1);
      if (multiChannelTimeOption.ContentTextColor != null) {
        parcel.writeInt(multiChannelTimeOption.ContentTextColor.intValue());
      }
      parcel.writeString(multiChannelTimeOption.InputDateFormat);
      parcel.writeInt(multiChannelTimeOption.HourWidth == null?-1:1);
      if (multiChannelTimeOption.HourWidth != null) {
        parcel.writeInt(multiChannelTimeOption.HourWidth.intValue());
      }
      parcel.writeInt(multiChannelTimeOption.CurrentTimeIndicatorColor == null?-1:1);
      if (multiChannelTimeOption.CurrentTimeIndicatorColor != null) {
        parcel.writeInt(multiChannelTimeOption.CurrentTimeIndicatorColor.intValue());
      }
    }
  }

  @Override
  public net.evvotec.app.jarvis.models.multiChannelTimeView.MultiChannelTimeOption getParcel() {
    return multiChannelTimeOption;
  }

  /**
   * Android uses CREATOR to rebuild the wrapper. Each parcel read starts a fresh
   * IdentityCollection.
   */
  public static final Parcelable.Creator<MultiChannelTimeOption$$Parcelable> CREATOR = new Parcelable.Creator<MultiChannelTimeOption$$Parcelable>() {
    @Override
    public MultiChannelTimeOption$$Parcelable createFromParcel(Parcel parcel) {
      return new MultiChannelTimeOption$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public MultiChannelTimeOption$$Parcelable[] newArray(int size) {
      // Returns an array of null slots of the requested size, as the Creator contract requires.
      return new MultiChannelTimeOption$$Parcelable[size];
    }
  };

  /**
   * Consumes the parcel in exactly the order that write produced. The first int is the identity
   * key written before the fields.
   */
  public static net.evvotec.app.jarvis.models.multiChannelTimeView.MultiChannelTimeOption read(Parcel parcel, IdentityCollection identity) {
    int identityKey = parcel.readInt();
    net.evvotec.app.jarvis.models.multiChannelTimeView.MultiChannelTimeOption multiChannelTimeOption;
    // A known key means the instance was either finished earlier in this read, and is returned as
    // is, or reserved but not yet filled. The reserved case is a reference loop, so it throws.
    if (identity.containsKey(identityKey)) {
      if(identity.isReserved(identityKey)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      return (net.evvotec.app.jarvis.models.multiChannelTimeView.MultiChannelTimeOption) identity.get(identityKey);
    } else
    {
      // Reserves a slot and registers the new instance before any field is read, so a loop through
      // the identity table can be detected during the field reads.
      int reservation = identity.reserve();
      multiChannelTimeOption = new net.evvotec.app.jarvis.models.multiChannelTimeView.MultiChannelTimeOption();
      identity.put(reservation, multiChannelTimeOption);
      // The ternary condition is evaluated first, which consumes the marker. The value int is read
      // only when the marker is not negative. Worked example: -1 gives null, while 1 followed by 4
      // gives 4.
      multiChannelTimeOption.CurrentTimeIndicatorWidth = parcel.readInt()<0?null:parcel.readInt();
      multiChannelTimeOption.MenuHorizontalSeparatorWidth = parcel.readInt()<0?null:parcel.readInt();
      multiChannelTimeOption.MenuItemYMargin = parcel.readInt()<0?null:parcel.readInt();
      multiChannelTimeOption.TimeMenuHeight = parcel.readInt()<0?null:parcel.readInt();
      multiChannelTimeOption.TimeMenuFontSize = parcel.readInt()<0?null:parcel.readInt();
      // Any stored value other than 1 becomes false, and a negative marker gives null.
      multiChannelTimeOption.ContentSeparatorEnable = parcel.readInt()<0?null:parcel.readInt()==1;
      multiChannelTimeOption.MenuItemXMargin = parcel.readInt()<0?null:parcel.readInt();
      multiChannelTimeOption.ContentSeparatorWidth = parcel.readInt()<0?null:parcel.readInt();
      multiChannelTimeOption.MenuItemWidth = parcel.readInt()<0?null:parcel.readInt();
      // Read at the same position where write called writeString for this field.
      multiChannelTimeOption.ContentTextFont = parcel.readString();
      int RowColorArraySize = parcel.readInt();
      // A negative size gives a null list, and the loop then runs zero times because i < size is
      // false. A size of 0 gives an empty list, so null and empty stay distinct.
      java.util.List<Integer> RowColorArray = RowColorArraySize < 0 ? null : new java.util.ArrayList<Integer>(RowColorArraySize);
      for (int i = 0; i < RowColorArraySize; i++) {
        Integer item;
        // Each element carries its own marker, so null items inside the list come back as null.
        item = parcel.readInt()<0?null:parcel.readInt();
        RowColorArray.add(item);
      }
      multiChannelTimeOption.RowColorArray = RowColorArray;
      multiChannelTimeOption.TimeMenuFont = parcel.readString();
      multiChannelTimeOption.MenuItemHeight = parcel.readInt()<0?null:parcel.readInt();
      multiChannelTimeOption.ContentEdgeMargin = parcel.readInt()<0?null:parcel.readInt();
      // Uses the same size-then-items layout as RowColorArray, read at the position where write
      // put it.
      int ContentSeparatorColorArraySize = parcel.readInt();
      java.util.List<Integer> ContentSeparatorColorArray = ContentSeparatorColorArraySize < 0 ? null : new java.util.ArrayList<Integer>(ContentSeparatorColorArraySize);
      for (int i = 0; i < ContentSeparatorColorArraySize; i++) {
        Integer item;
        item = parcel.readInt()<0?null:parcel.readInt();
        ContentSeparatorColorArray.add(item);
      }
      multiChannelTimeOption.ContentSeparatorColorArray = ContentSeparatorColorArray;
      multiChannelTimeOption.MenuHorizontalSeparatorColor = parcel.readInt()<0?null:parcel.readInt();
      multiChannelTimeOption.ContentTextFontSize = parcel.readInt()<0?null:parcel.readInt();
      multiChannelTimeOption.CurrentTimeIndicatorEnable = parcel.readInt()<0?null:parcel.readInt()==1;
      // TimeMenuFormat and InputDateFormat come back through readString, so a null string stays
      // null.
      multiChannelTimeOption.TimeMenuFormat = parcel.readString();
      multiChannelTimeOption.TimeMenuTextColor = parcel.readInt()<0?null:parcel.readInt();
      multiChannelTimeOption.ContentTextColor = parcel.readInt()<0?null:parcel.readInt();
      multiChannelTimeOption.InputDateFormat = parcel.readString();
      multiChannelTimeOption.HourWidth = parcel.readInt()<0?null:parcel.readInt();
      multiChannelTimeOption.CurrentTimeIndicatorColor = parcel.readInt()<0?null:parcel.readInt();
      // Stores the finished instance under the key read from the parcel, so later occurrences of
      // that key in this read return this same object.
      identity.put(identityKey, multiChannelTimeOption);
    }
    return multiChannelTimeOption;
  }

}
