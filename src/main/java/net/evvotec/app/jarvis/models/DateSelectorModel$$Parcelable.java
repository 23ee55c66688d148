/*
 * Lets a DateSelectorModel travel through an Android Parcel by wrapping it as a Parcelable.
 * writeToParcel and CREATOR each start a fresh IdentityCollection, then call the static write and
 * read methods, which must handle the seven fields in the same order and with the same types.
 * Identity keys let a model that appears twice in one parcel be written once and read back as the
 * same object.
 */
package net.evvotec.app.jarvis.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class DateSelectorModel$$Parcelable
    implements Parcelable, ParcelWrapper<DateSelectorModel>
{

  private DateSelectorModel dateSelectorModel$$0;

  /**
   * Each unparcel starts its own identity map, so shared instances are preserved only within a
   * single parcel.
   */
  public final static Parcelable.Creator<DateSelectorModel$$Parcelable> CREATOR = new Creator<DateSelectorModel$$Parcelable>() {


    @Override
    public DateSelectorModel$$Parcelable createFromParcel(Parcel parcel) {
      return new DateSelectorModel$$Parcelable(DateSelectorModel$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public DateSelectorModel$$Parcelable[] newArray(int size) {
      return new DateSelectorModel$$Parcelable[size] ;
    }

  }
  ;

  public DateSelectorModel$$Parcelable(DateSelectorModel dateSelectorModel$$2) {
    dateSelectorModel$$0 = dateSelectorModel$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    DateSelectorModel$$Parcelable.write(dateSelectorModel$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * Writes an identity key first; a model already seen in this parcel is reduced to that key
   * alone.
   */
  public static void write(DateSelectorModel dateSelectorModel$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0 .getKey(dateSelectorModel$$1);
    if (identity$$0 != (- 1)) {
      parcel$$1 .writeInt(identity$$0) ;
      return ;
    }
    // A new key from put precedes the field values, whose order here must match the reads below
    // exactly, or values land in the wrong fields.
    parcel$$1 .writeInt(identityMap$$0 .put(dateSelectorModel$$1)) ;
    parcel$$1 .writeString(dateSelectorModel$$1 .dayOfWeekName);
    parcel$$1 .writeInt(dateSelectorModel$$1 .dayOfWeekNumber);
    parcel$$1 .writeString(dateSelectorModel$$1 .simpleDate);
    parcel$$1 .writeString(dateSelectorModel$$1 .dayOfMonth);
    parcel$$1 .writeString(dateSelectorModel$$1 .monthName);
    parcel$$1 .writeString(dateSelectorModel$$1 .startDate);
    parcel$$1 .writeString(dateSelectorModel$$1 .stopDate);
  }

  @Override
  public DateSelectorModel getParcel() {
    return dateSelectorModel$$0;
  }

  /**
   * Reads the key; a known key returns the existing instance, while an unknown one builds a model
   * with the no-argument constructor and fills it in write order.
   */
  public static DateSelectorModel read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3 .readInt();
    if (identityMap$$1 .containsKey(identity$$1)) {
      // A reserved key means the instance is referenced again while it is still being built, a
      // loop that cannot be resolved, so reading stops with an exception.
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.") ;
      }
      return ((DateSelectorModel) identityMap$$1 .get(identity$$1));
    }
    int key$$0 = identityMap$$1 .reserve();
    DateSelectorModel dateSelectorModel$$3 = new DateSelectorModel();
    identityMap$$1 .put(key$$0, dateSelectorModel$$3);
    dateSelectorModel$$3 .dayOfWeekName= parcel$$3 .readString();
    dateSelectorModel$$3 .dayOfWeekNumber= parcel$$3 .readInt();
    dateSelectorModel$$3 .simpleDate= parcel$$3 .readString();
    dateSelectorModel$$3 .dayOfMonth= parcel$$3 .readString();
    dateSelectorModel$$3 .monthName= parcel$$3 .readString();
    dateSelectorModel$$3 .startDate= parcel$$3 .readString();
    dateSelectorModel$$3 .stopDate= parcel$$3 .readString();
    // Registers the finished model under the key read from the parcel, so later references to that
    // key return this same instance.
    identityMap$$1 .put(identity$$1, dateSelectorModel$$3);
    return dateSelectorModel$$3;
  }

  /**
   * Returns 0 because the wrapper carries no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

}
