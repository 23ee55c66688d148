/*
 * Flattens an EpgModel into an Android Parcel and rebuilds it, through a Parceler ParcelWrapper
 * that holds one model. Android saves the wrapper with writeToParcel and restores it through
 * CREATOR. Both delegate to the static write and read, which share an IdentityCollection so that a
 * model reached twice in one pass is written once and afterwards referenced by its integer id.
 * Fields are reached by name through InjectionUtil rather than through properties. write and read
 * walk the same fixed sequence of thirty-three fields, so an entry changed in one list must be
 * changed at the same position in the other.
 */
package net.evvotec.app.jarvis.models

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * The wrapped model is kept as given, and getParcel returns that same reference. After
 * unparcelling, it is the instance that read rebuilt.
 */
open class `EpgModel$$Parcelable`(private val epgModel: EpgModel?) : Parcelable,
    ParcelWrapper<EpgModel> {
    /**
     * A fresh IdentityCollection per call means shared-reference tracking only spans what this one
     * write reaches.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        write(epgModel, out, flags, IdentityCollection())
    }

    override fun getParcel(): EpgModel? {
        return epgModel
    }

    /**
     * Returning 0 declares that there are no file descriptors among the contents, which matches
     * the ints, longs and strings that write emits.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by that name when it
         * restores a Parcelable of this class.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<`EpgModel$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `EpgModel$$Parcelable` {
                // A new IdentityCollection is used here, as in writeToParcel, so the ids written
                // in one pass are resolved in a matching pass.
                return `EpgModel$$Parcelable`(
                    read(source, IdentityCollection())
                )
            }

            // Android fills this array of nulls when it reads a Parcelable array.
            override fun newArray(size: Int): Array<`EpgModel$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * write emits the identity int first and then, on first sight only, the fields. If the
         * same model is written twice with one collection, the first call writes its id followed
         * by all fields and the second writes that id alone, which read turns back into one shared
         * instance.
         */
        @JvmStatic
        fun write(
            epgModel: EpgModel?,
            parcel: Parcel,
            flags: Int,
            identitycollection: IdentityCollection
        ) {
            // getKey returns -1 while this model has not yet been recorded in the collection.
            var existingIdentity = identitycollection.getKey(epgModel)
            if (existingIdentity != -1) {
                // A model already written is sent as its id only, which keeps shared references
                // shared and stops a reference cycle from recursing.
                parcel.writeInt(existingIdentity)
                return
            } else {
                // put records the model and returns the new id, which is the value read will see.
                existingIdentity = identitycollection.put(epgModel)
            }
            parcel.writeInt(existingIdentity)
            // From here on, the order is the wire format. read consumes these values in exactly
            // this sequence with no tags, so a swapped or dropped entry shifts every later field.
            parcel.writeString(
                InjectionUtil.getField(
                    String::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "epg_stop"
                )
            )
            // The stored field is read by name rather than through the epg_image getter, so the
            // raw value is written and the channel-image fallback is left for the getter after
            // reading.
            parcel.writeString(
                InjectionUtil.getField(
                    String::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "epg_image"
                )
            )
            // For primitive Int fields, getField hands back a boxed value, hence the cast. These
            // fields are non-null Ints, so the cast never meets null.
            parcel.writeInt(
                (InjectionUtil.getField(
                    Int::class.javaPrimitiveType,
                    EpgModel::class.java,
                    epgModel,
                    "channel_pin"
                ) as Int)
            )
            // A nullable Boolean is encoded with a marker. Null writes -1 alone, false writes 1
            // then 0, and true writes 1 then 1.
            if (InjectionUtil.getField(
                    Boolean::class.javaObjectType,
                    EpgModel::class.java,
                    epgModel,
                    "flag_recommend"
                ) == null
            ) parcel.writeInt(-1) else {
                parcel.writeInt(1)
                // The field is fetched a second time here; the first fetch only chose between null
                // and present.
                parcel.writeInt(
                    if (InjectionUtil.getField(
                            Boolean::class.javaObjectType,
                            EpgModel::class.java,
                            epgModel,
                            "flag_recommend"
                        )
                    ) 1 else 0
                )
            }
            parcel.writeInt(
                (InjectionUtil.getField(
                    Int::class.javaPrimitiveType,
                    EpgModel::class.java,
                    epgModel,
                    "owner_id"
                ) as Int)
            )
            parcel.writeString(
                InjectionUtil.getField(
                    String::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "json_data"
                )
            )
            parcel.writeString(
                InjectionUtil.getField(
                    String::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "url_live"
                )
            )
            // programName is written even though it has no JSON mapping, so a value set through
            // the second constructor survives the parcel.
            parcel.writeString(
                InjectionUtil.getField(
                    String::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "programName"
                )
            )
            parcel.writeInt(
                (InjectionUtil.getField(
                    Int::class.javaPrimitiveType,
                    EpgModel::class.java,
                    epgModel,
                    "timeshift"
                ) as Int)
            )
            // id_program travels as a full long here, so large ids pass through the parcel
            // unchanged, unlike the Int copy made by EpgModel.data.
            parcel.writeLong(
                (InjectionUtil.getField(
                    Long::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "id_program"
                ) as Long)
            )
            parcel.writeInt(
                (InjectionUtil.getField(
                    Int::class.javaPrimitiveType,
                    EpgModel::class.java,
                    epgModel,
                    "ondemand"
                ) as Int)
            )
            parcel.writeString(
                InjectionUtil.getField(
                    String::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "channel_image"
                )
            )
            parcel.writeInt(
                (InjectionUtil.getField(
                    Int::class.javaPrimitiveType,
                    EpgModel::class.java,
                    epgModel,
                    "views"
                ) as Int)
            )
            parcel.writeInt(
                (InjectionUtil.getField(
                    Int::class.javaPrimitiveType,
                    EpgModel::class.java,
                    epgModel,
                    "likes"
                ) as Int)
            )
            parcel.writeString(
                InjectionUtil.getField(
                    String::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "desc_epg_th"
                )
            )
            // id_epg is written as a long, and read must use readLong at the matching position.
            parcel.writeLong(
                (InjectionUtil.getField(
                    Long::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "id_epg"
                ) as Long)
            )
            parcel.writeInt(
                (InjectionUtil.getField(
                    Int::class.javaPrimitiveType,
                    EpgModel::class.java,
                    epgModel,
                    "comments"
                ) as Int)
            )
            parcel.writeString(
                InjectionUtil.getField(
                    String::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "owner_name"
                )
            )
            parcel.writeString(
                InjectionUtil.getField(
                    String::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "owner_img"
                )
            )
            parcel.writeInt(
                (InjectionUtil.getField(
                    Int::class.javaPrimitiveType,
                    EpgModel::class.java,
                    epgModel,
                    "comment_off"
                ) as Int)
            )
            parcel.writeInt(
                (InjectionUtil.getField(
                    Int::class.javaPrimitiveType,
                    EpgModel::class.java,
                    epgModel,
                    "live_ep_flag"
                ) as Int)
            )
            parcel.writeInt(
                (InjectionUtil.getField(
                    Int::class.javaPrimitiveType,
                    EpgModel::class.java,
                    epgModel,
                    "id_channel"
                ) as Int)
            )
            parcel.writeString(
                InjectionUtil.getField(
                    String::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "nam_channel_th"
                )
            )
            parcel.writeString(
                InjectionUtil.getField(
                    String::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "card_type"
                )
            )
            parcel.writeString(
                InjectionUtil.getField(
                    String::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "message"
                )
            )
            parcel.writeString(
                InjectionUtil.getField(
                    String::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "community"
                )
            )
            parcel.writeInt(
                (InjectionUtil.getField(
                    Int::class.javaPrimitiveType,
                    EpgModel::class.java,
                    epgModel,
                    "like_flag"
                ) as Int)
            )
            parcel.writeString(
                InjectionUtil.getField(
                    String::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "epg_video_url"
                )
            )
            // flag_reminder uses the same marker as flag_recommend: -1 alone for null, otherwise 1
            // and then the value.
            if (InjectionUtil.getField(
                    Boolean::class.javaObjectType,
                    EpgModel::class.java,
                    epgModel,
                    "flag_reminder"
                ) == null
            ) parcel.writeInt(-1) else {
                parcel.writeInt(1)
                parcel.writeInt(
                    if (InjectionUtil.getField(
                            Boolean::class.javaObjectType,
                            EpgModel::class.java,
                            epgModel,
                            "flag_reminder"
                        )
                    ) 1 else 0
                )
            }
            parcel.writeString(
                InjectionUtil.getField(
                    String::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "epg_start"
                )
            )
            parcel.writeString(
                InjectionUtil.getField(
                    String::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "onair_desc"
                )
            )
            parcel.writeString(
                InjectionUtil.getField(
                    String::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "nam_epg_th"
                )
            )
            // epg_video_type is the last value written, and read stops after consuming it.
            parcel.writeString(
                InjectionUtil.getField(
                    String::class.java,
                    EpgModel::class.java,
                    epgModel,
                    "epg_video_type"
                )
            )
        }

        /**
         * read is the inverse of write. It consumes the identity int, then either returns the
         * instance already rebuilt for that id or creates a new EpgModel and fills it in write's
         * order.
         */
        @JvmStatic
        fun read(
            parcel: Parcel,
            identitycollection: IdentityCollection
        ): EpgModel? {
            // This is the identity int that write always puts first.
            val existingIdentity = parcel.readInt()
            // A known id means write emitted no fields after it, so nothing more is read for this
            // model.
            if (identitycollection.containsKey(existingIdentity)) {
                // isReserved is true for an id whose slot was reserved but never filled. That case
                // ends deserialization with a ParcelerRuntimeException instead of returning an
                // unfinished object.
                if (identitycollection.isReserved(existingIdentity)) throw ParcelerRuntimeException(
                    "An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory."
                ) else return identitycollection.get(existingIdentity) as EpgModel?
            }
            // A slot is reserved and the empty model stored in it before any field is read, so the
            // instance is registered while its fields are still being set.
            val reservation =
                identitycollection.reserve()
            // The no-argument constructor supplies defaults, and every one of them is overwritten
            // by the reads below.
            val epgModel =
                EpgModel()
            identitycollection.put(reservation, epgModel)
            // Each setField assigns the field directly by name, bypassing property setters. Every
            // parcel read here must stay at the same position as its counterpart in write.
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "epg_stop",
                parcel.readString()
            )
            // The raw epg_image is restored. The getter's fallback to channel_image, which is
            // restored later, applies again on each access.
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "epg_image",
                parcel.readString()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "channel_pin",
                parcel.readInt()
            )
            // The marker is read first. A negative marker means null, and no value int follows;
            // otherwise the next int is the value and only 1 counts as true. Markers 1 and 0 give
            // false, while -1 gives null and leaves the next int for owner_id.
            val recommendMarker = parcel.readInt()
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "flag_recommend",
                if (recommendMarker < 0) null else if (parcel.readInt() == 1) true else false
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "owner_id",
                parcel.readInt()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "json_data",
                parcel.readString()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "url_live",
                parcel.readString()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "programName",
                parcel.readString()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "timeshift",
                parcel.readInt()
            )
            // id_program is read with readLong, matching the writeLong in write.
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "id_program",
                parcel.readLong()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "ondemand",
                parcel.readInt()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "channel_image",
                parcel.readString()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "views",
                parcel.readInt()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "likes",
                parcel.readInt()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "desc_epg_th",
                parcel.readString()
            )
            // id_epg is likewise read as a long, matching write.
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "id_epg",
                parcel.readLong()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "comments",
                parcel.readInt()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "owner_name",
                parcel.readString()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "owner_img",
                parcel.readString()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "comment_off",
                parcel.readInt()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "live_ep_flag",
                parcel.readInt()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "id_channel",
                parcel.readInt()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "nam_channel_th",
                parcel.readString()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "card_type",
                parcel.readString()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "message",
                parcel.readString()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "community",
                parcel.readString()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "like_flag",
                parcel.readInt()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "epg_video_url",
                parcel.readString()
            )
            // The reminder flag is decoded the same way: a negative marker gives null with no
            // further int, otherwise the following int decides true (1) or false.
            val reminderMarker = parcel.readInt()
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "flag_reminder",
                if (reminderMarker < 0) null else if (parcel.readInt() == 1) true else false
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "epg_start",
                parcel.readString()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "onair_desc",
                parcel.readString()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "nam_epg_th",
                parcel.readString()
            )
            InjectionUtil.setField(
                EpgModel::class.java,
                epgModel,
                "epg_video_type",
                parcel.readString()
            )
            // The finished model is registered under the id read from the parcel. A later
            // occurrence of that id in the same pass then takes the early return above and gets
            // this instance.
            identitycollection.put(existingIdentity, epgModel)
            // The result is the fully populated model. CREATOR wraps it, and getParcel later
            // returns it.
            return epgModel
        }
    }

}
