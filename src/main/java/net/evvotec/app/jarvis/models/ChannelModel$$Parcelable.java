/*
 * Writes a ChannelModel to a Parcel and reads it back for Parcels.wrap and unwrap. Within one
 * IdentityCollection each instance is written once: the first time as a new identity key followed
 * by its three fields, and later as the key alone. read maps keys back to objects it has already
 * built, so a channel repeated in a list comes back as one shared object. Fields are read in the
 * order they are written, so adding a field means changing both methods.
 */
package net.evvotec.app.jarvis.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parceler wrapper of ChannelModel, written like the tree's other $$Parcelable classes.
 */
@SuppressWarnings("unchecked")
public class ChannelModel$$Parcelable
    implements Parcelable, ParcelWrapper<ChannelModel>
{

  private ChannelModel channelModel$$0;

  public final static Parcelable.Creator<ChannelModel$$Parcelable> CREATOR = new Creator<ChannelModel$$Parcelable>() {


    @Override
    public ChannelModel$$Parcelable createFromParcel(Parcel parcel) {
      return new ChannelModel$$Parcelable(ChannelModel$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public ChannelModel$$Parcelable[] newArray(int size) {
      return new ChannelModel$$Parcelable[size] ;
    }

  }
  ;

  public ChannelModel$$Parcelable(ChannelModel channelModel$$2) {
    channelModel$$0 = channelModel$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    ChannelModel$$Parcelable.write(channelModel$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(ChannelModel channelModel$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
    // -1 means this object has not been written yet in this parcel.
    int identity$$0 = identityMap$$0 .getKey(channelModel$$1);
    if (identity$$0 != (- 1)) {
      parcel$$1 .writeInt(identity$$0) ;
      return ;
    }
    parcel$$1 .writeInt(identityMap$$0 .put(channelModel$$1)) ;
    parcel$$1 .writeInt(channelModel$$1 .id);
    parcel$$1 .writeString(channelModel$$1 .name);
    parcel$$1 .writeString(channelModel$$1 .imageUrl);
  }

  @Override
  public ChannelModel getParcel() {
    return channelModel$$0;
  }

  public static ChannelModel read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3 .readInt();
    if (identityMap$$1 .containsKey(identity$$1)) {
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.") ;
      }
      return ((ChannelModel) identityMap$$1 .get(identity$$1));
    }
    // Reserving a key before the object exists lets read detect an instance that refers back to
    // itself while being built. ChannelModel is built with its no-argument constructor, so the
    // reserved slot is filled at once.
    int key$$0 = identityMap$$1 .reserve();
    ChannelModel channelModel$$3 = new ChannelModel();
    identityMap$$1 .put(key$$0, channelModel$$3);
    channelModel$$3 .id= parcel$$3 .readInt();
    channelModel$$3 .name= parcel$$3 .readString();
    channelModel$$3 .imageUrl= parcel$$3 .readString();
    // Also stored under the key written in the parcel, so later back-references in the same parcel
    // resolve to this object.
    identityMap$$1 .put(identity$$1, channelModel$$3);
    return channelModel$$3;
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
